/*
 * Opens FXActivity on a small one-colour PNG and checks, by reading real pixels, what its filters,
 * adjustment bars, overlays, stickers and save produce. Native graphics mode makes bitmap drawing
 * and getPixel return real values, so the asserts can compare colours within small tolerances.
 * Helpers write the photo, start the activity with its extras, read the preview's centre pixel,
 * and send touch events. Tests then check the activity's result (code, "isSave", "index", "path")
 * and the written file.
 */
package com.alpha.nameonphoto.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FXActivityTest {

    /**
     * Writes a 60 by 40 bitmap of one colour as a PNG in the cache folder, named after the colour
     * value, and returns its path.
     */
    static String photo(int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * The activity reads the "imagePath" and "index" extras; index comes back unchanged in the
     * save result.
     */
    private FXActivity open(int color, int index) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FXActivity.class)
                .putExtra("imagePath", photo(color)).putExtra("index", index);
        return Robolectric.buildActivity(FXActivity.class, intent).setup().get();
    }

    /**
     * Reads the centre pixel of the bitmap shown in the preview, the point the vignette leaves
     * undarkened.
     */
    private static int shown(FXActivity a) {
        Bitmap b = ((BitmapDrawable) a.previewView.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Compares each channel within the given tolerance; alpha is not checked.
     */
    private static void assertRgb(int r, int g, int b, int pixel, int tolerance) {
        assertEquals(r, Color.red(pixel), tolerance);
        assertEquals(g, Color.green(pixel), tolerance);
        assertEquals(b, Color.blue(pixel), tolerance);
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The return value says whether the view handled the event; the event is recycled after
     * dispatch.
     */
    static boolean touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = v.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    /**
     * A down, one move and an up; a zero offset acts as a tap at (x, y).
     */
    static void drag(View v, float x, float y, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /**
     * A fixed screen size and density keep the preview's size stable between runs, and the saved
     * file is compared against that size.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void filterAdjustmentStickerAndSave() throws Exception {
        FXActivity a = open(Color.rgb(100, 80, 60), 3);
        ViewGroup filters = (ViewGroup) ((ViewGroup) a.findViewById(ViewIds.filtersListView)).getChildAt(0);
        // The filter list's row holds 19 thumbnails; item 1 sets a colour filter on the preview
        // view itself.
        assertEquals(19, filters.getChildCount());
        filters.getChildAt(1).performClick();
        assertNotNull(a.previewView.getColorFilter());
        a.findViewById(ViewIds.toolAdjust).performClick();
        ((SeekBar) a.findViewById(ViewIds.brightnessSeekBar)).setProgress(40);
        // Brightness 40 adds 40 to each channel, turning 100, 80, 60 into 140, 120, 100; the
        // centre stays in colour because the filter is on the view, not in its bitmap.
        assertRgb(140, 120, 100, shown(a), 1);

        // Idling lets the preview be laid out so its width and height are final before they are
        // recorded.
        idle();
        String shownSize = a.previewView.getWidth() + "x" + a.previewView.getHeight();
        a.findViewById(ViewIds.toolStickers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((GridView) dialog.findViewById(ViewIds.sticardvPager)).performItemClick(null, 0, 0);
        // Picking sticker 0 closes the dialog and adds one child to the sticker layer, which
        // already held one other child.
        assertFalse(dialog.isShowing());
        assertEquals(2, a.stickerLayer.getChildCount());
        idle();

        a.findViewById(ViewIds.saveBtn).performClick();
        assertTrue(a.isFinishing());
        // Result code 2 carries "isSave" true, the intent's index 3 echoed back, and the file's
        // path.
        assertEquals(2, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertTrue(result.getBooleanExtra("isSave", false));
        assertEquals(3, result.getIntExtra("index", -1));
        File saved = new File(result.getStringExtra("path"));
        // The file goes straight into AppStorage.directory.
        assertEquals(com.AppStorage.directory, saved.getParentFile());
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        // The sticker takes no room of its own: the file has the size of the photo as shown.
        assertEquals(shownSize, written.getWidth() + "x" + written.getHeight());
        // The grey filter is in the file: the brightened colour as its luminance.
        assertRgb(123, 123, 123, written.getPixel(2, 2), 4);
    }

    @Test
    public void stepsStartFromTheOriginalInUpdatePreviewOrder() throws Exception {
        // Each step below starts again from the original photo of grey 100.
        FXActivity a = open(Color.rgb(100, 100, 100), 0);
        ((SeekBar) a.findViewById(ViewIds.brightnessSeekBar)).setProgress(50);
        ((SeekBar) a.findViewById(ViewIds.brightnessSeekBar)).setProgress(20);
        // Brightness 50 then 20 gives 120, not 170: each change rebuilds from the original, so
        // only the last value counts.
        assertRgb(120, 120, 120, shown(a), 0);
        // Contrast 1.5 runs before brightness: 1.5 * 100 - 63.75 + 20.
        ((SeekBar) a.findViewById(ViewIds.contrastSeekBar)).setProgress(1);
        assertRgb(106, 106, 106, shown(a), 1);
        // The strength (vignette) bar applies on release only: it darkens the corners, not the centre.
        SeekBar strength = a.findViewById(ViewIds.opacitySeekBar);
        // Moving the strength bar alone leaves the same drawable in the preview; only
        // onStopTrackingTouch, called by hand here, rebuilds it.
        Drawable before = a.previewView.getDrawable();
        strength.setProgress(100);
        assertSame(before, a.previewView.getDrawable());
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        assertRgb(106, 106, 106, shown(a), 1);
        // At the corner the red channel falls below 30 while the centre keeps 106.
        assertTrue(Color.red(((BitmapDrawable) a.previewView.getDrawable()).getBitmap().getPixel(0, 0)) < 30);
        // The overlay (overlay1: 229,45,69 at alpha 110) goes over the adjusted picture, last.
        ViewGroup thumbs = a.findViewById(ViewIds.thumbnailContainer);
        // Ten overlay thumbnails; the first is blended over the adjusted picture.
        assertEquals(10, thumbs.getChildCount());
        thumbs.getChildAt(0).performClick();
        float al = 110 / 255f;
        // With alpha 110/255, about 0.431, over grey 106: red is 229 * 0.431 + 106 * 0.569, about
        // 159; green about 80; blue about 90; each within 2.
        assertRgb(Math.round(229 * al + 106 * (1 - al)), Math.round(45 * al + 106 * (1 - al)),
                Math.round(69 * al + 106 * (1 - al)), shown(a), 2);
    }

    @Test
    public void cropTransparentEdgesKeepsEveryVisiblePixel() {
        // Built with new and no lifecycle, so cropTransparentEdges must not need any of the
        // activity's views.
        FXActivity a = new FXActivity();
        Bitmap b = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap has nothing to keep and gives null.
        assertNull(a.cropTransparentEdges(b));
        // i % 50 steps across 50 columns and i / 50 down 20 rows, filling x 10 to 59 and y 5 to
        // 24: a 50 by 20 block whose top-left pixel lands at the crop's (0, 0).
        for (int i = 0; i < 1000; i++) b.setPixel(10 + i % 50, 5 + i / 50, Color.RED);
        Bitmap cropped = a.cropTransparentEdges(b);
        assertEquals(Color.RED, cropped.getPixel(0, 0));
        assertEquals("50x20", cropped.getWidth() + "x" + cropped.getHeight());
        // A single pixel with alpha 1 at (99, 49) counts as visible, widening the box to x 10 to
        // 99 and y 5 to 49, which is 90 by 45.
        b.setPixel(99, 49, Color.argb(1, 0, 0, 0));
        cropped = a.cropTransparentEdges(b);
        assertEquals("90x45", cropped.getWidth() + "x" + cropped.getHeight());
    }

    @Test
    public void saveKeepsEarlierPicturesAndReportsAFailedWrite() throws Exception {
        // Puts two thousand empty files, Image_2 to Image_2001, into the save folder beforehand.
        for (int i = 2; i <= 2001; i++) {
            assertTrue(new File(com.AppStorage.directory, "Image_" + i + ".jpg").createNewFile());
        }
        FXActivity a = open(Color.WHITE, 0);
        idle();
        a.findViewById(ViewIds.saveBtn).performClick();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isSave", false));
        // All 2000 are still there and still empty afterwards, so the new picture went to a name
        // none of them used and overwrote nothing.
        assertEquals(2000, com.AppStorage.directory.listFiles(f -> f.length() == 0).length);

        com.AppStorage.deleteFile(com.AppStorage.directory);
        // A plain file in place of the folder makes the write fail; the activity still finishes,
        // with "isSave" false.
        assertTrue(com.AppStorage.directory.createNewFile());
        FXActivity b = open(Color.WHITE, 0);
        idle();
        b.findViewById(ViewIds.saveBtn).performClick();
        assertTrue(b.isFinishing());
        assertFalse(shadowOf(b).getResultIntent().getBooleanExtra("isSave", true));
    }

    @Test
    public void clearAndBackReturnNoSave() throws Exception {
        FXActivity a = open(Color.WHITE, 1);
        // Presses back twice, answering the negative button first and then the positive.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(a.isFinishing());
            a.onBackPressed();
            // A result with "isSave" false is already set when back is pressed, before either
            // button.
            assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("isSave", true));
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
            idle();
        }
        // Only the positive answer finished the screen, with result code 2; the negative left it
        // open, as the check at the start of the second pass shows.
        assertTrue(a.isFinishing());
        assertEquals(2, shadowOf(a).getResultCode());

        FXActivity b = open(Color.WHITE, 1);
        // Clear finishes at once, with code 2 and no save, without asking first.
        b.findViewById(ViewIds.clearBtn).performClick();
        assertTrue(b.isFinishing());
        assertEquals(2, shadowOf(b).getResultCode());
        assertFalse(shadowOf(b).getResultIntent().getBooleanExtra("isSave", true));
    }

    @Test
    public void stickerTouchesAndTextSticker() throws Exception {
        FXActivity a = open(Color.WHITE, 0);
        a.createResourceSticker(com.DrawableIds.sticker1);
        a.createResourceSticker(com.DrawableIds.sticker2);
        idle();
        ViewGroup layer = a.stickerLayer;
        // Index 0 of the layer is another child, so the two stickers sit at 1 and 2, the second on
        // top.
        View first = layer.getChildAt(1), second = layer.getChildAt(2);
        float cx = layer.getWidth() / 2f, cy = layer.getHeight() / 2f, x = cx + 80;
        // Drag the top sticker 80 px right, then touch the one it uncovered: it comes to the front.
        drag(layer, cx, cy, 80, 0);
        assertSame(second, a.activeSticker);
        // A touch with no movement at the centre now hits the first sticker, which is no longer
        // covered; touching makes it active, moves it to the end of stickerViews and to the top of
        // the layer.
        drag(layer, cx, cy, 0, 0);
        assertSame(first, a.activeSticker);
        assertSame(first, a.stickerViews.get(1));
        assertSame(first, layer.getChildAt(2));
        // Its delete handle sits on its top-left corner (48 px sticker centred).
        touch(layer, MotionEvent.ACTION_DOWN, cx - 24, cy - 24);
        assertEquals(1, a.stickerViews.size());
        assertEquals(2, layer.getChildCount());
        // The bottom-right handle of the one left scales it around its centre: twice the size.
        assertFalse(touch(layer, MotionEvent.ACTION_DOWN, x + 40, cy));
        drag(layer, x, cy, 0, 0);
        // After selecting it, dragging its bottom-right handle from (x + 24, cy + 24) by 24 each
        // way doubles its distance from the centre, so the sticker grows to 96 px with its right
        // edge at x + 48, and x + 40 is now handled.
        drag(layer, x + 24, cy + 24, 24, 24);
        assertTrue(touch(layer, MotionEvent.ACTION_DOWN, x + 40, cy));

        a.findViewById(ViewIds.toolText).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View done = dialog.findViewById(ViewIds.btn_done);
        // This first done comes before any text is typed; stickerViews ends at 2, one left after
        // the delete plus the text sticker, so that press added nothing.
        done.performClick();
        a.textInput.setText("Hello");
        done.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, a.stickerViews.size());
        assertTrue(com.AdHelper.sharedBitmap.getWidth() < a.stickerLayer.getWidth());
    }
}
