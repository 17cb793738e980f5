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
import com.DrawableIds2;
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
 * Editor screen that layers image and text stickers over a picked or built-in background inside
 * canvasFrame, then saves the frame as one image. All panels and lists are looked up in onCreate,
 * so every handler here assumes onCreate has run.
 */
public class EditorActivity extends BaseActivity {

	/**
	 * Static entry point for the color list handler. It forwards the reset flag unchanged to
	 * showColorPicker.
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

	public StickerTextView currentTextView;

	public SquareFrameLayout canvasFrame;

	public EditText textInput;

	public Button colorTabButton;

	public Button fontTabButton;

	public Button doneTextButton;

	public ImageView previewImage;

	/**
	 * Set to true by the text, shape, border and frame tabs only. Picking a background never sets
	 * it, and the save action refuses to save while it is false.
	 */
	public boolean hasContent;

	/**
	 * Shared by stickerList and backgroundList clicks. It must point at the same array the visible
	 * list's adapter was built from, or a tapped position will pick an item from the wrong set or
	 * run past the end.
	 */
	public Integer[] currentItems;

	public HorizontalListView stickerList;

	public HorizontalListView backgroundList;

	public HorizontalListView fontList;

	public HorizontalListView colorList;

	public LinearLayout pickImageButton;

	/**
	 * Starting color for the first picker dialog. It is replaced by whatever the user confirms in
	 * the picker.
	 */
	public int currentTextColor = 0x331E3000;

	/**
	 * Ids of every sticker added to canvasFrame, image and text alike. Entries are only ever
	 * added, so the hide and select loops also visit ids whose views may have left the layout.
	 */
	public ArrayList stickerIds = new ArrayList();

	/**
	 * Adds an image sticker with a random id to layout. Its listeners make the touched image
	 * sticker the only image sticker showing its controls.
	 */
	public void addImageSticker(final FrameLayout layout, int resId) {
		final StickerImageView sticker = new StickerImageView(this);
		Random random = new Random();
		int stickerId = random.nextInt();
		// Negative draws become their absolute value: x - 2x = -x. For example, -7 - (-14) = 7.
		if (stickerId < 0) {
			stickerId -= stickerId * 2;
		}

		sticker.setId(stickerId);
		stickerIds.add(stickerId);
		sticker.setImageResource(resId);
		sticker.setOnHideListener(new StickerBase.OnHideListener() {
			@Override
			public void onHide(int touchedViewId) {
				// Hides controls only on the image sticker whose id matches touchedViewId. The
				// rest are left as they are.
				for (int i = 0; i < stickerIds.size(); i++) {
					View v = layout.findViewById((Integer) stickerIds.get(i));
					// findViewById returns null for an id no longer in layout. The catch makes the
					// loop skip such entries instead of stopping.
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
				// Two passes in one loop: every image sticker is hidden, then the touched one is
				// shown again. Text stickers' controls are not changed by this listener.
				for (int i = 0; i < stickerIds.size(); i++) {
					View v = layout.findViewById((Integer) stickerIds.get(i));
					if (v instanceof StickerImageView) {
						StickerImageView siv = (StickerImageView) v;
						siv.setControlItemsHidden(true);
					}

					// The getId call throws on a null view for a missing id. The catch keeps the
					// remaining ids processed.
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
		// A plain tap also shows this sticker's controls. Other stickers are left as they are.
		sticker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sticker.setControlItemsHidden(false);
			}
		});
		layout.addView(sticker);
	}

	/**
	 * Adds a text sticker and makes it currentTextView, so later font and color choices apply to
	 * the most recently added text, not to a selected one.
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
				// Hides controls only on the text sticker matching touchedViewId. Image stickers
				// are not checked here.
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
				// Hides every text sticker's controls, then shows them on the touched one. Image
				// stickers are untouched.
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
	 * Font preview adapter. Each cell draws "ABC" in the font file at the same position in
	 * fontFiles.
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

		/**
		 * Returns the position, not the file name. Click handlers index fontFileNames directly.
		 */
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
				// Fixed pixel size of 140 x 150. The 35 top padding pushes the text down inside
				// the cell.
				textView.setLayoutParams(new AbsListView.LayoutParams(140, 150));
				textView.setPadding(5, 35, 5, 0);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.parseColor("#d27e3e"));
				textView.setTextSize(15f);
			} else {
				textView = (TextView) convertView;
			}
			tf = Typeface.createFromAsset(getAssets(),
					fontFiles[position]);
			textView.setTypeface(tf);

			textView.setText("ABC");
			return textView;
		}

	}

	/**
	 * Order matters: a stickerList position is used directly as an index into whichever of these
	 * arrays is in currentItems.
	 */
	public Integer[] shapeResources = { DrawableIds2.shape1,
			DrawableIds2.shape2, DrawableIds2.shape3, DrawableIds2.shape4,
			DrawableIds2.shape5, DrawableIds2.shape6, DrawableIds2.shape7,
			DrawableIds2.shape8, DrawableIds2.shape9, DrawableIds2.shape10,
			DrawableIds2.shape11, DrawableIds2.shape12, DrawableIds2.shape13,
			DrawableIds2.shape14, DrawableIds2.shape15, DrawableIds2.shape16,
			DrawableIds2.shape17, DrawableIds2.shape18, DrawableIds2.shape19,
			DrawableIds2.shape20, DrawableIds2.shape21, DrawableIds2.shape22,
			DrawableIds2.shape23, DrawableIds2.shape24, DrawableIds2.shape25,
			DrawableIds2.shape26, DrawableIds2.shape27, DrawableIds2.shape28,
			DrawableIds2.shape29, DrawableIds2.shape30, DrawableIds2.shape31,
			DrawableIds2.shape32, DrawableIds2.shape33, DrawableIds2.shape34,
			DrawableIds2.shape35, DrawableIds2.shape36, DrawableIds2.shape37,
			DrawableIds2.shape38, DrawableIds2.shape39, DrawableIds2.shape40,
			DrawableIds2.shape41, DrawableIds2.shape42, DrawableIds2.shape43,
			DrawableIds2.shape44, DrawableIds2.shape45, DrawableIds2.shape46,
			DrawableIds2.shape47, DrawableIds2.shape48, DrawableIds2.shape49,
			DrawableIds2.shape50, DrawableIds2.shape51, DrawableIds2.shape52,
			DrawableIds2.shape53, DrawableIds2.shape54, DrawableIds2.shape55,
			DrawableIds2.shape56, DrawableIds2.shape57, DrawableIds2.shape58,
			DrawableIds2.shape59, DrawableIds2.shape60, DrawableIds2.shape61,
			DrawableIds2.shape62, DrawableIds2.shape63, DrawableIds2.shape64,
			DrawableIds2.shape65, DrawableIds2.shape66, DrawableIds2.shape67,
			DrawableIds2.shape68, DrawableIds2.shape69, DrawableIds2.shape70,
			DrawableIds2.shape71, DrawableIds2.shape72, DrawableIds2.shape73,
			DrawableIds2.shape74, DrawableIds2.shape75, DrawableIds2.shape76,
			DrawableIds2.shape77, DrawableIds2.shape78, DrawableIds2.shape79,
			DrawableIds2.shape80 };

	public Integer[] backgroundResources = { DrawableIds2.background1,
			DrawableIds2.background2, DrawableIds2.background3,
			DrawableIds2.background4, DrawableIds2.background5,
			DrawableIds2.background6, DrawableIds2.background7,
			DrawableIds2.background8, DrawableIds2.background9,
			DrawableIds2.background10, DrawableIds2.background11,
			DrawableIds2.background12, DrawableIds2.background13,
			DrawableIds2.background14, DrawableIds2.background15,
			DrawableIds2.background16, DrawableIds2.background17,
			DrawableIds2.background18, DrawableIds2.background19,
			DrawableIds2.background20, DrawableIds2.background21,
			DrawableIds2.background22, DrawableIds2.background23,
			DrawableIds2.background24, DrawableIds2.background25,
			DrawableIds2.background26, DrawableIds2.background27,
			DrawableIds2.background28, DrawableIds2.background29,
			DrawableIds2.background30, DrawableIds2.background31,
			DrawableIds2.background32, DrawableIds2.background33,
			DrawableIds2.background34, DrawableIds2.background35,
			DrawableIds2.background36, DrawableIds2.background37,
			DrawableIds2.background38, DrawableIds2.background39,
			DrawableIds2.background40, DrawableIds2.background41,
			DrawableIds2.background42, DrawableIds2.background43,
			DrawableIds2.background44, DrawableIds2.background45,
			DrawableIds2.background46, DrawableIds2.background47,
			DrawableIds2.background48, DrawableIds2.background49,
			DrawableIds2.background50, DrawableIds2.background51,
			DrawableIds2.background52, DrawableIds2.background53 };

	public Integer[] borderResources = { DrawableIds2.border1,
			DrawableIds2.border2, DrawableIds2.border3, DrawableIds2.border4,
			DrawableIds2.border5, DrawableIds2.border6, DrawableIds2.border7,
			DrawableIds2.border8, DrawableIds2.border9, DrawableIds2.border10,
			DrawableIds2.border11, DrawableIds2.border12, DrawableIds2.border13,
			DrawableIds2.border14, DrawableIds2.border15, DrawableIds2.border16,
			DrawableIds2.border17, DrawableIds2.border18, DrawableIds2.border19,
			DrawableIds2.border20, DrawableIds2.border21, DrawableIds2.border22,
			DrawableIds2.border23, DrawableIds2.border24, DrawableIds2.border25,
			DrawableIds2.border26, DrawableIds2.border27, DrawableIds2.border28,
			DrawableIds2.border29, DrawableIds2.border30, DrawableIds2.border31,
			DrawableIds2.border32, DrawableIds2.border33, DrawableIds2.border34,
			DrawableIds2.border35, DrawableIds2.border36, DrawableIds2.border37,
			DrawableIds2.border38, DrawableIds2.border39, DrawableIds2.border40,
			DrawableIds2.border41, DrawableIds2.border42, DrawableIds2.border43,
			DrawableIds2.border44, DrawableIds2.border45, DrawableIds2.border46,
			DrawableIds2.border47, DrawableIds2.border48, DrawableIds2.border49,
			DrawableIds2.border50, DrawableIds2.border51, DrawableIds2.border52,
			DrawableIds2.border53, DrawableIds2.border54, DrawableIds2.border55,
			DrawableIds2.border56, DrawableIds2.border57, DrawableIds2.border58,
			DrawableIds2.border59, DrawableIds2.border60, DrawableIds2.border61,
			DrawableIds2.border62, DrawableIds2.border63, DrawableIds2.border64,
			DrawableIds2.border65, DrawableIds2.border66, DrawableIds2.border67,
			DrawableIds2.border68, DrawableIds2.border69, DrawableIds2.border70,
			DrawableIds2.border71, DrawableIds2.border72, DrawableIds2.border73,
			DrawableIds2.border74, DrawableIds2.border75, DrawableIds2.border76,
			DrawableIds2.border77, DrawableIds2.border78, DrawableIds2.border79,
			DrawableIds2.border80, DrawableIds2.border81, DrawableIds2.border82,
			DrawableIds2.border83, DrawableIds2.border84, DrawableIds2.border85,
			DrawableIds2.border86, DrawableIds2.border87, DrawableIds2.border88,
			DrawableIds2.border89 };

	public Integer[] frameResources = { DrawableIds2.frame1,
			DrawableIds2.frame2, DrawableIds2.frame3, DrawableIds2.frame4,
			DrawableIds2.frame5, DrawableIds2.frame6, DrawableIds2.frame7,
			DrawableIds2.frame8, DrawableIds2.frame9, DrawableIds2.frame10,
			DrawableIds2.frame11, DrawableIds2.frame12, DrawableIds2.frame13,
			DrawableIds2.frame14, DrawableIds2.frame15, DrawableIds2.frame16,
			DrawableIds2.frame17, DrawableIds2.frame18, DrawableIds2.frame19,
			DrawableIds2.frame20 };

	/**
	 * Twelve entries, one per color list position. The click handler below hard-codes positions 0
	 * to 11 against this order.
	 */
	public Integer[] colorValues = { DrawableIds2.color_001,DrawableIds2.color_002,DrawableIds2.color_003,DrawableIds2.color_004,DrawableIds2.color_005,
			DrawableIds2.color_006,DrawableIds2.color_007,DrawableIds2.color_008,DrawableIds2.color_009,DrawableIds2.color_010,
			DrawableIds2.color_011, DrawableIds2.color_012
	};

	/**
	 * Used both by FontListAdapter and the fontList click handler. Both index it by the same
	 * position, so the two must stay in step.
	 */
	public String[] fontFileNames = { "font1.ttf", "font2.ttf", "font3.ttf",
			"font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf",
			"font9.ttf", "font11.ttf", "font12.ttf", "font13.ttf", "font14.ttf",
			"font15.ttf", "font16.ttf", "font17.ttf", "font18.ttf" };

	/**
	 * Opens the picker seeded with the last confirmed color. Cancel changes nothing.
	 */
	public final void showColorPicker(boolean isReset) {
		ColorPickerDialog.OnColorPickedListener colorListenr=new ColorPickerDialog.OnColorPickedListener() {
			
			@Override
			public void onCancel(ColorPickerDialog dialog) {
			}
			
			@Override
			public void onOk(ColorPickerDialog dialog, int color) {
				// Stored first so the next dialog opens with this color. Then it is applied to the
				// most recent text sticker.
				currentTextColor=color;
				currentTextView.setTextColor(color);
			}
		};
		new ColorPickerDialog(this, currentTextColor, isReset, colorListenr).show();
		
	}

	/**
	 * Hides controls on every sticker still found in layout. Ids whose views are gone give null
	 * and match neither type.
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

		// 1465 must match the request code used by the pick-image button. A cancelled pick returns
		// without RESULT_OK and leaves the preview unchanged.
		if (requestCode == 1465 && resultCode == RESULT_OK) {
			Uri selectedImageUri = data.getData();

			previewImage.setImageURI(selectedImageUri);
		}
	}

	@Override
	public void onBackPressed() {
		// One press closes one panel, checked in this order. Only when none is open does back
		// leave the screen.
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

		adView= com.AdHelper.loadBanner(this,findViewById(ViewIds.adLayout),findViewById(ViewIds.mAdView),(LinearLayout)findViewById(ViewIds.fanAdview));
		
		// Starts false, so saving is refused until a text, shape, border or frame tab has been
		// opened.
		hasContent = false;
		textToolPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textInput.setText("");
				toolbarPanel.setVisibility(View.VISIBLE);
				textInputPanel.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the edit panel's space reserved while text is
				// typed.
				textEditPanel.setVisibility(View.INVISIBLE);
				stickerListPanel.setVisibility(View.GONE);
				stickerList.setVisibility(View.GONE);
				hasContent = true;
			}
		});
		doneTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty entry shows an error on the field and adds no sticker.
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
		shapeToolPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentItems is set before the adapter is built, so list positions and item
				// clicks use the same array.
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

		stickerToolPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sticker tab actually opens the background list. It does not set hasContent.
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
						// Replaces the base image with a built-in background. It does not add a
						// sticker.
						previewImage.setImageResource(currentItems[position]);
					}
				});

		stickerList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each tap adds a new sticker. Tapping the same item twice gives two
						// stickers.
						addImageSticker(canvasFrame, currentItems[position]);
					}
				});
		fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The typeface is reloaded from assets on each tap. It applies to the most recent
				// text sticker only.
				Typeface tf = Typeface.createFromAsset(getAssets(),
						fontFileNames[position]);
				currentTextView.setTypeface(tf);
			}
		});

		colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens the custom picker. Positions 1 to 11 set fixed colors directly,
				// without updating currentTextColor.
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
		// Initial state: background list open, other panels hidden. It mirrors the sticker tab
		// handler.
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
		// adView may be null if the banner helper returned none. It is released before the
		// activity is torn down.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == ViewIds.action_done) {
			// Runs before the drawing cache is built, so sticker handles are not captured in the
			// saved picture.
			hideControlItems(canvasFrame);
			// Without text, shape, border or frame activity, nothing is written and only a toast
			// is shown.
			if (hasContent) {
				canvasFrame.buildDrawingCache();
				Bitmap loaded_b = canvasFrame.getDrawingCache();

				File pictureFileDir = AppStorage.saveDir;
				
				// The result of mkdirs is not checked. An existing directory is fine.
				pictureFileDir.mkdirs();
				
				 System.out.println("DDD-Svae Pth->>>"
				 +pictureFileDir.getAbsolutePath());
				 
				// A millisecond timestamp keeps names distinct between saves, e.g. "NamePhoto_" +
				// millis + ".jpeg".
				String hit = "NamePhoto_" + System.currentTimeMillis();

				String hit2 = hit + ".jpeg";

				final File imageFile = new File(pictureFileDir, hit2);
				// A write failure is told in a toast and the editor stays open; the share screen
				// opens only with a written file.
				try (OutputStream fOut = new FileOutputStream(imageFile)) {
					loaded_b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(EditorActivity.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
					return true;
				}
				Toast.makeText(EditorActivity.this, "Saved Successfully", Toast.LENGTH_SHORT).show();

				
				// The share screen opens only after the interstitial finishes. The path goes in
				// "img" and the flag in "ok".
				AdHelper.getInstance().showInterstitial(EditorActivity.this, new AdHelper.AdShowListener() {
					
					@Override
					public void onAdClosed() {
						Intent in = new Intent(EditorActivity.this,
								ShareImage.class);
						in.putExtra("img", imageFile.getAbsolutePath());
						in.putExtra("ok", true);
						startActivity(in);
						// finish() removes the editor from the back stack, so back from the share
						// screen does not return here.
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
