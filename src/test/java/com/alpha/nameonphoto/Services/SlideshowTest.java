/*
 * Drives the slideshow screens under Robolectric with native graphics, so real bitmaps are drawn,
 * decoded and sampled. Each test resets the static state on MyApplication and makes three
 * solid-colour PNGs. It moves between screens by taking the intent each one starts and building
 * the next screen from it. Frame rendering runs ImageCreatorService's work on the test thread;
 * frames are then read back from MyApplication.videoImages by index and checked by colour.
 * Main-looper work only runs when the test idles or advances the clock, so each action is followed
 * by idle() or tick().
 */
package com.alpha.nameonphoto.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.AppStorage;
import com.ImageItem;
import com.ProgressDisplay;
import com.ViewIds;
import com.alpha.nameonphoto.Activity.ImageSelectionActivity;
import com.alpha.nameonphoto.Activity.PreviewActivity;
import com.alpha.nameonphoto.Activity.SwapActivity;
import com.alpha.nameonphoto.R;
import com.alpha.nameonphoto.Utils.MyApplication;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pick images, arrange them, render the frames, play the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {
    /** The device's images as the MediaStore lists them. */
    public static class Media extends ContentProvider {
        /**
         * Rows the query returns, in list order. The list is static because Robolectric creates
         * the provider itself, so the test fills the list before registering the provider and
         * setUp empties it.
         */
        static final List<String> paths = new ArrayList<>();
        public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort order, and always answers a single DATA column
         * with one row per path.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) c.addRow(new Object[]{path});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private MyApplication app;
    private String red, green, blue;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a test in the same process. minChangedPosition starts at MAX_VALUE
        // so that any real position a move touches is lower.
        app = MyApplication.getInstance();
        MyApplication.videoImages.clear();
        MyApplication.needRestart = false;
        MyApplication.isOrderChanged = false;
        MyApplication.minChangedPosition = Integer.MAX_VALUE;
        // Small frames keep native drawing quick; the app renders 480 x 480.
        MyApplication.videoWidth = 120;
        MyApplication.videoHeight = 120;
        // Runs each AsyncTask's work at once on the calling thread, so tasks the screens start are
        // done before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the music path with the MediaPlayer shadow as a 3000 ms track with no
        // preparation delay; the shadow rejects a data source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(AppStorage.musicDir, "instrument.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        red = image(Color.RED);
        green = image(Color.GREEN);
        blue = image(Color.BLUE);
        Media.paths.clear();
    }

    @After
    public void tearDown() {
        // Drops Glide's process-wide instance so the next test starts with a fresh one.
        Glide.tearDown();
        MyApplication.videoWidth = 480;
        MyApplication.videoHeight = 480;
    }

    /**
     * The hex name keeps the three colours in separate files. The 200-pixel width tells a source
     * image apart from a 120-wide rendered frame.
     */
    private String image(int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        File f = new File(app.getCacheDir(), Integer.toHexString(colour) + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the clock in separate steps rather than one jump, so work that reposts itself with
     * a delay runs at each step.
     */
    private static void tick(long ms, int times) {
        for (int i = 0; i < times; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Consumes the next queued service start and checks that it targets ImageCreatorService with
     * the expected theme. It then runs that intent's work directly, so every frame exists when it
     * returns.
     */
    private void render(String theme) {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), i.getComponent().getClassName());
        assertEquals(theme, i.getStringExtra("selected_theme"));
        Robolectric.buildService(ImageCreatorService.class, i).create().get().onHandleIntent(i);
    }

    /** Middle-row pixel of frame n at x = part of the width. */
    private static int pixel(int n, float part) throws Exception {
        try (FileInputStream in = new FileInputStream(MyApplication.videoImages.get(n))) {
            Bitmap frame = BitmapFactory.decodeStream(in);
            assertEquals(120, frame.getWidth());
            assertEquals(120, frame.getHeight());
            // part 0.2 reads x = 24 and 0.8 reads x = 96. The size checks fail if a frame was
            // rendered at the app's 480 size.
            return frame.getPixel((int) (part * 120), 60);
        }
    }

    private static void assertColour(int expected, int actual) {
        // Compares blue (shift 0), green (8) and red (16), each within 40, and skips alpha. For
        // 0x800080, red and blue must lie in 88..168 and green in 0..40.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 255, (actual >> shift) & 255, 40);
        }
    }

    private static void tapRow(RecyclerView rv, int position) {
        // The row must already be laid out, or findViewHolderForAdapterPosition gives null and the
        // click throws.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void drag(SwapActivity swap, int from, int to) {
        RecyclerView rv = swap.recyclerView;
        // Calls the callback as ItemTouchHelper would: one move from the start row to the target
        // row, then the idle state that ends a drag.
        swap.touchCallback.onMoved(rv, rv.findViewHolderForAdapterPosition(from), from, rv.findViewHolderForAdapterPosition(to), to, 0, 0);
        swap.touchCallback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        idle();
    }

    private List<String> selection() {
        List<String> paths = new ArrayList<>();
        for (ImageItem item : app.getSelectedImages()) paths.add(item.getImagePath());
        return paths;
    }

    private PreviewActivity preview(String... paths) {
        for (String p : paths) app.getSelectedImages().add(new ImageItem(p));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        idle();
        return preview;
    }

    @Test
    public void picksArrangesRendersAndPlays() throws Exception {
        Media.paths.add(red);
        Media.paths.add(green);
        Media.paths.add(blue);
        // Registers Media under the MediaStore authority, so the picker's image query reaches it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ImageSelectionActivity pick = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();
        idle();
        RecyclerView grid = pick.findViewById(R.id.imageGrid);
        // Tapping the same row twice selects it and then deselects it.
        tapRow(grid, 1);
        tapRow(grid, 1);
        assertTrue(selection().isEmpty());
        // The selection keeps tap order, not grid order: rows 2, 0, 1 give blue, red, green.
        tapRow(grid, 2);
        tapRow(grid, 0);
        tapRow(grid, 1);
        assertEquals(List.of(blue, red, green), selection());
        pick.findViewById(R.id.selectionDone).performClick();

        Intent next = shadowOf(pick).getNextStartedActivity();
        SwapActivity swap = Robolectric.buildActivity(SwapActivity.class, next).setup().get();
        idle();
        // Moving row 0 onto row 1 swaps the first two images; 0 is the lowest position the move
        // touched.
        drag(swap, 0, 1);
        assertEquals(List.of(red, blue, green), selection());
        assertTrue(MyApplication.isOrderChanged);
        assertEquals(0, MyApplication.minChangedPosition);
        swap.findViewById(ViewIds.iv_done).performClick();

        next = shadowOf(swap).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        // Three images make two neighbouring pairs of 30 frames, hence 60 files.
        render("Fade");
        assertEquals(60, MyApplication.videoImages.size());
        for (String f : MyApplication.videoImages) assertTrue(f, new File(f).isFile());

        // The music copy starts the play; each 100 ms tick shows the next frame.
        idle();
        tick(100, 4);
        assertEquals(2, preview.timelineSeekBar.getProgress());
        // Frames reach the image view asynchronously, so the loop idles and polls for up to 10 s
        // of wall time. It waits for a 120-wide bitmap, which is a frame rather than a source
        // image; the first frame holds red.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            Drawable d = preview.previewImage.getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 120) {
                assertColour(Color.RED, ((BitmapDrawable) d).getBitmap().getPixel(60, 60));
                break;
            }
            if (System.currentTimeMillis() > end) fail("no frame shown");
            Thread.sleep(10);
        }
    }

    @Test
    public void rendersThirtyFramesPerPairAsTheThemesTransition() throws Exception {
        // With red, blue, green, the first pair runs red into blue and the second blue into green.
        for (String p : new String[]{red, blue, green}) app.getSelectedImages().add(new ImageItem(p));
        List<Float> progress = new ArrayList<>();
        app.setProgressListener(new ProgressDisplay() {
            public void onCreateProgress(float p) { }
            public void onPrepareProgress(float p) { progress.add(p); }
            public void onVideoReady(String path) { }
        });
        Intent fade = new Intent().putExtra("selected_theme", "Fade");
        ImageCreatorService service = Robolectric.buildService(ImageCreatorService.class, fade).create().get();
        service.onHandleIntent(fade);
        assertEquals(60, MyApplication.videoImages.size());
        assertTrue(ImageCreatorService.isImageComplete);
        assertEquals(60, progress.size());
        assertEquals(100f, progress.get(59), 0.01f);
        // Each pair holds its first image, then passes to the second.
        assertColour(Color.RED, pixel(9, 0.5f));
        // Frame 19 is mid-blend, so red and blue mix to about 0x800080. Frame 30 starts the second
        // pair on blue.
        assertColour(0x800080, pixel(19, 0.5f));
        assertColour(Color.BLUE, pixel(29, 0.5f));
        assertColour(Color.BLUE, pixel(30, 0.5f));
        assertColour(Color.GREEN, pixel(59, 0.5f));

        // The checks read frames by index from the start of the list, so the list is emptied
        // before each new run on the same service.
        MyApplication.videoImages.clear();
        Intent slide = new Intent().putExtra("selected_theme", "Slide");
        service.onHandleIntent(slide);
        // With Slide, frame 19 is split across the width: red still shows at x = 24 and blue at x
        // = 96.
        assertColour(Color.RED, pixel(19, 0.2f));
        assertColour(Color.BLUE, pixel(19, 0.8f));

        // A restart request stops the run.
        MyApplication.videoImages.clear();
        MyApplication.needRestart = true;
        service.onHandleIntent(fade);
        assertEquals(0, MyApplication.videoImages.size());
        assertFalse(ImageCreatorService.isImageComplete);
    }

    @Test
    public void newOrderAndNewThemeRenderAnew() throws Exception {
        PreviewActivity preview = preview(red, blue, green);
        render("Fade");
        assertColour(Color.RED, pixel(0, 0.5f));

        preview.findViewById(ViewIds.swapButton).performClick();
        ShadowActivity.IntentForResult toSwap = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(104, toSwap.requestCode);
        SwapActivity swap = Robolectric.buildActivity(SwapActivity.class, toSwap.intent).setup().get();
        idle();
        // Moving row 2 to row 0 puts green first: green, red, blue.
        drag(swap, 2, 0);
        swap.findViewById(ViewIds.iv_done).performClick();
        assertTrue(swap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(swap).getResultCode());
        // Hands the OK result back to the preview, which drops the old frames. render fails unless
        // a new service start was queued.
        shadowOf(preview).receiveResult(toSwap.intent, Activity.RESULT_OK, null);
        assertEquals(0, MyApplication.videoImages.size());
        render("Fade");
        assertColour(Color.GREEN, pixel(0, 0.5f));

        preview.findViewById(ViewIds.themeButton).performClick();
        idle();
        RecyclerView themes = preview.themeList;
        assertEquals("Slide", ((TextView) themes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.themeName)).getText());
        tapRow(themes, 1);
        assertEquals("Slide", app.getSelectedTheme(preview));
        assertEquals(0, MyApplication.videoImages.size());
        render("Slide");
        // The first pair now runs green into red.
        assertColour(Color.GREEN, pixel(19, 0.2f));
        assertColour(Color.RED, pixel(19, 0.8f));
    }

    @Test
    public void timeLabelsFollowTheSecondsPerImage() {
        PreviewActivity preview = preview(red, green, blue, red);
        // Four images give three transitions: (4 - 1) x 2 s reads 00:06.
        assertEquals("00:06", preview.totalTimeText.getText().toString());
        render("Fade");
        tick(200, 1);
        // 1.5 s per image: one tick every 75 ms, 30 ticks an image
        ViewGroup speeds = (ViewGroup) preview.speedList.getChildAt(0);
        assertEquals(String.format("%.1fs", 1.5f), ((TextView) speeds.getChildAt(1)).getText().toString());
        speeds.getChildAt(1).performClick();
        assertEquals(1.5f, app.getSecondsPerImage(), 0);
        // 60 steps give progress 60, which is two images of 30, so the current time reads 2 x 1.5
        // s = 00:03. The total is (4 - 1) x 1.5 = 4.5 s, shown as 00:04.
        tick(75, 60);
        assertEquals(60, preview.timelineSeekBar.getProgress());
        assertEquals("00:03", preview.currentTimeText.getText().toString());
        assertEquals("00:04", preview.totalTimeText.getText().toString());
    }
}
