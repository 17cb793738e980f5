/*
 * Hosts the photo editor: it decodes the image path from the launching intent, shows it in a
 * preview, and rebuilds that preview from the base bitmap each time a seek bar or overlay
 * thumbnail changes a setting, chaining blur, contrast, brightness, saturation, the processor's
 * strength and amount passes and an overlay in a fixed order. A bottom tool strip switches which
 * control panel is visible. Separate dialogs add drawable stickers, or a text sticker built by the
 * two text listener classes, which reach this activity's dialog, font, colour and sticker state
 * through the static accessors. Stickers live in a frame layer and in a list whose order follows
 * bring-to-front events. Saving renders that layer to a JPEG file and returns its path, the index
 * extra and a save flag with result code 2.
 */
package com.alpha.nameonphoto.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alpha.nameonphoto.View.HorizontalListView;
import com.FilterProcessor;
import com.LayoutIds;
import com.ImageEffects;
import com.StickerView;
import com.EffectIconAdapter;
import com.AppStorage;
import com.FontAdapter;
import com.BaseActivity;
import com.DrawableIds;
import com.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Editor state is held in public fields. Each enabled flag records whether the user has touched
 * that adjustment, so updatePreview applies only those, and each value field keeps the last seek
 * bar position after conversion.
 */
@SuppressWarnings("deprecation")
public class FXActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Scratch canvas and bitmap written by every captureView call; being static, they are shared
	 * by all instances and replaced on the next capture.
	 */
	public static Canvas captureCanvas;
	public static Bitmap capturedBitmap;
	/**
	 * Width and height in pixels of each swatch in the text colour grid.
	 */
	public static int gridItemSize = 80;

	public boolean contrastEnabled = false;
	public ImageView previewView;
	/**
	 * Index into thumbnailResIds of the overlay picked from the thumbnail strip; it is read only
	 * once overlayEnabled is set.
	 */
	public int selectedThumbIndex;
	/**
	 * Index extra from the launching intent, -1 when absent, passed back unchanged in the save
	 * result.
	 */
	public int indexExtra;
	public String imagePath;
	/**
	 * Bitmap decoded from imagePath; it is also drawn as the background of every overlay
	 * thumbnail.
	 */
	public Bitmap decodedBitmap;
	public SeekBar blurSeekBar, brightnessSeekBar, contrastSeekBar,
			saturationSeekBar, opacitySeekBar, effectSeekBar;

	/**
	 * Last blur seek bar position; applyBlur clamps it into 0.1..25.
	 */
	public float blurRadius = 0.0F;
	/**
	 * Offset added to each RGB channel by applyBrightness.
	 */
	public int brightness = 0;
	/**
	 * Half of the contrast seek bar position; applyContrast adds 1 to get the channel scale.
	 */
	public float contrast = 0.0F;
	/**
	 * Sent to the caller as the isSave extra; it is true only after a save whose file write did
	 * not throw.
	 */
	public boolean saveRequested;
	public ArrayList itemList = null;
	/**
	 * Filled by fillStickerResIds; positions in the sticker dialog's grid index this list.
	 */
	public ArrayList stickerResIds = new ArrayList();
	public EffectIconAdapter stickerGridAdapter;
	public FilterProcessor effectProcessor;
	/**
	 * Options for decoding overlay drawables in updatePreview; initViews marks them purgeable.
	 */
	public BitmapFactory.Options decodeOptions;
	/**
	 * Raw effect seek bar position, handed to the processor's applyAmount.
	 */
	public float effectAmount = 0.0F;
	public Bitmap baseBitmap, sourceBitmap, initialBitmap;
	/**
	 * updatePreview starts from workingBitmap only when hasWorkingCopy is true, and from
	 * baseBitmap otherwise.
	 */
	public Bitmap workingBitmap = null;
	public boolean hasWorkingCopy = false;
	public boolean overlayEnabled = false;
	public boolean saturationEnabled = false;
	public boolean brightnessEnabled = false;
	public boolean blurEnabled = false;
	public boolean effectEnabled = false;
	public boolean strengthEnabled = false;

	/**
	 * Starts at 55 and is replaced by the opacity seek bar position; it is used only once
	 * strengthEnabled is set.
	 */
	public int effectStrength = 55;
	/**
	 * Tool strip button currently marked selected; it is null until the first panel switch, which
	 * then treats the BW button as the previous one.
	 */
	public View selectedTool = null;

	public float saturation = 0.0F;
	public LinearLayout thumbnailContainer;

	public HorizontalListView filterList;
	/**
	 * Sticker currently in edit mode, or null before the first sticker is added.
	 */
	public StickerView activeSticker;
	/**
	 * Stickers in stacking order, with the last one front-most; the list is created in initViews.
	 */
	public ArrayList stickerViews;
	/**
	 * Frame that holds the sticker views; it is also the view rendered to a file on save.
	 */
	public FrameLayout stickerLayer;
	
	/**
	 * Window feature requested for the sticker dialog.
	 */
	public int windowFeature = Window.FEATURE_NO_TITLE;
	/**
	 * Alignment in the text dialog: 0 is centre, 1 is right, 2 is left, advanced by the align
	 * button.
	 */
	public int alignmentMode = 0;
	public ImageView fontButton;
	public ImageView colorButton;
	public ImageView alignButton;
	public ImageView confirmButton;
	public ImageView keyboardButton;
	/**
	 * Asset names shown in the font grid; a grid position selects the entry that
	 * Typeface.createFromAsset loads.
	 */
	public String[] fontFileNames = { "font1.ttf", "font2.ttf", "font3.ttf",
			"font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf",
			"font9.ttf", "font11.ttf", "font12.ttf", "font13.ttf",
			"font49.ttf", "font50.ttf" };

	/**
	 * Last font picked in the text dialog, kept across dialogs; it is null until a font is picked.
	 */
	public Typeface fontTypeface;
	public EditText textInput;
	/**
	 * Replaced on each showTextDialog call; ApplyTextClickListener dismisses it through
	 * getTextDialog.
	 */
	public Dialog textDialog;
	public GridView fontGrid;
	public GridView colorGrid;
	public LinearLayout fontPanel;
	public LinearLayout colorPanel;
	
	/**
	 * Colour used for the text input, its preview and the sticker label; it starts white and
	 * persists across dialogs.
	 */
	public int textColor = Color.WHITE;
	public InputMethodManager inputManager;
	/**
	 * Ten overlay drawables; setupThumbnails builds one tap target per entry and tags it with its
	 * array index.
	 */
	public static final int[] thumbnailResIds = { DrawableIds.overlay1, DrawableIds.overlay2,
			DrawableIds.overlay3, DrawableIds.overlay4, DrawableIds.overlay5, DrawableIds.overlay6,
			DrawableIds.overlay7, DrawableIds.overlay8, DrawableIds.overlay9, DrawableIds.overlay10 };

	// Static accessors used by the listener classes
	public static Dialog getTextDialog(FXActivity activity) {
		return activity.textDialog;
	}

	public static Typeface getFontTypeface(FXActivity activity) {
		return activity.fontTypeface;
	}

	/**
	 * Each setter returns the value it stores, so a caller can assign and use it in one
	 * expression.
	 */
	public static Typeface setFontTypeface(FXActivity activity, Typeface typeface) {
		activity.fontTypeface = typeface;
		return typeface;
	}

	public static EditText getTextInput(FXActivity activity) {
		return activity.textInput;
	}

	public static ArrayList getStickerViews(FXActivity activity) {
		return activity.stickerViews;
	}

	public static StickerView getActiveSticker(FXActivity activity) {
		return activity.activeSticker;
	}

	public static StickerView setActiveSticker(FXActivity activity, StickerView sticker) {
		activity.activeSticker = sticker;
		return sticker;
	}

	public static ArrayList getStickerResIds(FXActivity activity) {
		return activity.stickerResIds;
	}

	/**
	 * Lets code outside the activity add a sticker from a drawable id by the same path the sticker
	 * dialog uses.
	 */
	public static void createResourceStickerFor(FXActivity activity, int resId) {
		activity.createResourceSticker(resId);
	}

	public static int getGridItemSize() {
		return gridItemSize;
	}

	public static int getTextColor(FXActivity activity) {
		return activity.textColor;
	}

	public static int setTextColor(FXActivity activity, int color) {
		activity.textColor = color;
		return color;
	}

	public static LinearLayout getFontPanel(FXActivity activity) {
		return activity.fontPanel;
	}

	public static LinearLayout getColorPanel(FXActivity activity) {
		return activity.colorPanel;
	}

	public static int getAlignmentMode(FXActivity activity) {
		return activity.alignmentMode;
	}

	public static int setAlignmentMode(FXActivity activity, int mode) {
		activity.alignmentMode = mode;
		return mode;
	}

	public static ImageView getAlignButton(FXActivity activity) {
		return activity.alignButton;
	}

	public static void createBitmapStickerFor(FXActivity activity, Bitmap bitmap) {
		activity.createBitmapSticker(bitmap);
	}

	// Renders the view into a new bitmap, laying it out first if it was never measured
	public static Bitmap captureView(View view) {
		// A view that was never laid out, such as a freshly built ImageView, reports height 0, so
		// it is measured and laid out at its own size from the origin before drawing.
		if (view.getMeasuredHeight() <= 0) {
			view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			capturedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
					view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			captureCanvas = new Canvas(capturedBitmap);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		} else {

			// A view that is already laid out keeps its size and its position in its parent.
			capturedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);
			captureCanvas = new Canvas(capturedBitmap);
			view.layout(view.getLeft(), view.getTop(), view.getRight(),
					view.getBottom());
		}
		// Drawing goes into the static canvas, so the returned bitmap is the same object as
		// capturedBitmap until the next call.
		view.draw(captureCanvas);
		return capturedBitmap;
	}

	/**
	 * Builds an opaque colour from a hue in degrees and a saturation and value in 0..1.
	 */
	public static int hsvToColor(float h, float s, float v) {
		float[] hsv = new float[] { h, s, v };
		int alpha = 255;
		return Color.HSVToColor(alpha, hsv);
	}

	public static ArrayList buildColorPalette() {
		ArrayList colorList = new ArrayList();
		// Hues 0, 20, ..., 360 give 19 fully saturated colours.
		for (int hue = 0; hue <= 360; hue += 20) {
			colorList.add(Integer.valueOf(hsvToColor(hue, 1.0F, 1.0F)));
		}
		// lighter tints of each hue
		for (int hue = 0; hue <= 360; hue += 20) {
			// Three tints per hue add 57 entries.
			float h = hue;
			colorList.add(Integer.valueOf(hsvToColor(h, 0.25F, 1.0F)));
			colorList.add(Integer.valueOf(hsvToColor(h, 0.5F, 1.0F)));
			colorList.add(Integer.valueOf(hsvToColor(h, 0.75F, 1.0F)));
		}
		// darker shades of each hue
		for (int hue = 0; hue <= 360; hue += 20) {
			// Two shades per hue add 38 entries, so the hued part of the palette totals 114.
			float h = hue;
			colorList.add(Integer.valueOf(hsvToColor(h, 1.0F, 0.5F)));
			colorList.add(Integer.valueOf(hsvToColor(h, 1.0F, 0.75F)));
		}
		// grey scale
		for (float v = 0.0F; v <= 1.0F; v += 0.1F) {
			// Saturation 0 makes the hue irrelevant; the value rises from 0 (black) in steps of
			// 0.1 accumulated in a float.
			colorList.add(Integer.valueOf(hsvToColor(0.0F, 0.0F, v)));
		}
		return colorList;
	}

	/**
	 * Wraps a bitmap in a new StickerView, adds it to the layer and the list, and makes it the
	 * active sticker. The listener keeps activeSticker, the layer's children and stickerViews in
	 * step as the user selects, deletes or raises the sticker.
	 */
	public final void createBitmapSticker(Bitmap stickerImage) {
		final StickerView stickerView = new StickerView(this);
		
		stickerView.setBitmap(stickerImage);
		stickerView.setOperationListener(new StickerView.OperationListener() {
			
			@Override
			public void onSelected(StickerView stickerView) {
				// Leaves edit mode on the previous sticker, so only the newly selected one shows
				// its editing state.
				FXActivity.this.activeSticker.setInEdit(false);
				FXActivity.this.activeSticker = stickerView;
				FXActivity.this.activeSticker.setInEdit(true);
			}

			@Override
			public void onDeleted(StickerView stickerView) {
				// Removed from both the list and the layer; activeSticker is left as it is.
				FXActivity.this.stickerViews.remove(stickerView);
				FXActivity.this.stickerLayer.removeView(stickerView);
			}

			@Override
			public void onMovedToFront(StickerView stickerView) {
				// Moves the sticker to the end of the list: in [A, B, C], raising A gives [B, C,
				// A], and a sticker that is already last is left in place. Only the list order
				// changes here.
				int currentIndex = FXActivity.this.stickerViews.indexOf(stickerView);
				if (currentIndex != FXActivity.this.stickerViews.size()-1) {
					FXActivity.this.stickerViews.add(FXActivity.this.stickerViews.remove(currentIndex));
				}
			}
		});
		// The sticker view spans the whole layer.
		stickerLayer.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		stickerViews.add(stickerView);
		// Selecting after adding puts the new sticker in edit mode and takes any earlier one out
		// of it.
		selectSticker(stickerView);
		
	}

	/**
	 * Same as createBitmapSticker, except that the image comes from a drawable resource id.
	 */
	public final void createResourceSticker(int stickerRes) {
		final StickerView stickerView = new StickerView(this);
		stickerView.setImageResource(stickerRes);
		stickerView.setOperationListener(new StickerView.OperationListener() {

			@Override
			public void onSelected(StickerView stickerView) {
				FXActivity.this.activeSticker.setInEdit(false);
				FXActivity.this.activeSticker = stickerView;
				FXActivity.this.activeSticker.setInEdit(true);
			}

			@Override
			public void onDeleted(StickerView stickerView) {
				stickerViews.remove(stickerView);
				stickerLayer.removeView(stickerView);
			}

			@Override
			public void onMovedToFront(StickerView stickerView) {
				int currentIndex = stickerViews.indexOf(stickerView);
				if (currentIndex != stickerViews.size()-1) {
					stickerViews.add(stickerViews.remove(currentIndex));
				}
			}
		});
		stickerLayer.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		stickerViews.add(stickerView);
		selectSticker(stickerView);

	}

	/**
	 * Recomputes the preview from the start bitmap on every call, so adjustments never stack on an
	 * earlier result; each enabled step takes the previous step's bitmap and returns a new one.
	 * The order is blur, contrast, brightness, saturation, strength, amount, then overlay, and
	 * reordering the steps can change the output.
	 */
	public void updatePreview() {
		
	
		// The shown steps draw into new bitmaps, so the chosen start bitmap itself is left as it
		// is.
		Bitmap current = this.hasWorkingCopy ? this.workingBitmap
				: this.baseBitmap;
		if (this.blurEnabled) {
			current = this.applyBlur(current, this.blurRadius);
		}
		if (this.contrastEnabled) {
			current = this.applyContrast(current, this.contrast);
		}
		if (this.brightnessEnabled) {
			current = applyBrightness(current, this.brightness);
		}
		if (this.saturationEnabled) {
			current = this.applySaturation(current, this.saturation);
		}
		
		if (this.strengthEnabled) {
			current = this.effectProcessor.applyStrength(current, this.effectStrength);
		}
		if (this.effectEnabled) {
			current = this.effectProcessor.applyAmount(current, this.effectAmount);
		}
		if (this.overlayEnabled) {
			// The overlay drawable is decoded again on each refresh, and overlayBitmap stretches
			// it to the current bitmap's size.
			Bitmap overlay = BitmapFactory.decodeResource(this.getResources(), thumbnailResIds[this.selectedThumbIndex], this.decodeOptions);
			current = this.overlayBitmap(current, overlay);
		}
		this.previewView.setImageBitmap(current);
	
	}

	/**
	 * Adds value to each of R, G and B through a colour matrix and leaves alpha untouched;
	 * channels clamp at 0 and 255, so value 40 turns (100, 200, 250) into (140, 240, 255). The
	 * result keeps the source's size and config.
	 */
	public static Bitmap applyBrightness(Bitmap src, float value) {
		ColorMatrix cmB = new ColorMatrix(new float[] { 1.0F, 0.0F, 0.0F, 0.0F,
				value, 0.0F, 1.0F, 0.0F, 0.0F, value, 0.0F, 0.0F, 1.0F, 0.0F,
				value, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
		Bitmap bitmapResult = Bitmap.createBitmap(src.getWidth(),src.getHeight(), src.getConfig());
		Canvas canvasResult = new Canvas(bitmapResult);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cmB));
		canvasResult.drawBitmap(src, 0.0F, 0.0F, paint);
		return bitmapResult;
	}
	
	/**
	 * Stretches top to bottom's size, ignoring its aspect ratio, and draws it over bottom with
	 * normal alpha blending into a new ARGB_8888 bitmap. With an identity matrix and no paint,
	 * both are drawn at the origin without further scaling.
	 */
	public Bitmap overlayBitmap(Bitmap bottom, Bitmap top) {
		Bitmap result = Bitmap.createBitmap(bottom.getWidth(),bottom.getHeight(), Bitmap.Config.ARGB_8888);
		// A filter value of false picks nearest-neighbour scaling.
		Bitmap overlay = Bitmap.createScaledBitmap(top,result.getWidth(),result.getHeight(), false);
		Canvas canvas = new Canvas(result);
		
		Paint paint = null;		
		Matrix matrix = new Matrix();
		canvas.drawBitmap(bottom, matrix, paint);
		canvas.drawBitmap(overlay, matrix, paint);
		return result;
	}

	/**
	 * Scales each RGB channel around mid-grey 127.5 with scale c = 1 + contrastF and offset (0.5 -
	 * 0.5c) * 255. For example, contrastF 1 gives c = 2 and offset -127.5, which maps 64 to 0.5,
	 * keeps 127.5 and maps 192 to 256.5, clamped to 255. contrastF 0 leaves pixels unchanged.
	 */
	public Bitmap applyContrast(Bitmap bmp, float contrastF) {
		contrastF = 1.0F + contrastF;
		float colorScale = contrastF;
		float translate = (-0.5F * contrastF + 0.5F) * 255.0F;
		ColorMatrix cm = new ColorMatrix(new float[] { colorScale, 0.0F, 0.0F,
				0.0F, translate, 0.0F, colorScale, 0.0F, 0.0F, translate, 0.0F,
				0.0F, colorScale, 0.0F, translate, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
		Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(),
				bmp.getHeight(), bmp.getConfig());
		Canvas canvasResult = new Canvas(bitmap);
		RectF r = new RectF();
		r.set(0.0F, 0.0F, (float) bmp.getWidth(), (float) bmp.getHeight());
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		// A null source rect with a full-size destination copies the whole bitmap at 1:1.
		canvasResult.drawBitmap(bmp, null, r, paint);
		return bitmap;
	}

	/**
	 * Fills the horizontal filter strip with 19 entries that all use the same thumbnail. A tapped
	 * position 0..18 calls the ImageEffects method with the same number, which is given the
	 * preview view itself; these taps set no flag, so updatePreview does not repeat them.
	 */
	public void setupFilterList() {
		this.filterList = (HorizontalListView) findViewById(ViewIds.filtersListView);
		ArrayList imgList = new ArrayList();
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
		imgList.add(Integer.valueOf(DrawableIds.filterThumb));
	
		this.filterList.setAdapter(new EffectIconAdapter(this, imgList));
		this.filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// Positions outside 0..18 match no branch and do nothing.
				if (position == 0) {
					ImageEffects.applyFilter0(previewView);
				}
				if (position == 1) {
					ImageEffects.applyFilter1(previewView);
				}
				if (position == 2) {
					ImageEffects.applyFilter2(previewView);
				}
				if (position == 3) {
					ImageEffects.applyFilter3(previewView);
				}
				if (position == 4) {
					ImageEffects.applyFilter4(previewView);
				}
				if (position == 5) {
					ImageEffects.applyFilter5(previewView);
				}
				if (position == 6) {
					ImageEffects.applyFilter6(previewView);
				}

				if (position == 7) {
					ImageEffects.applyFilter7(previewView);
				}

				if (position == 8) {
					ImageEffects.applyFilter8(previewView);
				}

				if (position == 9) {
					ImageEffects.applyFilter9(previewView);
				}
				if (position == 10) {
					ImageEffects.applyFilter10(previewView);
				}
				if (position == 11) {
					ImageEffects.applyFilter11(previewView);
				}
				if (position == 12) {
					ImageEffects.applyFilter12(previewView);
				}
				if (position == 13) {
					ImageEffects.applyFilter13(previewView);
				}
				if (position == 14) {
					ImageEffects.applyFilter14(previewView);
				}
				if (position == 15) {
					ImageEffects.applyFilter15(previewView);
				}
				if (position == 16) {
					ImageEffects.applyFilter16(previewView);
				}
				if (position == 17) {
					ImageEffects.applyFilter17(previewView);
				}
				if (position == 18) {
					ImageEffects.applyFilter18(previewView);
				}
			}
		});
	}

	/**
	 * Rebuilds the overlay strip. Each of the ten inflated items shows the decoded photo under an
	 * overlay drawable and is tagged with its index; a tap reads the tag back, sets overlayEnabled
	 * and refreshes the preview, so the chosen overlay stays applied to later previews.
	 */
	public final void setupThumbnails() {
		// Clearing first keeps a second call from adding the items twice.
		FXActivity.this.thumbnailContainer.removeAllViewsInLayout();

		for (int i = 0; i < FXActivity.thumbnailResIds.length; ++i) {
			View thumbView = FXActivity.this.getLayoutInflater().inflate(
					LayoutIds.duplicated_layout, (ViewGroup) null);
			thumbView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FXActivity.this.selectedThumbIndex = Integer
							.parseInt(view.getTag().toString());
					FXActivity.this.overlayEnabled = true;
					FXActivity.this.updatePreview();
				}
			});
			((ImageView) thumbView.findViewById(ViewIds.myarrowview)).setImageBitmap(this.decodedBitmap);
			((ImageView) thumbView.findViewById(ViewIds.maintaindisplayImage)).setImageResource(FXActivity.thumbnailResIds[i]);
			// The click handler parses this tag, so it must stay the array index into
			// thumbnailResIds.
			thumbView.setTag(Integer.valueOf(i));
			FXActivity.this.thumbnailContainer.addView(thumbView);
		}

	}

	/**
	 * Gaussian blur through RenderScript's intrinsic, which accepts radii in (0, 25]: a radius of
	 * 0 or less becomes 0.1, and 40 becomes 25. A RenderScript context is created and destroyed on
	 * each call, and the result is a new ARGB_8888 bitmap.
	 */
	public final Bitmap applyBlur(Bitmap src, float radius) {
		if (radius <= 0.0F) {
			radius = 0.1F;
		} else if (radius > 25.0F) {
			radius = 25.0F;
		}
		Bitmap bitmap = Bitmap
				.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

		RenderScript rs = RenderScript.create(this);
		Allocation input = Allocation.createFromBitmap(rs, src);
		Allocation output = Allocation.createFromBitmap(rs, bitmap);
		// U8_4 means four unsigned bytes per pixel, which matches ARGB_8888.
		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		script.setInput(input);
		script.setRadius(radius);
		script.forEach(output);
		// Copies the blurred allocation back into the bitmap that is returned.
		output.copyTo(bitmap);
		rs.destroy();
		
		return bitmap;
	}

	/**
	 * Builds a fresh text editor dialog on each call and wires its controls. The keyboard, font
	 * and colour buttons leave at most one of the keyboard, the font grid and the colour grid
	 * showing; the font and colour grids update both the input and a detached TextView, and the
	 * align button cycles the gravity. The done button first gets a TextStampClickListener wrapped
	 * around the dialog's sticker label, and the listener installed by that first tap renders the
	 * sticker.
	 */
	public void showTextDialog() {
		this.textDialog = new Dialog(this);
		this.textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.textDialog.setContentView(LayoutIds.adjustment_dialog);
		this.textDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		this.inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard opens together with the dialog.
		this.inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		// Never added to a layout; it only mirrors the chosen font, colour and gravity.
		final TextView previewText = new TextView(this);
		this.textInput = (EditText) this.textDialog.findViewById(ViewIds.et_text);
		this.textInput.requestFocus();
		FXActivity.this.fontPanel = (LinearLayout) FXActivity.this.textDialog.findViewById(
				ViewIds.ll_font_panel);
		// Both panels start hidden; the font and colour buttons reveal them.
		FXActivity.this.fontPanel.setVisibility(View.GONE);
		this.fontGrid = (GridView) FXActivity.this.textDialog.findViewById(ViewIds.gv_fonts);
		this.fontGrid.setAdapter(new FontAdapter(FXActivity.this, FXActivity.this.fontFileNames));
		this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int i,long l) {
				// Grid position i indexes fontFileNames directly, so the adapter must list the
				// fonts in the same order; the typeface stays in fontTypeface for
				// ApplyTextClickListener.
				fontTypeface = Typeface.createFromAsset(FXActivity.this.getAssets(), FXActivity.this.fontFileNames[i]);
				textInput.setTypeface(fontTypeface);
				previewText.setTypeface(fontTypeface);
			}
		});
		this.colorPanel = (LinearLayout) FXActivity.this.textDialog
				.findViewById(ViewIds.ll_color_panel);
		this.colorPanel.setVisibility(View.GONE);
		this.colorGrid = (GridView) FXActivity.this.textDialog.findViewById(ViewIds.gv_colors);
		// Built again on each dialog opening: 114 hued swatches followed by the greys.
		final ArrayList colors = FXActivity.buildColorPalette();
		ArrayAdapter colorAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1,colors) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The stock list item is reused as a swatch: its text is cleared, its background
				// set to the colour, and its size forced to a gridItemSize square.
				TextView textView = (TextView) super.getView(position,convertView, parent);
				textView.setBackgroundColor(((Integer) colors.get(position)).intValue());
				textView.setText("");
				textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) textView.getLayoutParams();
				layoutParams.width = FXActivity.gridItemSize;
				layoutParams.height = FXActivity.gridItemSize;
				textView.setLayoutParams(layoutParams);
				textView.requestLayout();
				return textView;
			}
		};
		this.colorGrid.setAdapter(colorAdapter);
		this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int i,long l) {
				// Reads the Integer back from the adapter, which holds the same palette list that
				// the swatches were drawn from.
				FXActivity.this.textColor = ((Integer) adapterView.getItemAtPosition(i)).intValue();
				FXActivity.this.textInput.setTextColor(FXActivity.this.textColor);
				previewText.setTextColor(FXActivity.this.textColor);
			}
		});
		this.keyboardButton = (ImageView) this.textDialog.findViewById(ViewIds.btn_keyboard);
		this.keyboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager) FXActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(FXActivity.this.textInput,
						InputMethodManager.SHOW_FORCED);
				FXActivity.this.fontPanel.setVisibility(View.GONE);
				FXActivity.this.colorPanel.setVisibility(View.GONE);
			}
		});
		this.fontButton = (ImageView) this.textDialog.findViewById(ViewIds.btn_font);
		this.fontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FXActivity.this.fontPanel.setVisibility(View.VISIBLE);
				FXActivity.this.colorPanel.setVisibility(View.GONE);
				InputMethodManager inputMethodManager = (InputMethodManager) FXActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						FXActivity.this.textInput.getWindowToken(),
						0);
			}
		});
		this.colorButton = (ImageView) this.textDialog.findViewById(ViewIds.btn_color);
		this.colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) FXActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						FXActivity.this.textInput.getWindowToken(),
						0);
				FXActivity.this.colorPanel.setVisibility(View.VISIBLE);
				FXActivity.this.fontPanel.setVisibility(View.GONE);
			}
		});
		this.alignButton = (ImageView) this.textDialog.findViewById(ViewIds.btn_alignment);
		// Cycles the text alignment: center -> right -> left -> center
		this.alignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// alignmentMode lives on the activity, so a reopened dialog resumes the cycle from
				// the last mode while its new input starts with whatever gravity the layout gives
				// it.
				if (alignmentMode == 0) {
					alignmentMode = 1;
					alignButton.setImageDrawable(FXActivity.this.getResources().getDrawable(DrawableIds.alignRightIcon));
					textInput.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.RIGHT);
					previewText.setGravity(Gravity.RIGHT);
				} else if (alignmentMode == 1) {
					alignButton.setImageDrawable(FXActivity.this.getResources().getDrawable(DrawableIds.alignLeftIcon));
					textInput.setGravity(Gravity.LEFT);
					previewText.setGravity(Gravity.LEFT);
					alignmentMode = 2;
				} else if (alignmentMode == 2) {
					alignmentMode = 0;
					alignButton.setImageDrawable(FXActivity.this.getResources().getDrawable(DrawableIds.alignCenterIcon));
					textInput.setGravity(Gravity.CENTER);
					previewText.setGravity(Gravity.CENTER);
				}
			}
		});
		this.confirmButton = (ImageView) this.textDialog.findViewById(ViewIds.btn_done);
		TextView textView = (TextView) this.textDialog.findViewById(ViewIds.stickerText);
		// Turns on the drawing cache that ApplyTextClickListener later reads to turn this label
		// into a bitmap.
		textView.setDrawingCacheEnabled(true);
		// The first tap on done only swaps in ApplyTextClickListener; the sticker is created on
		// the following tap.
		this.confirmButton.setOnClickListener(new TextStampClickListener(this, textView));
		this.textDialog.show();
		// The attributes are changed after show and start as a copy of the window's current ones,
		// so only the width and height differ.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = this.textDialog.getWindow();
		layoutParams.copyFrom(window.getAttributes());
		// Widens the shown dialog's window in both directions.
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
	}

	/**
	 * Appends twenty sticker drawable ids in grid order; the sticker dialog's position indexes
	 * this list, and a second call would list each id twice.
	 */
	public final void fillStickerResIds() {
		this.stickerResIds.add(DrawableIds.sticker1);
		this.stickerResIds.add(DrawableIds.sticker2);
		this.stickerResIds.add(DrawableIds.sticker3);
		this.stickerResIds.add(DrawableIds.sticker4);
		this.stickerResIds.add(DrawableIds.sticker5);
		this.stickerResIds.add(DrawableIds.sticker6);
		this.stickerResIds.add(DrawableIds.sticker7);
		this.stickerResIds.add(DrawableIds.sticker8);
		this.stickerResIds.add(DrawableIds.sticker9);
		this.stickerResIds.add(DrawableIds.sticker10);
		this.stickerResIds.add(DrawableIds.sticker11);
		this.stickerResIds.add(DrawableIds.sticker12);
		this.stickerResIds.add(DrawableIds.sticker13);
		this.stickerResIds.add(DrawableIds.sticker14);
		this.stickerResIds.add(DrawableIds.sticker15);
		this.stickerResIds.add(DrawableIds.sticker16);
		this.stickerResIds.add(DrawableIds.sticker17);
		this.stickerResIds.add(DrawableIds.sticker18);
		this.stickerResIds.add(DrawableIds.sticker19);
		this.stickerResIds.add(DrawableIds.sticker20);
	}

	/**
	 * Clears edit mode on the old active sticker, if there is one, before switching, so at most
	 * one sticker is in edit mode.
	 */
	public final void selectSticker(StickerView view) {
		if (this.activeSticker != null) {
			this.activeSticker.setInEdit(false);
		}
		this.activeSticker = view;
		this.activeSticker.setInEdit(true);
	}

	/**
	 * Reads imagePath and index from the intent, decodes the photo once and points the base,
	 * working, source and initial bitmaps at that same object. It then wires the tool buttons to
	 * onClick and each seek bar to its value field and flag. The order matters: stickerViews,
	 * decodedBitmap and the thumbnail container must exist before setupThumbnails runs or any
	 * sticker is added.
	 */
	public void initViews() {
		this.stickerViews = new ArrayList<>();
		this.previewView = (ImageView) this.findViewById(ViewIds.previewView);
		this.imagePath = this.getIntent().getStringExtra("imagePath");
		this.indexExtra = this.getIntent().getIntExtra("index", -1);

		// decodeFile returns null for a missing or unreadable file, and every bitmap field then
		// holds null.
		this.decodedBitmap = BitmapFactory.decodeFile(this.imagePath);
		this.baseBitmap = decodedBitmap;
		this.previewView.setImageBitmap(this.decodedBitmap);
		this.decodeOptions = new BitmapFactory.Options();
		// inPurgeable applies to the overlay decodes in updatePreview.
		this.decodeOptions.inPurgeable = true;
		this.initialBitmap = this.workingBitmap = this.sourceBitmap = this.baseBitmap;
		this.effectProcessor = new FilterProcessor();
		this.thumbnailContainer = (LinearLayout) this.findViewById(ViewIds.thumbnailContainer);
		this.findViewById(ViewIds.toolStrength).setOnClickListener(this);
		this.findViewById(ViewIds.toolStickerEdit).setOnClickListener(this);
		this.findViewById(ViewIds.toolBlurLayout).setOnClickListener(this);
		this.findViewById(ViewIds.toolEffects).setOnClickListener(this);
		this.findViewById(ViewIds.toolBW).setOnClickListener(this);
		this.findViewById(ViewIds.toolAdjust).setOnClickListener(this);
		this.findViewById(ViewIds.toolBlur).setOnClickListener(this);
		this.findViewById(ViewIds.toolStickers).setOnClickListener(this);
		this.findViewById(ViewIds.toolText).setOnClickListener(this);
		// BW starts selected, and it is also the fallback for selectedTool on the first switch.
		this.findViewById(ViewIds.toolBW).setSelected(true);
		this.findViewById(ViewIds.clearBtn).setOnClickListener(this);
		this.findViewById(ViewIds.saveBtn).setOnClickListener(this);
		this.stickerLayer = (FrameLayout) this.findViewById(ViewIds.stickerLayer);
		this.setupFilterList();
		this.setupThumbnails();
		this.fillStickerResIds();
		this.blurSeekBar = (SeekBar) this.findViewById(ViewIds.blurSeekBar);
		this.brightnessSeekBar = (SeekBar) this.findViewById(ViewIds.brightnessSeekBar);
		this.contrastSeekBar = (SeekBar) this.findViewById(ViewIds.contrastSeekBar);
		this.saturationSeekBar = (SeekBar) this.findViewById(ViewIds.saturationSeekBar);
		this.opacitySeekBar = (SeekBar) this.findViewById(ViewIds.opacitySeekBar);
		this.effectSeekBar = (SeekBar) this.findViewById(ViewIds.effectStrengthSeekBar);
		this.blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				FXActivity.this.blurEnabled = true;
				// The raw position becomes the radius, which applyBlur clamps into 0.1..25.
				FXActivity.this.blurRadius = (float) seekBar.getProgress();
				FXActivity.this.updatePreview();
			}
		});
		this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// The position is used unchanged as the channel offset; for example, 30 adds 30 to
				// each channel.
				FXActivity.this.brightness = progress;
				FXActivity.this.brightnessEnabled = true;
				FXActivity.this.updatePreview();
			}
		});
		this.contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Halved, so position 2 gives contrast 1, which is a channel scale of 2 in
				// applyContrast.
				FXActivity.this.contrast = (float) progress / 2.0F;
				FXActivity.this.contrastEnabled = true;
				FXActivity.this.updatePreview();
			}
		});
		this.saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Quartered before ColorMatrix.setSaturation, where 0 is grey and 1 is unchanged;
				// position 4 gives 1 and position 8 gives 2.
				FXActivity.this.saturation = (float) progress / 4.0F;
				FXActivity.this.saturationEnabled = true;
				FXActivity.this.updatePreview();
			}
		});
		// The strength effect is expensive, so the preview is refreshed only when the user releases the bar
		this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				FXActivity.this.updatePreview();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Once the bar has moved, strengthEnabled stays true for the rest of the session.
				FXActivity.this.effectStrength = progress;
				FXActivity.this.strengthEnabled = true;
			}
		});
		this.effectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// The position is passed to the processor unchanged, as a float.
				FXActivity.this.effectAmount = (float) progress;
				FXActivity.this.effectEnabled = true;
				FXActivity.this.updatePreview();
			}
		});
	}

	/**
	 * Opens a translucent grid of stickerResIds. A tap adds that drawable as a sticker through
	 * createResourceSticker and closes the dialog, while the close button or a touch outside
	 * dismisses it without adding one.
	 */
	public void showStickerDialog() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(windowFeature);
		dialog.setContentView(LayoutIds.sticker_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);
		((ImageView) dialog.findViewById(ViewIds.closeBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		this.stickerGridAdapter = new EffectIconAdapter(getApplicationContext(), this.stickerResIds);
		GridView stickerGrid = (GridView) dialog.findViewById(ViewIds.sticardvPager);
		stickerGrid.setAdapter(this.stickerGridAdapter);
		stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View itemView, int position,long id) {
				FXActivity.this.createResourceSticker((Integer) FXActivity.this.stickerResIds.get(position));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Draws src through a saturation colour matrix into a new ARGB_8888 bitmap of the same size:
	 * saturation 0 gives greys, 1 leaves colours unchanged, and values above 1 strengthen them.
	 */
	public final Bitmap applySaturation(Bitmap src, float saturation) {
		Bitmap resultBmp = Bitmap.createBitmap(src.getWidth(),src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvasResult = new Canvas(resultBmp);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(saturation);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(filter);
		canvasResult.drawBitmap(src, 0.0F, 0.0F, paint);
		return resultBmp;
	}

	// Returns the smallest sub-bitmap holding all non-transparent pixels, or null if there are none
	public Bitmap cropTransparentEdges(Bitmap src) {
		// The bounds start inverted, with min at the size and max at -1, so the first opaque pixel
		// sets all four; if none is found they stay inverted and the check below returns null.
		int minX = src.getWidth();
		int minY = src.getHeight();
		int maxX = -1;
		int maxY = -1;

		for (int y = 0; y < src.getHeight(); ++y) {
			for (int x = 0; x < src.getWidth(); ++x) {
				// Alpha is the top byte of the ARGB int, and any alpha above 0 counts as content;
				// every pixel is read through getPixel.
				int alpha = (src.getPixel(x, y) >> 24) & 255;
				if (alpha > 0) {
					if (x < minX) {
						minX = x;
					}
					if (x > maxX) {
						maxX = x;
					}
					if (y < minY) {
						minY = y;
					}
					if (y > maxY) {
						maxY = y;
					}
				}
			}
		}
		if (maxX < minX || maxY < minY) {
			return null;
		} else {
			// Both ends are inclusive, hence the +1: content found at x 3 and x 7 gives a width of
			// 5.
			return Bitmap.createBitmap(src, minX, minY, maxX - minX + 1,maxY - minY + 1);
		}
	}

	@Override
	public void onBackPressed() {
		
		saveRequested = false;
		Intent intent = new Intent();
		intent.putExtra("isSave",saveRequested);
		setResult(2, intent); 
		new AlertDialog.Builder(this)
			.setMessage("Do you want to exit without saving image?")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
				finish();
	        }
	    })
		.setNegativeButton(android.R.string.no, null)
		.show();
		
	}

	/**
	 * Routes every tool strip, clear and save tap by view id. Clear and save finish the activity
	 * with result code 2. Each panel tool leaves sticker edit mode, marks the tapped button
	 * selected and the previous one unselected, shows exactly one of the eight bottom panels and
	 * remembers the tapped button. The stickers and text tools open dialogs instead.
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId() == ViewIds.clearBtn) {
			if (activeSticker != null) {
				this.activeSticker.setInEdit(false);
			}
			saveRequested = false;
			Intent intent = new Intent();
			intent.putExtra("isSave",saveRequested);
			setResult(2, intent);
			finish();
			
			return;
		} 
		
		else if (v.getId() == ViewIds.saveBtn) {
			// Done before the drawing cache is read, so the captured layer shows the stickers
			// outside edit mode.
			if (this.activeSticker != null) {
				this.activeSticker.setInEdit(false);
			}
			saveRequested = true;
			final FrameLayout imageLayout = stickerLayer;
			
			imageLayout.invalidate();
			// With the drawing cache enabled, getDrawingCache builds the bitmap from what the
			// sticker layer currently draws; only that layer is captured.
			imageLayout.setDrawingCacheEnabled(true);
			Bitmap b = imageLayout.getDrawingCache();
			if (!AppStorage.directory.exists()) {
				AppStorage.directory.mkdir();
			}
		
			// A millisecond timestamp keeps names distinct between saves.
			String imagePath = "Image_" + System.currentTimeMillis() + ".jpg";
			File f = new File(AppStorage.directory, imagePath);
			f.renameTo(f);
			final String imagePathString = AppStorage.directory + "/" + imagePath;
			OutputStream imageOutputStream;
			try {
				imageOutputStream = new FileOutputStream(f);
				// JPEG at quality 100; JPEG has no alpha channel, so transparent areas of the
				// layer lose their transparency.
				b.compress(Bitmap.CompressFormat.JPEG, 100, imageOutputStream);
				imageOutputStream.flush();
				imageOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				// The result then reports no save, so the caller keeps its old picture.
				saveRequested = false;
			}
		
		
			// The path is sent even when the write failed; isSave says whether a file was written.
			Intent intent = new Intent();
			intent.putExtra("index", indexExtra);
			intent.putExtra("isSave",saveRequested);
			intent.putExtra("path", imagePathString);
			setResult(2, intent);
			finish();
			return;
			
		}
		
		else if (v.getId() == ViewIds.toolBW) {
			if (this.activeSticker != null) {
				this.activeSticker.setInEdit(false);
			}
			v.setSelected(true);
			// The first time, the previous tool falls back to the BW button, which initViews marks
			// selected.
			View selected = this.selectedTool;
			if (selected == null) {
				selected = this.findViewById(ViewIds.toolBW);
			}

			selected.setSelected(false);
			this.findViewById(ViewIds.adjustBrightnessContrastSaturationLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.adjustMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.filtersListView).setVisibility(View.VISIBLE);
			this.findViewById(ViewIds.stickerEditLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.blurLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.effectMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.creditsLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.strengthLayout).setVisibility(View.GONE);
			this.selectedTool = v;
		} else if (v.getId() == ViewIds.toolAdjust) {
			if (this.activeSticker != null) {
				this.activeSticker.setInEdit(false);
			}
			v.setSelected(true);
			View selected = this.selectedTool;
			if (selected == null) {
				selected = this.findViewById(ViewIds.toolBW);
			}
			selected.setSelected(false);
			this.findViewById(ViewIds.adjustBrightnessContrastSaturationLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.adjustMenuLayout).setVisibility(View.VISIBLE);
			this.findViewById(ViewIds.filtersListView).setVisibility(View.GONE);
			this.findViewById(ViewIds.stickerEditLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.blurLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.effectMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.creditsLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.strengthLayout).setVisibility(View.GONE);
			this.selectedTool = v;
		} else if (v.getId() == ViewIds.toolEffects) {
			if (this.activeSticker != null) {
				this.activeSticker.setInEdit(false);
			}

			v.setSelected(true);
			View selected = this.selectedTool;
			if (selected == null) {
				selected = this.findViewById(ViewIds.toolBW);
			}
			selected.setSelected(false);
			this.findViewById(ViewIds.adjustBrightnessContrastSaturationLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.adjustMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.filtersListView).setVisibility(View.GONE);
			this.findViewById(ViewIds.filtersListView).setVisibility(View.GONE);
			this.findViewById(ViewIds.stickerEditLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.blurLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.effectMenuLayout).setVisibility(View.VISIBLE);
			this.findViewById(ViewIds.creditsLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.strengthLayout).setVisibility(View.GONE);
			this.selectedTool = v;
		} else if (v.getId() == ViewIds.toolStrength) {
			if (this.activeSticker != null) {
				this.activeSticker.setInEdit(false);
			}

			v.setSelected(true);
			View selected = this.selectedTool;
			if (selected == null) {
				selected = this.findViewById(ViewIds.toolBW);
			}

			selected.setSelected(false);
			this.findViewById(ViewIds.adjustBrightnessContrastSaturationLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.adjustMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.filtersListView).setVisibility(View.GONE);
			this.findViewById(ViewIds.stickerEditLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.blurLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.effectMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.creditsLayout).setVisibility(View.VISIBLE);
			this.findViewById(ViewIds.strengthLayout).setVisibility(View.GONE);
			this.selectedTool = v;
		} else if (v.getId() == ViewIds.toolStickers) {
			// Opens the picker without changing the selected tool or the visible panel.
			showStickerDialog();
		} else if (v.getId() == ViewIds.toolBlur) {
			if (this.activeSticker != null) {
				this.activeSticker.setInEdit(false);
			}
			v.setSelected(true);
			View selected = this.selectedTool;
			if (selected == null) {
				selected = this.findViewById(ViewIds.toolBW);
			}
			selected.setSelected(false);
			this.findViewById(ViewIds.adjustBrightnessContrastSaturationLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.adjustMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.filtersListView).setVisibility(View.GONE);
			this.findViewById(ViewIds.stickerEditLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.blurLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.effectMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.creditsLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.strengthLayout).setVisibility(View.VISIBLE);
			this.selectedTool = v;
		} else if (v.getId() == ViewIds.toolText) {
			if (this.activeSticker != null) {
				this.activeSticker.setInEdit(false);
			}
			// Opens the text dialog; the tool selection and the panels stay as they are.
			this.showTextDialog();
		} else if (v.getId() == ViewIds.toolStickerEdit) {
			if (this.activeSticker != null) {
				this.activeSticker.setInEdit(false);
			}
			v.setSelected(true);
			View selected = this.selectedTool;
			if (selected == null) {
				selected = this.findViewById(ViewIds.toolBW);
			}
			selected.setSelected(false);
			this.findViewById(ViewIds.adjustBrightnessContrastSaturationLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.adjustMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.filtersListView).setVisibility(View.GONE);
			this.findViewById(ViewIds.stickerEditLayout).setVisibility(View.VISIBLE);
			this.findViewById(ViewIds.blurLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.effectMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.creditsLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.strengthLayout).setVisibility(View.GONE);
			this.selectedTool = v;
		} else if (v.getId() == ViewIds.toolBlurLayout) {
			if (this.activeSticker != null) {
				this.activeSticker.setInEdit(false);
			}
			v.setSelected(true);
			View selected = this.selectedTool;
			if (selected == null) {
				selected = this.findViewById(ViewIds.toolBW);
			}
			selected.setSelected(false);
			this.findViewById(ViewIds.adjustBrightnessContrastSaturationLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.adjustMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.filtersListView).setVisibility(View.GONE);
			this.findViewById(ViewIds.stickerEditLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.blurLayout).setVisibility(View.VISIBLE);
			this.findViewById(ViewIds.effectMenuLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.creditsLayout).setVisibility(View.GONE);
			this.findViewById(ViewIds.strengthLayout).setVisibility(View.GONE);
			this.selectedTool = v;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up every view by id in it.
		this.setContentView(LayoutIds.activity_fx);
		initViews();
		
	}

}
