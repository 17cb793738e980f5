/*
 * Runs a photo editor screen where the user picks a background or gallery photo, lays image and
 * text stickers over it inside a square frame, and saves the result as a JPEG. onCreate finds the
 * views, wires every tab and list click, and starts with the background list shown. Each tool tab
 * sets currentItems and attaches an adapter over it, and the list click listeners index that same
 * array to set a background or call addImageSticker. Text goes through addTextSticker, which makes
 * the new view currentTextView, the target of later font and color choices. Every sticker id is
 * kept in stickerIds, so selection and saving can hide the controls of all stickers before the
 * frame is rendered and handed to the share screen after an interstitial.
 */
package com.alpha.nameonphoto.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.alpha.nameonphoto.View.HorizontalListView;
import com.alpha.nameonphoto.View.SquareFrameLayout;
import com.alpha.nameonphoto.ZookStart.ShareImage;
import com.AdHelper;
import com.AppStorage;
import com.BaseActivity;
import com.ColorAdapter;
import com.ColorPickerDialog;
import com.DrawableIds;
import com.ImageAdapter;
import com.LayoutIds;
import com.MenuIds;
import com.StickerBase;
import com.StickerImageView;
import com.StickerTextView;
import com.ViewIds;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Holds the editor's view references and the shared state that the listeners set up in onCreate
 * read and change; the view fields are looked up in onCreate before any listener is attached.
 */
public class EditorActivity extends BaseActivity {

	/**
	 * Static entry point to showColorPicker, used by the color list listener with
	 * EditorActivity.this; it only forwards the flag.
	 */
	public static void openColorPicker(EditorActivity editorActivity,
			boolean b) {
		editorActivity.showColorPicker(b);
	}

	public AdView adView;

	public LinearLayout frameToolPanel;

	public LinearLayout borderToolPanel;

	public LinearLayout stickerToolPanel;

	public LinearLayout textToolPanel;

	public LinearLayout shapeToolPanel;

	public LinearLayout textInputPanel;

	public LinearLayout textEditPanel;

	public LinearLayout stickerListPanel;

	public RelativeLayout toolbarPanel;

	/**
	 * Text sticker most recently made by addTextSticker; the font list, the color list and the
	 * color picker all apply their choice to this view, and it stays unset until the first text is
	 * added.
	 */
	public StickerTextView currentTextView;

	public SquareFrameLayout canvasFrame;

	public EditText textInput;

	public Button colorTabButton;

	public Button fontTabButton;

	public Button doneTextButton;

	public ImageView previewImage;

	/**
	 * Set true by the text, shape, border and frame tabs and checked by the done action; choosing
	 * only a background or a gallery photo does not set it, so saving then shows the "Add Text on
	 * Photo" toast.
	 */
	public boolean hasContent;

	/**
	 * Array that the visible image list is built from and that its click listeners index by
	 * position; each tab assigns it before attaching an adapter, so position n maps to the
	 * resource shown at n.
	 */
	public Integer[] currentItems;

	public HorizontalListView stickerList;

	public HorizontalListView backgroundList;

	public HorizontalListView fontList;

	public HorizontalListView colorList;

	public LinearLayout pickImageButton;

	/**
	 * Starting color for the picker dialog; onOk overwrites it, so the next picker opens on the
	 * last color chosen there.
	 */
	public int currentTextColor = 0x331E3000;

	/**
	 * Ids of every image and text sticker added, stored as boxed Integers; the listeners and
	 * hideControlItems look each one up in the frame. Ids are appended here and not removed by
	 * this class.
	 */
	public ArrayList stickerIds = new ArrayList();

	/**
	 * Creates a StickerImageView for the drawable resId, gives it a non-negative random id,
	 * records the id, wires hide, select and click so only one image sticker shows its controls at
	 * a time, and adds it to layout.
	 */
	public void addImageSticker(final FrameLayout layout, int resId) {
		final StickerImageView sticker = new StickerImageView(this);
		Random random = new Random();
		int stickerId = random.nextInt();
		// Makes a negative id positive: for nextInt() = -123, -123 - (-246) = 123.
		if (stickerId < 0) {
			stickerId -= stickerId * 2;
		}

		sticker.setId(stickerId);
		stickerIds.add(stickerId);
		sticker.setImageResource(resId);
		sticker.setOnHideListener(new StickerBase.OnHideListener() {
			@Override
			public void onHide(int touchedViewId) {
				// Looks up each recorded id in layout and hides the controls of the image sticker
				// whose id matches the touched one; other stickers keep their state.
				for (int i = 0; i < stickerIds.size(); i++) {
					View v = layout.findViewById((Integer) stickerIds.get(i));
					// findViewById returns null for an id with no view in layout; the exception
					// from getId is swallowed, so the loop moves on to the next id.
					try {
						if (v.getId() == touchedViewId) {
							if (v instanceof StickerImageView) {
								StickerImageView siv = (StickerImageView) v;
								siv.setControlItemsHidden(true);
							}
						}
					} catch (Exception e) {
					}
				}

			}

		});
		sticker.setOnSelectListener(new StickerBase.OnSelectListener() {
			@Override
			public void onSelect(int touchedViewId) {
				// First hides the controls of every image sticker in the list, then shows them
				// again on the touched one, so selection is exclusive among image stickers; text
				// stickers are not touched here.
				for (int i = 0; i < stickerIds.size(); i++) {
					View v = layout.findViewById((Integer) stickerIds.get(i));
					if (v instanceof StickerImageView) {
						StickerImageView siv = (StickerImageView) v;
						siv.setControlItemsHidden(true);
					}

					try {
						if (v.getId() == touchedViewId) {
							if (v instanceof StickerImageView) {
								StickerImageView siv = (StickerImageView) v;
								siv.setControlItemsHidden(false);
							}
						}
					} catch (Exception e) {
					}
				}

			}

		});
		// A plain click shows this sticker's controls without hiding the others.
		sticker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sticker.setControlItemsHidden(false);
			}
		});
		layout.addView(sticker);
	}

	/**
	 * Same flow as addImageSticker but for a text sticker; the new view is stored in
	 * currentTextView before setup, so later font and color picks reach it.
	 */
	public void addTextSticker(final FrameLayout layout, String text) {
		currentTextView = new StickerTextView(this);
		Random random = new Random();
		int stickerId = random.nextInt();
		if (stickerId < 0) {
			stickerId -= stickerId * 2;
		}

		currentTextView.setId(stickerId);
		stickerIds.add(stickerId);

		currentTextView.setText(text);

		currentTextView.setOnHideListener(new StickerBase.OnHideListener() {
			@Override
			public void onHide(int touchedViewId) {
				for (int i = 0; i < stickerIds.size(); i++) {
					View v = layout.findViewById((Integer) stickerIds.get(i));
					try {
						if (v.getId() == touchedViewId) {
							if (v instanceof StickerTextView) {
								StickerTextView stv = (StickerTextView) v;
								stv.setControlItemsHidden(true);
							}
						}
					} catch (Exception e) {
					}
				}
			}

		});
		currentTextView.setOnSelectListener(new StickerBase.OnSelectListener() {
			@Override
			public void onSelect(int touchedViewId) {
				// Exclusive selection among text stickers only: the controls of every
				// StickerTextView are hidden, then the touched one's are shown, and image stickers
				// keep their state.
				for (int i = 0; i < stickerIds.size(); i++) {
					View v = layout.findViewById((Integer) stickerIds.get(i));
					if (v instanceof StickerTextView) {
						StickerTextView stv = (StickerTextView) v;
						stv.setControlItemsHidden(true);
					}

					try {
						if (v.getId() == touchedViewId) {
							if (v instanceof StickerTextView) {
								StickerTextView stv = (StickerTextView) v;
								stv.setControlItemsHidden(false);
							}
						}
					} catch (Exception e) {
					}
				}

			}

		});
		currentTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				currentTextView.setControlItemsHidden(false);
			}
		});
		layout.addView(currentTextView);
	}

	/**
	 * Adapter for the font list, with one cell per asset file name, each showing the sample "ABC"
	 * in that font. getItem and getItemId both return the position, and the font list's click
	 * listener reads fontFileNames by that position instead of going through the adapter.
	 */
	public class FontListAdapter extends BaseAdapter {
		public Context context;
		public final String[] fontFiles;
		public Typeface tf;

		public FontListAdapter(Context ctx, String[] files) {
			context = ctx;
			fontFiles = files;
		}

		@Override
		public int getCount() {
			return fontFiles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// The typeface is set on every call, so a recycled cell shows its new position's font.
			if (convertView == null) {
				textView = new TextView(context);
				// Cells are a fixed 140 by 150 pixels with a top padding of 35, so the sample sits
				// low in the cell; this styling is applied only when a new TextView is created.
				textView.setLayoutParams(new AbsListView.LayoutParams(140, 150));
				textView.setPadding(5, 35, 5, 0);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.parseColor("#d27e3e"));
				textView.setTextSize(15f);
			} else {
				textView = (TextView) convertView;
			}
			// A Typeface is read from the asset file each time a cell is bound and is not cached;
			// the name in fontFiles[position] is resolved against the app's assets.
			tf = Typeface.createFromAsset(getAssets(),
					fontFiles[position]);
			textView.setTypeface(tf);

			textView.setText("ABC");
			return textView;
		}

	}

	/**
	 * 80 shape drawables offered by the shape tab; tapping one adds it as an image sticker.
	 */
	public Integer[] shapeResources = { DrawableIds.shape1,
			DrawableIds.shape2, DrawableIds.shape3, DrawableIds.shape4,
			DrawableIds.shape5, DrawableIds.shape6, DrawableIds.shape7,
			DrawableIds.shape8, DrawableIds.shape9, DrawableIds.shape10,
			DrawableIds.shape11, DrawableIds.shape12, DrawableIds.shape13,
			DrawableIds.shape14, DrawableIds.shape15, DrawableIds.shape16,
			DrawableIds.shape17, DrawableIds.shape18, DrawableIds.shape19,
			DrawableIds.shape20, DrawableIds.shape21, DrawableIds.shape22,
			DrawableIds.shape23, DrawableIds.shape24, DrawableIds.shape25,
			DrawableIds.shape26, DrawableIds.shape27, DrawableIds.shape28,
			DrawableIds.shape29, DrawableIds.shape30, DrawableIds.shape31,
			DrawableIds.shape32, DrawableIds.shape33, DrawableIds.shape34,
			DrawableIds.shape35, DrawableIds.shape36, DrawableIds.shape37,
			DrawableIds.shape38, DrawableIds.shape39, DrawableIds.shape40,
			DrawableIds.shape41, DrawableIds.shape42, DrawableIds.shape43,
			DrawableIds.shape44, DrawableIds.shape45, DrawableIds.shape46,
			DrawableIds.shape47, DrawableIds.shape48, DrawableIds.shape49,
			DrawableIds.shape50, DrawableIds.shape51, DrawableIds.shape52,
			DrawableIds.shape53, DrawableIds.shape54, DrawableIds.shape55,
			DrawableIds.shape56, DrawableIds.shape57, DrawableIds.shape58,
			DrawableIds.shape59, DrawableIds.shape60, DrawableIds.shape61,
			DrawableIds.shape62, DrawableIds.shape63, DrawableIds.shape64,
			DrawableIds.shape65, DrawableIds.shape66, DrawableIds.shape67,
			DrawableIds.shape68, DrawableIds.shape69, DrawableIds.shape70,
			DrawableIds.shape71, DrawableIds.shape72, DrawableIds.shape73,
			DrawableIds.shape74, DrawableIds.shape75, DrawableIds.shape76,
			DrawableIds.shape77, DrawableIds.shape78, DrawableIds.shape79,
			DrawableIds.shape80 };

	/**
	 * 53 backgrounds for the sticker tab's list; tapping one replaces previewImage's picture
	 * instead of adding a sticker.
	 */
	public Integer[] backgroundResources = { DrawableIds.background1,
			DrawableIds.background2, DrawableIds.background3,
			DrawableIds.background4, DrawableIds.background5,
			DrawableIds.background6, DrawableIds.background7,
			DrawableIds.background8, DrawableIds.background9,
			DrawableIds.background10, DrawableIds.background11,
			DrawableIds.background12, DrawableIds.background13,
			DrawableIds.background14, DrawableIds.background15,
			DrawableIds.background16, DrawableIds.background17,
			DrawableIds.background18, DrawableIds.background19,
			DrawableIds.background20, DrawableIds.background21,
			DrawableIds.background22, DrawableIds.background23,
			DrawableIds.background24, DrawableIds.background25,
			DrawableIds.background26, DrawableIds.background27,
			DrawableIds.background28, DrawableIds.background29,
			DrawableIds.background30, DrawableIds.background31,
			DrawableIds.background32, DrawableIds.background33,
			DrawableIds.background34, DrawableIds.background35,
			DrawableIds.background36, DrawableIds.background37,
			DrawableIds.background38, DrawableIds.background39,
			DrawableIds.background40, DrawableIds.background41,
			DrawableIds.background42, DrawableIds.background43,
			DrawableIds.background44, DrawableIds.background45,
			DrawableIds.background46, DrawableIds.background47,
			DrawableIds.background48, DrawableIds.background49,
			DrawableIds.background50, DrawableIds.background51,
			DrawableIds.background52, DrawableIds.background53 };

	/**
	 * 89 border drawables, added as image stickers from the border tab.
	 */
	public Integer[] borderResources = { DrawableIds.border1,
			DrawableIds.border2, DrawableIds.border3, DrawableIds.border4,
			DrawableIds.border5, DrawableIds.border6, DrawableIds.border7,
			DrawableIds.border8, DrawableIds.border9, DrawableIds.border10,
			DrawableIds.border11, DrawableIds.border12, DrawableIds.border13,
			DrawableIds.border14, DrawableIds.border15, DrawableIds.border16,
			DrawableIds.border17, DrawableIds.border18, DrawableIds.border19,
			DrawableIds.border20, DrawableIds.border21, DrawableIds.border22,
			DrawableIds.border23, DrawableIds.border24, DrawableIds.border25,
			DrawableIds.border26, DrawableIds.border27, DrawableIds.border28,
			DrawableIds.border29, DrawableIds.border30, DrawableIds.border31,
			DrawableIds.border32, DrawableIds.border33, DrawableIds.border34,
			DrawableIds.border35, DrawableIds.border36, DrawableIds.border37,
			DrawableIds.border38, DrawableIds.border39, DrawableIds.border40,
			DrawableIds.border41, DrawableIds.border42, DrawableIds.border43,
			DrawableIds.border44, DrawableIds.border45, DrawableIds.border46,
			DrawableIds.border47, DrawableIds.border48, DrawableIds.border49,
			DrawableIds.border50, DrawableIds.border51, DrawableIds.border52,
			DrawableIds.border53, DrawableIds.border54, DrawableIds.border55,
			DrawableIds.border56, DrawableIds.border57, DrawableIds.border58,
			DrawableIds.border59, DrawableIds.border60, DrawableIds.border61,
			DrawableIds.border62, DrawableIds.border63, DrawableIds.border64,
			DrawableIds.border65, DrawableIds.border66, DrawableIds.border67,
			DrawableIds.border68, DrawableIds.border69, DrawableIds.border70,
			DrawableIds.border71, DrawableIds.border72, DrawableIds.border73,
			DrawableIds.border74, DrawableIds.border75, DrawableIds.border76,
			DrawableIds.border77, DrawableIds.border78, DrawableIds.border79,
			DrawableIds.border80, DrawableIds.border81, DrawableIds.border82,
			DrawableIds.border83, DrawableIds.border84, DrawableIds.border85,
			DrawableIds.border86, DrawableIds.border87, DrawableIds.border88,
			DrawableIds.border89 };

	/**
	 * 20 frame drawables, added as image stickers from the frame tab.
	 */
	public Integer[] frameResources = { DrawableIds.frame1,
			DrawableIds.frame2, DrawableIds.frame3, DrawableIds.frame4,
			DrawableIds.frame5, DrawableIds.frame6, DrawableIds.frame7,
			DrawableIds.frame8, DrawableIds.frame9, DrawableIds.frame10,
			DrawableIds.frame11, DrawableIds.frame12, DrawableIds.frame13,
			DrawableIds.frame14, DrawableIds.frame15, DrawableIds.frame16,
			DrawableIds.frame17, DrawableIds.frame18, DrawableIds.frame19,
			DrawableIds.frame20 };

	/**
	 * 12 swatches for ColorAdapter; their order must match positions 0 to 11 in the colorList
	 * click listener, where position 0 opens the custom picker.
	 */
	public Integer[] colorValues = { DrawableIds.color_001,DrawableIds.color_002,DrawableIds.color_003,DrawableIds.color_004,DrawableIds.color_005,
			DrawableIds.color_006,DrawableIds.color_007,DrawableIds.color_008,DrawableIds.color_009,DrawableIds.color_010,
			DrawableIds.color_011, DrawableIds.color_012
	};

	/**
	 * Asset file names shown by FontListAdapter and applied by the font list click listener; both
	 * index this array by position, so its order is the order on screen.
	 */
	public String[] fontFileNames = { "font1.ttf", "font2.ttf", "font3.ttf",
			"font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf",
			"font9.ttf", "font11.ttf", "font12.ttf", "font13.ttf", "font14.ttf",
			"font15.ttf", "font16.ttf", "font17.ttf", "font18.ttf" };

	/**
	 * Opens ColorPickerDialog seeded with currentTextColor and passes isReset on unchanged; OK
	 * stores the chosen color and applies it to currentTextView, and cancel changes nothing.
	 */
	public final void showColorPicker(boolean isReset) {
		ColorPickerDialog.OnColorPickedListener colorListenr=new ColorPickerDialog.OnColorPickedListener() {
			
			@Override
			public void onCancel(ColorPickerDialog dialog) {
			}
			
			@Override
			public void onOk(ColorPickerDialog dialog, int color) {
				currentTextColor=color;
				currentTextView.setTextColor(color);
			}
		};
		new ColorPickerDialog(this, currentTextColor, isReset, colorListenr).show();
		
	}

	/**
	 * Hides the controls of every recorded sticker of either type; an id with no view in layout
	 * gives null, which fails both instanceof checks and is skipped. Called before saving, so the
	 * handles are not drawn into the image.
	 */
	public final void hideControlItems(FrameLayout layout) {
		for (int i = 0; i < stickerIds.size(); i++) {
			View v = layout.findViewById((Integer) stickerIds.get(i));

			if (v instanceof StickerImageView) {
				StickerImageView siv = (StickerImageView) v;
				siv.setControlItemsHidden(true);
			}

			if (v instanceof StickerTextView) {
				StickerTextView stv = (StickerTextView) v;
				stv.setControlItemsHidden(true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1465 is the request code used by the gallery pick button; other codes or a cancelled
		// pick leave the preview unchanged.
		if (requestCode == 1465 && resultCode == RESULT_OK) {
			Uri selectedImageUri = data.getData();

			// The picked content URI is shown directly in previewImage, the same view the
			// background list sets.
			previewImage.setImageURI(selectedImageUri);
		}
	}

	@Override
	public void onBackPressed() {
		// Each back press closes one layer, in this order: background panel, image list, text
		// toolbar, text edit panel. Only when all four are hidden does the activity handle back
		// itself.
		if (stickerListPanel.getVisibility() == View.VISIBLE) {
			stickerListPanel.setVisibility(View.GONE);
		} else if (stickerList.getVisibility() == View.VISIBLE) {
			stickerList.setVisibility(View.GONE);
		} else if (toolbarPanel.getVisibility() == View.VISIBLE) {
			toolbarPanel.setVisibility(View.GONE);
		} else if (textEditPanel.getVisibility() == View.VISIBLE) {
			textEditPanel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_editor);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);

		previewImage = (ImageView) findViewById(ViewIds.mainImage);
		textToolPanel = (LinearLayout) findViewById(ViewIds.tabText);
		shapeToolPanel = (LinearLayout) findViewById(ViewIds.tabShape);
		borderToolPanel = (LinearLayout) findViewById(ViewIds.tabBorder);
		frameToolPanel = (LinearLayout) findViewById(ViewIds.tabFrame);
		stickerToolPanel = (LinearLayout) findViewById(ViewIds.tabSticker);
		stickerListPanel = (LinearLayout) findViewById(ViewIds.stickerListPanel);
		pickImageButton = (LinearLayout) findViewById(ViewIds.pickImageButton);
		textEditPanel = (LinearLayout) findViewById(ViewIds.textControlPanel);
		textInputPanel = (LinearLayout) findViewById(ViewIds.textInputPanel);
		toolbarPanel = (RelativeLayout) findViewById(ViewIds.toolbar);

		backgroundList = (HorizontalListView) findViewById(ViewIds.backgroundList);
		stickerList = (HorizontalListView) findViewById(ViewIds.stickerList);
		fontList = (HorizontalListView) findViewById(ViewIds.fontList);
		colorList = (HorizontalListView) findViewById(ViewIds.colorList);

		canvasFrame = (SquareFrameLayout) findViewById(ViewIds.canvasFrame);

		colorTabButton = (Button) findViewById(ViewIds.tabColor);
		fontTabButton = (Button) findViewById(ViewIds.tabFont);

		doneTextButton = (Button) findViewById(ViewIds.done);
		textInput = (EditText) findViewById(ViewIds.textInput);

		// AdHelper builds the banner into the ad containers; the lifecycle methods below forward
		// to the returned view only when it is not null.
		adView= com.AdHelper.loadBanner(this,findViewById(ViewIds.adLayout),findViewById(ViewIds.mAdView),(LinearLayout)findViewById(ViewIds.fanAdview));
		
		hasContent = false;
		// Text tab: clears the input and shows the toolbar with the input panel. The edit panel is
		// made INVISIBLE rather than GONE, so it keeps its space while the input is shown.
		textToolPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textInput.setText("");
				toolbarPanel.setVisibility(View.VISIBLE);
				textInputPanel.setVisibility(View.VISIBLE);
				textEditPanel.setVisibility(View.INVISIBLE);
				stickerListPanel.setVisibility(View.GONE);
				stickerList.setVisibility(View.GONE);
				hasContent = true;
			}
		});
		doneTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input shows an error on the field and adds nothing; otherwise the edit
				// panel with the color and font tabs replaces the input panel, and a text sticker
				// with the entered text is added to canvasFrame.
				if(textInput.getText().toString().isEmpty())
				{
					textInput.setError("First Enter Text");
				}else
				{
					textEditPanel.setVisibility(View.VISIBLE);
					textInputPanel.setVisibility(View.GONE);
					addTextSticker(canvasFrame, textInput.getText().toString());
					
				}
			}
		});

		colorTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colorList.setVisibility(View.VISIBLE);
				fontList.setVisibility(View.GONE);
				// A new ColorAdapter is attached on each tap, so the list is rebuilt every time
				// the color tab is chosen; the font tab below does the same with FontListAdapter.
				colorList.setAdapter(new ColorAdapter(EditorActivity.this,
						colorValues));
			}
		});
		fontTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colorList.setVisibility(View.GONE);
				fontList.setVisibility(View.VISIBLE);
				fontList.setAdapter(new FontListAdapter(EditorActivity.this,
						fontFileNames));
			}
		});
		// The shape, border and frame tabs share one flow and differ only in the array: set
		// currentItems, show the image list, hide the other panels, attach an ImageAdapter over
		// that array, and mark the editor as having content.
		shapeToolPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentItems = shapeResources;

				stickerList.setVisibility(View.VISIBLE);
				stickerListPanel.setVisibility(View.GONE);
				toolbarPanel.setVisibility(View.GONE);
				textEditPanel.setVisibility(View.GONE);
				stickerList.setAdapter(new ImageAdapter(EditorActivity.this,
						currentItems));
				hasContent = true;
			}
		});
		borderToolPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentItems = borderResources;
				stickerListPanel.setVisibility(View.GONE);

				stickerList.setVisibility(View.VISIBLE);
				toolbarPanel.setVisibility(View.GONE);
				textEditPanel.setVisibility(View.GONE);
				stickerList.setAdapter(new ImageAdapter(EditorActivity.this,
						currentItems));
				hasContent = true;
			}
		});
		frameToolPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentItems = frameResources;
				stickerListPanel.setVisibility(View.GONE);

				stickerList.setVisibility(View.VISIBLE);
				toolbarPanel.setVisibility(View.GONE);
				textEditPanel.setVisibility(View.GONE);
				stickerList.setAdapter(new ImageAdapter(EditorActivity.this,
						currentItems));
				hasContent = true;
			}
		});

		// The sticker tab shows the background panel with backgroundResources; unlike the other
		// image tabs, it leaves hasContent unchanged.
		stickerToolPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentItems = backgroundResources;

				stickerListPanel.setVisibility(View.VISIBLE);
				stickerList.setVisibility(View.GONE);
				toolbarPanel.setVisibility(View.GONE);
				textEditPanel.setVisibility(View.GONE);
				backgroundList.setAdapter(new ImageAdapter(EditorActivity.this,
						currentItems));
			}
		});

		pickImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the gallery picker; the result comes back to onActivityResult under the
				// same request code.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photoPickerIntent, 1465);
			}
		});
		backgroundList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Uses currentItems, which the sticker tab and the initial setup set to
						// backgroundResources before this list is shown.
						previewImage.setImageResource(currentItems[position]);
					}
				});

		stickerList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Adds the resource at this position from whichever array the last shape,
						// border or frame tab stored.
						addImageSticker(canvasFrame, currentItems[position]);
					}
				});
		fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the font by position from fontFileNames and applies it to the latest text
				// sticker.
				Typeface tf = Typeface.createFromAsset(getAssets(),
						fontFileNames[position]);
				currentTextView.setTypeface(tf);
			}
		});

		colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens the custom picker with isReset false; positions 1 to 11 each
				// apply a fixed ARGB color to currentTextView, and higher positions do nothing.
				// The fixed colors do not update currentTextColor, so the picker still opens on
				// the last color chosen in it.
				if (position == 0) {

					openColorPicker(EditorActivity.this, false);

				} else if (position == 1) {
					currentTextView.setTextColor(Color.parseColor("#EE2737C6"));
				} else if (position == 2) {
					currentTextView.setTextColor(Color.parseColor("#EE4D8F16"));

				} else if (position == 3) {
					currentTextView.setTextColor(Color.parseColor("#EE030303"));

				} else if (position == 4) {
					currentTextView.setTextColor(Color.parseColor("#EEB65E1A"));

				} else if (position == 5) {
					currentTextView.setTextColor(Color.parseColor("#EEF79D49"));

				} else if (position == 6) {
					currentTextView.setTextColor(Color.parseColor("#EE4FC627"));

				} else if (position == 7) {
					currentTextView.setTextColor(Color.parseColor("#eec62727"));

				} else if (position == 8) {
					currentTextView.setTextColor(Color.parseColor("#EEE7E417"));

				} else if (position == 9) {
					currentTextView.setTextColor(Color.parseColor("#EE4DC7EF"));

				} else if (position == 10) {
					currentTextView.setTextColor(Color.parseColor("#EEEF39D1"));

				} else if (position == 11) {
					currentTextView.setTextColor(Color.parseColor("#EE979595"));

				}

			}
		});
		// The starting state matches the sticker tab: the background list is visible, and the
		// image list, text toolbar and edit panel are hidden.
		currentItems = backgroundResources;
		stickerListPanel.setVisibility(View.VISIBLE);
		stickerList.setVisibility(View.GONE);
		toolbarPanel.setVisibility(View.GONE);
		textEditPanel.setVisibility(View.GONE);
		backgroundList.setAdapter(new ImageAdapter(EditorActivity.this,
				currentItems));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuIds.editor_activity, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// Destroys the banner before the base class tears down the activity.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == ViewIds.action_done) {
			// Controls are hidden first, so the stickers' selection handles are not part of the
			// saved bitmap.
			hideControlItems(canvasFrame);
			if (hasContent) {
				// The frame's drawing cache is a bitmap of canvasFrame and everything drawn inside
				// it, and that bitmap is what gets saved.
				canvasFrame.buildDrawingCache();
				Bitmap loaded_b = canvasFrame.getDrawingCache();

				File pictureFileDir = AppStorage.saveDir;
				
				// Creates AppStorage.saveDir when it is missing; if the folder already exists,
				// mkdirs just returns false.
				pictureFileDir.mkdirs();
				
				 System.out.println("DDD-Svae Pth->>>"
				 +pictureFileDir.getAbsolutePath());
				 
				// A millisecond timestamp in the name gives each save its own file.
				String fileName = "NamePhoto_" + System.currentTimeMillis() + ".jpeg";

				final File imageFile = new File(pictureFileDir, fileName);
				// A write failure is told in a toast and the editor stays open; the share screen
				// opens only with a written file.
				try (OutputStream fOut = new FileOutputStream(imageFile)) {
					// JPEG at quality 100, the highest setting Bitmap.compress accepts.
					loaded_b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(EditorActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
					return true;
				}
				Toast.makeText(EditorActivity.this, "Saved Successfully", Toast.LENGTH_SHORT).show();

				
				// The share screen starts only from onAdClosed, with the saved path under "img"
				// and "ok" set to true; finishing here removes the editor from the back stack.
				AdHelper.getInstance().showInterstitial(EditorActivity.this, new AdHelper.AdShowListener() {
					
					@Override
					public void onAdClosed() {
						Intent in = new Intent(EditorActivity.this,
								ShareImage.class);
						in.putExtra("img", imageFile.getAbsolutePath());
						in.putExtra("ok", true);
						startActivity(in);
						finish();
						
					}
				});
				

			} else {
				Toast.makeText(this, "Add Text on Photo !", Toast.LENGTH_SHORT)
						.show();
			}

			return true;

		} else if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the banner together with the activity; onResume resumes it the same way.
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
