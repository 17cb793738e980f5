/*
 * Runs a photo editor screen: a background image sits in an ImageView inside a square frame, image
 * and text stickers are stacked on top, and the save menu item writes the frame to a JPEG and
 * opens the sharing screen with its path. Clicks on the bottom tabs show one panel and hide the
 * others, and they fill a horizontal list from one of the drawable arrays. currentDrawables is
 * shared between the handler that fills a list and that list's item-click handler. viewIds records
 * every sticker's id so selection listeners and hideControlItems can find the stickers again,
 * stickerText follows the newest text sticker for font and colour changes, and hasText decides
 * whether saving is allowed. A banner ad is loaded into its own container when the screen is
 * created.
 */
package com.alpha.nameonphoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.ColorAdapter;
import com.ColorPickerDialog;
import com.ImageAdapter;
import com.StickerImageView;
import com.StickerTextView;
import com.StickerBase;
import com.alpha.nameonphoto.View.HorizontalListView;
import com.alpha.nameonphoto.View.SquareFrameLayout;
import com.alpha.nameonphoto.ZookStart.ShareImage;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class Effect extends BaseActivity {
    /**
     * Points at the most recently added text sticker only; the font list, colour list and colour
     * picker all act on this one view.
     */
    public StickerTextView stickerText;
    /**
     * Ids of every sticker added to the canvas, in order of adding; the selection listeners and
     * hideControlItems walk this list and look each id up in the canvas layout.
     */
    public ArrayList<Integer> viewIds = new ArrayList();
    public ImageView imageView;
    public LinearLayout textLayout;
    public LinearLayout textStickerLayout;
    public LinearLayout stickerLayout;
    public LinearLayout backgroundLayout;
    public LinearLayout backgroundImgLayout;
    public LinearLayout galleryLayout;
    public LinearLayout textColorLayout;
    public LinearLayout editTextLayout;
    public RelativeLayout textEditLayout;
    public HorizontalListView backgroundList;
    public HorizontalListView stickerList;
    public HorizontalListView fontList;
    public HorizontalListView colorList;
    public SquareFrameLayout canvasLayout;
    public Button colorButton;
    public Button fontButton;
    public Button okButton;
    public EditText textInput;
    /**
     * The array behind whichever list was filled last; item-click handlers index into it with the
     * clicked position, so it must be set to the same array that was given to the adapter.
     */
    public Integer[] currentDrawables;
    /**
     * 80 text-sticker drawables, offered in the sticker list when the text-sticker tab is opened.
     */
    public Integer[] textStickers = {
            R.drawable.text_sticker1,
            R.drawable.text_sticker2,
            R.drawable.text_sticker3,
            R.drawable.text_sticker4,
            R.drawable.text_sticker5,
            R.drawable.text_sticker6,
            R.drawable.text_sticker7,
            R.drawable.text_sticker8,
            R.drawable.text_sticker9,
            R.drawable.text_sticker10,
            R.drawable.text_sticker11,
            R.drawable.text_sticker12,
            R.drawable.text_sticker13,
            R.drawable.text_sticker14,
            R.drawable.text_sticker15,
            R.drawable.text_sticker16,
            R.drawable.text_sticker17,
            R.drawable.text_sticker18,
            R.drawable.text_sticker19,
            R.drawable.text_sticker20,
            R.drawable.text_sticker21,
            R.drawable.text_sticker22,
            R.drawable.text_sticker23,
            R.drawable.text_sticker24,
            R.drawable.text_sticker25,
            R.drawable.text_sticker26,
            R.drawable.text_sticker27,
            R.drawable.text_sticker28,
            R.drawable.text_sticker29,
            R.drawable.text_sticker30,
            R.drawable.text_sticker31,
            R.drawable.text_sticker32,
            R.drawable.text_sticker33,
            R.drawable.text_sticker34,
            R.drawable.text_sticker35,
            R.drawable.text_sticker36,
            R.drawable.text_sticker37,
            R.drawable.text_sticker38,
            R.drawable.text_sticker39,
            R.drawable.text_sticker40,
            R.drawable.text_sticker41,
            R.drawable.text_sticker42,
            R.drawable.text_sticker43,
            R.drawable.text_sticker44,
            R.drawable.text_sticker45,
            R.drawable.text_sticker46,
            R.drawable.text_sticker47,
            R.drawable.text_sticker48,
            R.drawable.text_sticker49,
            R.drawable.text_sticker50,
            R.drawable.text_sticker51,
            R.drawable.text_sticker52,
            R.drawable.text_sticker53,
            R.drawable.text_sticker54,
            R.drawable.text_sticker55,
            R.drawable.text_sticker56,
            R.drawable.text_sticker57,
            R.drawable.text_sticker58,
            R.drawable.text_sticker59,
            R.drawable.text_sticker60,
            R.drawable.text_sticker61,
            R.drawable.text_sticker62,
            R.drawable.text_sticker63,
            R.drawable.text_sticker64,
            R.drawable.text_sticker65,
            R.drawable.text_sticker66,
            R.drawable.text_sticker67,
            R.drawable.text_sticker68,
            R.drawable.text_sticker69,
            R.drawable.text_sticker70,
            R.drawable.text_sticker71,
            R.drawable.text_sticker72,
            R.drawable.text_sticker73,
            R.drawable.text_sticker74,
            R.drawable.text_sticker75,
            R.drawable.text_sticker76,
            R.drawable.text_sticker77,
            R.drawable.text_sticker78,
            R.drawable.text_sticker79,
            R.drawable.text_sticker80
    };
    /**
     * 41 background drawables shown in the background list; a click puts the chosen one into
     * imageView.
     */
    public Integer[] backgrounds = {
            R.drawable.bg48,
            R.drawable.bg1,
            R.drawable.bg2,
            R.drawable.bg3,
            R.drawable.bg4,
            R.drawable.bg5,
            R.drawable.bg6,
            R.drawable.bg7,
            R.drawable.bg8,
            R.drawable.bg9,
            R.drawable.bg10,
            R.drawable.bg11,
            R.drawable.bg12,
            R.drawable.bg13,
            R.drawable.bg14,
            R.drawable.bg15,
            R.drawable.bg16,
            R.drawable.bg17,
            R.drawable.bg18,
            R.drawable.bg19,
            R.drawable.bg20,
            R.drawable.bg21,
            R.drawable.bg22,
            R.drawable.bg23,
            R.drawable.bg24,
            R.drawable.bg25,
            R.drawable.bg26,
            R.drawable.bg27,
            R.drawable.bg28,
            R.drawable.bg29,
            R.drawable.bg30,
            R.drawable.bg31,
            R.drawable.bg32,
            R.drawable.bg33,
            R.drawable.bg34,
            R.drawable.bg35,
            R.drawable.bg36,
            R.drawable.bg37,
            R.drawable.bg38,
            R.drawable.bg39,
            R.drawable.bg40
    };

    /**
     * 89 sticker drawables; the list order here is the order shown in the sticker list.
     */
    public Integer[] stickers = {
            R.drawable.sticker12,
            R.drawable.sticker13,
            R.drawable.sticker14,
            R.drawable.sticker15,
            R.drawable.sticker16,
            R.drawable.sticker17,
            R.drawable.sticker18,
            R.drawable.sticker19,
            R.drawable.sticker20,
            R.drawable.sticker21,
            R.drawable.sticker22,
            R.drawable.sticker23,
            R.drawable.sticker24,
            R.drawable.sticker25,
            R.drawable.sticker26,
            R.drawable.sticker27,
            R.drawable.sticker28,
            R.drawable.sticker29,
            R.drawable.sticker1,
            R.drawable.sticker2,
            R.drawable.sticker3,
            R.drawable.sticker4,
            R.drawable.sticker5,
            R.drawable.sticker6,
            R.drawable.sticker7,
            R.drawable.sticker8,
            R.drawable.sticker9,
            R.drawable.sticker10,
            R.drawable.sticker11,
            R.drawable.sticker30,
            R.drawable.sticker31,
            R.drawable.sticker32,
            R.drawable.sticker33,
            R.drawable.sticker34,
            R.drawable.sticker35,
            R.drawable.sticker36,
            R.drawable.sticker37,
            R.drawable.sticker38,
            R.drawable.sticker39,
            R.drawable.sticker40,
            R.drawable.sticker41,
            R.drawable.sticker42,
            R.drawable.sticker43,
            R.drawable.sticker44,
            R.drawable.sticker45,
            R.drawable.sticker46,
            R.drawable.sticker47,
            R.drawable.sticker48,
            R.drawable.sticker49,
            R.drawable.sticker50,
            R.drawable.sticker51,
            R.drawable.sticker52,
            R.drawable.sticker53,
            R.drawable.sticker54,
            R.drawable.sticker55,
            R.drawable.sticker56,
            R.drawable.sticker57,
            R.drawable.sticker58,
            R.drawable.sticker59,
            R.drawable.sticker60,
            R.drawable.sticker61,
            R.drawable.sticker62,
            R.drawable.sticker63,
            R.drawable.sticker64,
            R.drawable.sticker65,
            R.drawable.sticker66,
            R.drawable.sticker67,
            R.drawable.sticker68,
            R.drawable.sticker69,
            R.drawable.sticker70,
            R.drawable.sticker71,
            R.drawable.sticker72,
            R.drawable.sticker73,
            R.drawable.sticker74,
            R.drawable.sticker75,
            R.drawable.sticker76,
            R.drawable.sticker77,
            R.drawable.sticker78,
            R.drawable.sticker79,
            R.drawable.sticker80,
            R.drawable.sticker81,
            R.drawable.sticker82,
            R.drawable.sticker83,
            R.drawable.sticker84,
            R.drawable.sticker85,
            R.drawable.sticker86,
            R.drawable.sticker87,
            R.drawable.sticker88,
            R.drawable.sticker89
    };

    /**
     * Swatches for the colour list; position 0 is the picker swatch, and a click there opens the
     * colour picker dialog instead of setting a fixed colour.
     */
    public Integer[] colors = {
            R.drawable.colorpicker,
            R.drawable.blue,
            R.drawable.green,
            R.drawable.black,
            R.drawable.brown,
            R.drawable.orange,
            R.drawable.parrot,
            R.drawable.red,
            R.drawable.yellow,
            R.drawable.skyblue,
            R.drawable.pink,
            R.drawable.grey
    };
    /**
     * Colour the picker dialog starts from; each colour confirmed in the picker replaces it, so
     * the next opening starts from the last pick.
     */
    public int textColor = 857616384;
    /**
     * Asset file names loaded with Typeface.createFromAsset; position i in the font list loads
     * fontFiles[i], so this order must match what FontAdapter shows.
     */
    public String[] fontFiles = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf", "font9.ttf", "font11.ttf",
            "font12.ttf", "font13.ttf", "font14.ttf", "font15.ttf", "font16.ttf", "font17.ttf", "font18.ttf"};

    public AdView adView;

    /**
     * Gates the save action: it becomes true when the text, text-sticker or sticker tab is opened,
     * and choosing a background alone leaves it false.
     */
    public boolean hasText;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which just finishes
        // the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        imageView = (ImageView) findViewById(R.id.image);
        textLayout = (LinearLayout) findViewById(R.id.layout_text);
        textStickerLayout = (LinearLayout) findViewById(R.id.layout_textsticker);
        stickerLayout = (LinearLayout) findViewById(R.id.layout_sticker);
        backgroundLayout = (LinearLayout) findViewById(R.id.layout_background);
        backgroundImgLayout = (LinearLayout) findViewById(R.id.layout_backgroundImg);
        galleryLayout = (LinearLayout) findViewById(R.id.layout_gallery);
        textColorLayout = (LinearLayout) findViewById(R.id.layout_textColor);
        editTextLayout = (LinearLayout) findViewById(R.id.layout_editText);
        textEditLayout = (RelativeLayout) findViewById(R.id.layout_TextEdit);

        backgroundList = (HorizontalListView) findViewById(R.id.hlistView);
        stickerList = (HorizontalListView) findViewById(R.id.hlistViewSticker);
        fontList = (HorizontalListView) findViewById(R.id.hlist_fontstyle);
        colorList = (HorizontalListView) findViewById(R.id.hlist_color);
        canvasLayout = (SquareFrameLayout) findViewById(R.id.squareLayout);
        colorButton = (Button) findViewById(R.id.btn_color);
        fontButton = (Button) findViewById(R.id.btn_fontstyle);
        okButton = (Button) findViewById(R.id.edtText_ok);
        textInput = (EditText) findViewById(R.id.edtText);
        // Starts false so a save before any text or sticker tab has been opened only shows a
        // toast.
        hasText = false;
        // Opening the text tab clears the input and shows the edit row. The colour row is made
        // INVISIBLE rather than GONE, so it keeps its space. hasText is set here, before any text
        // has been confirmed.
        textLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                textInput.setText("");
                textEditLayout.setVisibility(View.VISIBLE);
                editTextLayout.setVisibility(View.VISIBLE);
                textColorLayout.setVisibility(View.INVISIBLE);
                backgroundImgLayout.setVisibility(View.GONE);
                stickerList.setVisibility(View.GONE);
                hasText = true;
            }
        });
        // With empty input an inline error is shown and nothing is added. Otherwise the colour and
        // font row replaces the edit row, and a new text sticker is added. Each press adds another
        // sticker rather than updating the previous one.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (TextUtils.isEmpty(textInput.getText().toString())) {
                    textInput.setError("First Enter Text");

                } else {

                    textColorLayout.setVisibility(View.VISIBLE);
                    editTextLayout.setVisibility(View.GONE);
                    addTextSticker(canvasLayout, textInput.getText().toString());
                }
            }
        });

        // A new ColorAdapter is built on every press; the colour list and font list replace each
        // other in the same row.
        colorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                colorList.setVisibility(View.VISIBLE);
                fontList.setVisibility(View.GONE);
                colorList.setAdapter(new ColorAdapter(Effect.this, colors));
            }
        });
        // Shows the font list in place of the colour list; each row previews one font from
        // fontFiles.
        fontButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.VISIBLE);
                fontList.setAdapter(new FontAdapter(Effect.this, fontFiles));
            }
        });

        // Fills the shared sticker list with textStickers; the sticker list's click handler then
        // adds image stickers from this array.
        textStickerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentDrawables = textStickers;
                stickerList.setVisibility(View.VISIBLE);
                backgroundImgLayout.setVisibility(View.GONE);
                textEditLayout.setVisibility(View.GONE);
                textColorLayout.setVisibility(View.GONE);
                stickerList.setAdapter(new ImageAdapter(Effect.this, currentDrawables));
                hasText = true;
            }
        });

        // Same panel as the text-sticker tab but backed by the stickers array; whichever tab was
        // opened last decides what a list click adds.
        stickerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentDrawables = stickers;
                backgroundImgLayout.setVisibility(View.GONE);
                stickerList.setVisibility(View.VISIBLE);
                textEditLayout.setVisibility(View.GONE);
                textColorLayout.setVisibility(View.GONE);
                stickerList.setAdapter(new ImageAdapter(Effect.this, currentDrawables));
                hasText = true;
            }
        });


        // Unlike the sticker tabs, this one leaves hasText untouched, so a background change on
        // its own does not enable saving.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentDrawables = backgrounds;
                backgroundImgLayout.setVisibility(View.VISIBLE);
                stickerList.setVisibility(View.GONE);
                textEditLayout.setVisibility(View.GONE);
                textColorLayout.setVisibility(View.GONE);
                backgroundList.setAdapter(new ImageAdapter(Effect.this, currentDrawables));
            }
        });

        // The picked image comes back through onActivityResult under request code 1465, which must
        // match the check there.
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1465);
            }
        });

        // Relies on currentDrawables being backgrounds, which both the background tab and the
        // initial setup at the end of onCreate guarantee while this list is shown.
        backgroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                imageView.setImageResource(currentDrawables[i]);
            }
        });
        // Adds a new image sticker for each click; clicking the same item twice adds two stickers.
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                addImageSticker(canvasLayout, currentDrawables[i]);
            }
        });

        // The typeface is applied only to stickerText, the newest text sticker; earlier text
        // stickers keep their font.
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Typeface createFromAsset = Typeface.createFromAsset(getAssets(), fontFiles[i]);
                stickerText.setTypeface(createFromAsset);
            }
        });
        // Position 0 opens the picker dialog and positions 1 to 11 each apply one fixed colour
        // string. The positions line up with the colors array given to the ColorAdapter. Each
        // branch returns as soon as it matches.
        colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    Effect.setColorPickerVisible(Effect.this, false);
                } else {
                    if (i == 1) {
                        stickerText.setTextColor(Color.parseColor("#EE2737C6"));
                        return;
                    }
                    if (i == 2) {
                        stickerText.setTextColor(Color.parseColor("#EE4D8F16"));
                        return;
                    }
                    if (i == 3) {
                        stickerText.setTextColor(Color.parseColor("#EE030303"));
                        return;
                    }
                    if (i == 4) {
                        stickerText.setTextColor(Color.parseColor("#EEB65E1A"));
                        return;
                    }
                    if (i == 5) {
                        stickerText.setTextColor(Color.parseColor("#EEF79D49"));
                        return;
                    }
                    if (i == 6) {
                        stickerText.setTextColor(Color.parseColor("#EE4FC627"));
                        return;
                    }
                    if (i == 7) {
                        stickerText.setTextColor(Color.parseColor("#eec62727"));
                        return;
                    }
                    if (i == 8) {
                        stickerText.setTextColor(Color.parseColor("#EEE7E417"));
                        return;
                    }
                    if (i == 9) {
                        stickerText.setTextColor(Color.parseColor("#EE4DC7EF"));
                        return;
                    }
                    if (i == 10) {
                        stickerText.setTextColor(Color.parseColor("#EEEF39D1"));
                        return;
                    }
                    if (i == 11) {
                        stickerText.setTextColor(Color.parseColor("#EE979595"));
                    }
                }
            }
        });

        // Starts with the background panel open, repeating the background tab's steps, so
        // currentDrawables is set before the first item click can happen.
        currentDrawables = backgrounds;
        backgroundImgLayout.setVisibility(View.VISIBLE);
        stickerList.setVisibility(View.GONE);
        textEditLayout.setVisibility(View.GONE);
        textColorLayout.setVisibility(View.GONE);
        backgroundList.setAdapter(new ImageAdapter(Effect.this, currentDrawables));

        // Called last, after all views are bound; the ad views are found by id inside its listener
        // callbacks.
        loadBannerAd();

    }

    /**
     * An inner class, so getView can reach Effect.this.getAssets(). Its fontFiles field hides the
     * outer one, and every row shows the same sample text in that row's font.
     */
    public class FontAdapter extends BaseAdapter {
        public Typeface typeface;
        public Context context;
        public final String[] fontFiles;


        public FontAdapter(Context context, String[] fontFiles) {
            this.context = context;
            this.fontFiles = fontFiles;
        }

        public int getCount() {
            return this.fontFiles.length;
        }

        public Object getItem(int position) {
            // Returns the boxed position; callers in this activity use the click position directly
            // and never need a real item.
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(this.context);
                // Fixed 140 by 150 pixel cells; the 35 pixel top padding pushes the sample text
                // down within its cell.
                textView.setLayoutParams(new AbsListView.LayoutParams(140, 150));
                textView.setPadding(5, 35, 5, 0);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.parseColor("#d27e3e"));
                textView.setTextSize(15.0f);
            } else {
                textView = (TextView) convertView;
            }
            // Set on every call, so a recycled view shows its new position's typeface.
            this.typeface = Typeface.createFromAsset(Effect.this.getAssets(), this.fontFiles[position]);
            textView.setTypeface(this.typeface);
            textView.setText("ABC");
            return textView;
        }
    }

    /**
     * Static bridge to showColorPicker, so the colour list's anonymous listener can open the
     * dialog through the activity.
     */
    public static void setColorPickerVisible(Effect main, boolean z) {
        main.showColorPicker(z);
    }

    /**
     * Adds an image sticker to frameLayout. Its hide, select and click listeners find stickers
     * again by walking viewIds and calling findViewById on the same layout, so the stickers must
     * stay direct or nested children of it.
     */
    public void addImageSticker(final FrameLayout frameLayout, int drawableRes) {


        StickerImageView imageStick = new StickerImageView(this);

        int id = new Random().nextInt();
        // keep the random view id non-negative
        if (id < 0) {
            // For example, nextInt giving -42 becomes -42 - (-84) = 42.
            id = id - (2 * id);
        }
        imageStick.setId(id);
        // Registering the id is what lets hideControlItems and the other stickers' listeners reach
        // this view later.
        viewIds.add(id);
        imageStick.setImageResource(drawableRes);
        // Hides the controls of the one image sticker whose id equals i. When an id no longer
        // resolves to a view, the try block absorbs the failure and the loop continues.
        imageStick.setOnHideListener(new StickerBase.OnHideListener() {
            public void onHide(int i) {
                for (int index = 0; index < viewIds.size(); index++) {
                    View child = frameLayout.findViewById(viewIds.get(index));
                    try {
                        if (child.getId() == i) {
                            if (child instanceof StickerImageView) {
                                StickerImageView imageStick = (StickerImageView) child;
                                imageStick.setControlItemsHidden(true);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
        // First hides the controls on every registered image sticker, then shows them again on the
        // one whose id matches i, leaving just the selected sticker with its controls visible.
        // Text stickers are not touched here.
        imageStick.setOnSelectListener(new StickerBase.OnSelectListener() {
            public void onSelect(int i) {
                for (int index = 0; index < viewIds.size(); index++) {
                    View child = frameLayout.findViewById(viewIds.get(index));
                    if (child instanceof StickerImageView) {
                        ((StickerImageView) child).setControlItemsHidden(true);
                    }

                    try {
                        if (child.getId() == i) {
                            if (child instanceof StickerImageView) {
                                ((StickerImageView) child).setControlItemsHidden(false);

                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
        // A plain click brings this sticker's controls back without hiding those of the others.
        imageStick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageStick.setControlItemsHidden(false);
            }
        });
        // FrameLayout draws children in the order they were added, so each new sticker appears
        // above the earlier ones.
        frameLayout.addView(imageStick);

    }

    /**
     * Adds a text sticker and makes it the target of later font and colour changes by storing it
     * in stickerText. Earlier text stickers stay on the canvas but no longer receive those
     * changes.
     */
    public void addTextSticker(final FrameLayout frameLayout, String text) {
        stickerText = new StickerTextView(this);

        int id = new Random().nextInt();
        // keep the random view id non-negative
        if (id < 0) {
            id = id - (2 * id);
        }
        stickerText.setId(id);
        viewIds.add(id);
        stickerText.setText(text);
        // Hides controls only on the text sticker whose id equals i; ids that no longer resolve
        // are absorbed by the try block.
        stickerText.setOnHideListener(new StickerBase.OnHideListener() {
            public void onHide(int i) {
                for (int index = 0; index < viewIds.size(); index++) {
                    View child = frameLayout.findViewById(viewIds.get(index));
                    try {
                        if (child.getId() == i) {


                            if (child instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) child;
                                textView.setControlItemsHidden(true);

                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
        // Hides controls on every text sticker and then shows them on the one whose id is i. Image
        // stickers keep whatever state they had.
        stickerText.setOnSelectListener(new StickerBase.OnSelectListener() {
            public void onSelect(int i) {
                for (int index = 0; index < viewIds.size(); index++) {
                    View child = frameLayout.findViewById(viewIds.get(index));
                    if (child instanceof StickerTextView) {
                        ((StickerTextView) child).setControlItemsHidden(true);


                    }

                    try {

                        if (child.getId() == i) {
                            if (child instanceof StickerTextView) {
                                ((StickerTextView) child).setControlItemsHidden(false);

                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
        // The listener reads the stickerText field when it fires, so a click on an older text
        // sticker shows the controls of the newest one.
        stickerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerText.setControlItemsHidden(false);
            }
        });
        // Added on top of all existing children of the canvas.
        frameLayout.addView(stickerText);

    }

    /**
     * Opens the dialog seeded with textColor and passes z through unchanged. Cancelling leaves
     * both textColor and the sticker as they were.
     */
    public final void showColorPicker(boolean z) {
        new ColorPickerDialog(this, this.textColor, z, new ColorPickerDialog.OnColorPickedListener() {
            public void onCancel(ColorPickerDialog dialog) {
            }

            public void onOk(ColorPickerDialog dialog, int i) {
                Effect effect = Effect.this;
                // Stored before it is applied, so the next dialog opens on this colour.
                effect.textColor = i;
                effect.stickerText.setTextColor(Effect.this.textColor);

            }
        }).show();
    }

    /**
     * Builds a banner of fixed 50 height from the placement id in the fb_banner string and places
     * it in banner_container before loading starts.
     */
    public final void loadBannerAd() {
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Wrapped in try so a layout without the txt view does not crash the callback.
                try {
                    findViewById(R.id.txt).setVisibility(View.INVISIBLE);
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure the whole frame view is removed from layout as well as the text.
                try {
                    findViewById(R.id.txt).setVisibility(View.INVISIBLE);
                    findViewById(R.id.frame).setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Loading starts only after the listener is attached, so no callback is missed.
        adView.loadAd();
    }

    /**
     * Hides the on-screen controls of every registered sticker, image or text, so they are not
     * captured in the saved bitmap.
     */
    public final void hideControlItems(FrameLayout frameLayout) {
        for (int i = 0; i < viewIds.size(); i++) {
            View child = frameLayout.findViewById(viewIds.get(i));
            if (child instanceof StickerImageView) {
                ((StickerImageView) child).setControlItemsHidden(true);
            }
            if (child instanceof StickerTextView) {
                ((StickerTextView) child).setControlItemsHidden(true);
            }
        }
    }

    @Override
    public void onActivityResult(int i, int index, Intent intent) {
        super.onActivityResult(i, index, intent);
        // -1 is Activity.RESULT_OK; a cancelled pick or another request code leaves the current
        // image unchanged.
        if (i == 1465 && index == -1) {
            imageView.setImageURI(intent.getData());
        }
    }

    @Override
    public void onBackPressed() {
        // Each press closes one panel, checked in this order, and the activity closes only when
        // none of the four is VISIBLE. The text tab's INVISIBLE colour row counts as closed.
        if (backgroundImgLayout.getVisibility() == View.VISIBLE) {
            backgroundImgLayout.setVisibility(View.GONE);
        } else if (stickerList.getVisibility() == View.VISIBLE) {
            stickerList.setVisibility(View.GONE);
        } else if (textEditLayout.getVisibility() == View.VISIBLE) {
            textEditLayout.setVisibility(View.GONE);
        } else if (textColorLayout.getVisibility() == View.VISIBLE) {
            textColorLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The ad is released before the activity tears down its views.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Three paths: save, the up arrow which finishes the activity, and anything else, which
        // goes to the superclass.
        if (id != R.id.menu_save) {
            if (id == android.R.id.home) {
                finish();
                return true;
            }
            return super.onOptionsItemSelected(menuItem);
        } else {
            // Must run before buildDrawingCache, or the sticker controls would appear in the saved
            // image.
            hideControlItems(canvasLayout);
            if (hasText) {
                canvasLayout.buildDrawingCache();
                Bitmap drawingCache = canvasLayout.getDrawingCache();

                // Writes to a NameOnPhoto folder at the root of external storage. mkdirs returns
                // false when the folder already exists, and that result is ignored.
                File filee = new File(Environment.getExternalStorageDirectory() + "/NameOnPhoto");
                filee.mkdirs();
                // The time in milliseconds makes the name; for example 12345 gives
                // NamePhoto_12345.jpeg.
                String fname = "NamePhoto_" + System.currentTimeMillis();
                String qrcodeimage = fname + ".jpeg";
                File fileneww = new File(filee, qrcodeimage);
                // A write failure is told in a toast and the editor stays open.
                try (OutputStream out = new FileOutputStream(fileneww)) {
                    // JPEG at quality 100. try-with-resources closes the stream, whether the write
                    // succeeds or throws.
                    drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Effect.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
                    return true;
                }
                Toast.makeText(Effect.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
                // ShareImage gets the absolute path under "img" and true under "ok". The editor
                // then finishes, so going back does not return to it.
                Intent intent = new Intent(Effect.this, ShareImage.class);
                intent.putExtra("img", fileneww.getAbsolutePath());
                intent.putExtra("ok", true);
                startActivity(intent);
                finish();
            } else {
                // Nothing is written when no text or sticker tab has been opened.
                Toast.makeText(Effect.this, "Add Text on Photo !", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }
}
