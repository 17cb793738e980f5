/*
 * Renders slideshow frames on the IntentService worker thread, from a snapshot of MyApplication's
 * selected images. Each of the images.size()-1 neighbouring pairs yields FRAMES_PER_PAIR JPEGs in
 * AppStorage.tempDir. loadImage fits each image to the frame, and transitionProgress and
 * drawTransition turn a frame index into the blended picture. After each frame is written, the
 * progress listener, if set, gets the share done. isRunning and isImageComplete publish the run's
 * state to other threads, and a run counter lets a later start stop an earlier run.
 */
package com.alpha.nameonphoto.Services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.AppStorage;
import com.BitmapScaler;
import com.ImageItem;
import com.ProgressDisplay;
import com.alpha.nameonphoto.Utils.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Renders the slideshow frames: for each pair of neighbouring selected images, FRAMES_PER_PAIR
 * JPEGs at the video size that hold the first image, then pass to the second by the theme's
 * transition. Their paths go to MyApplication.videoImages in play order.
 */
public class ImageCreatorService extends IntentService {
    /** Theme names; the first is the default. */
    public static final String[] THEMES = {"Fade", "Slide", "Zoom", "Wipe"};
    /**
     * With HOLD_FRAMES at 10, each pair holds the first image for 10 frames and spends the
     * remaining 20 on the transition.
     */
    public static final int FRAMES_PER_PAIR = 30;
    /** Frames of each pair that show the first image still, before the transition starts. */
    public static final int HOLD_FRAMES = 10;

    /**
     * These flags are volatile so that threads polling them see the worker's writes.
     */
    public static volatile boolean isRunning = false;
    public static volatile boolean isImageComplete = false;
    /**
     * Number of the latest run; each run compares its own number with it before every frame.
     */
    private static volatile int lastRun = 0;

    public ImageCreatorService() {
        super("ImageCreatorService");
    }

    /**
     * synchronized, so two starts cannot both read the same counter value.
     */
    private static synchronized int nextRun() {
        return ++lastRun;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String theme = intent == null ? null : intent.getStringExtra("selected_theme");
        if (theme == null) {
            theme = THEMES[0];
        }
        // A newer run, a restart request, the frame cap or a cleared frame list stops this run.
        int run = nextRun();
        isRunning = true;
        isImageComplete = false;
        MyApplication app = MyApplication.getInstance();
        // A copy, so reordering or removing images in the shared selection during the run does not
        // change what this run draws.
        ArrayList<ImageItem> images = new ArrayList<>(app.getSelectedImages());
        int width = MyApplication.videoWidth;
        int height = MyApplication.videoHeight;
        // Frames expected in all, used for progress: e.g. 4 images give 3 pairs and 90 frames.
        // Fewer than 2 images give 0, and then no frame is drawn, so the division by total below
        // never runs.
        int total = Math.max(0, images.size() - 1) * FRAMES_PER_PAIR;
        boolean complete = true;
        AppStorage.tempDir.mkdirs();
        // One bitmap and canvas serve every frame; drawTransition redraws each frame fully before
        // it is compressed.
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int done = 0;
        try {
            Bitmap from = images.isEmpty() ? null : loadImage(images.get(0).getImagePath(), width, height);
            for (int i = 0; complete && i + 1 < images.size(); i++) {
                Bitmap to = loadImage(images.get(i + 1).getImagePath(), width, height);
                for (int k = 0; k < FRAMES_PER_PAIR; k++) {
                    // Checked before each frame, so a stop keeps the frames already written and
                    // ends with isImageComplete false.
                    if (run != lastRun || MyApplication.needRestart || done >= MyApplication.frameLimit
                            || MyApplication.videoImages.size() < done) {
                        complete = false;
                        break;
                    }
                    drawTransition(canvas, paint, theme, from, to, transitionProgress(k));
                    // Names sort in play order, with the pair in three digits and the frame in
                    // two; e.g. pair 2, frame 7 is img_002_07.jpg.
                    File file = new File(AppStorage.tempDir, String.format(Locale.US, "img_%03d_%02d.jpg", i, k));
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    // The stream is closed before the path is published, so the file is fully
                    // written when it appears in videoImages.
                    out.close();
                    MyApplication.videoImages.add(file.getAbsolutePath());
                    done++;
                    ProgressDisplay listener = app.getProgressListener();
                    if (listener != null) {
                        // Percent of total; e.g. frame 45 of 90 reports 50.
                        listener.onPrepareProgress(100f * done / total);
                    }
                }
                // The outgoing image is freed, and the incoming one becomes the first image of the
                // next pair.
                from.recycle();
                from = to;
            }
        } catch (IOException e) {
            e.printStackTrace();
            complete = false;
        }
        frame.recycle();
        isImageComplete = complete;
        isRunning = false;
    }

    /**
     * 0 while the first image is held, then up to 1 at the pair's last frame.
     */
    public static float transitionProgress(int k) {
        if (k < HOLD_FRAMES) {
            return 0f;
        }
        // With 30 frames and 10 held, k 10 gives 1/20 = 0.05 and k 29 gives 20/20 = 1, so a pair's
        // last frame shows only the second image.
        return (k - HOLD_FRAMES + 1) / (float) (FRAMES_PER_PAIR - HOLD_FRAMES);
    }

    /**
     * Draws the step p (0..1) of the theme's transition from one image to the next; unknown names
     * fade.
     */
    public static void drawTransition(Canvas canvas, Paint paint, String theme, Bitmap from, Bitmap to, float p) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // Black first clears the previous frame from the reused canvas.
        canvas.drawColor(Color.BLACK);
        paint.setAlpha(255);
        if ("Slide".equals(theme)) {
            // Both images move left by p widths; e.g. at p 0.5 and width 480, the first sits at
            // -240 and the second at 240.
            canvas.drawBitmap(from, -p * w, 0, paint);
            canvas.drawBitmap(to, w - p * w, 0, paint);
        } else if ("Zoom".equals(theme)) {
            canvas.drawBitmap(from, 0, 0, paint);
            // The second image grows from the centre, and dx and dy are half the margin left
            // uncovered; e.g. p 0.5 on 480 x 480 gives a rect from 120 to 360.
            float dx = w * (1 - p) / 2;
            float dy = h * (1 - p) / 2;
            canvas.drawBitmap(to, null, new RectF(dx, dy, w - dx, h - dy), paint);
        } else if ("Wipe".equals(theme)) {
            canvas.drawBitmap(from, 0, 0, paint);
            // save and restore keep the clip from limiting later drawing on the canvas.
            canvas.save();
            // Only the left p share of the width shows the second image.
            canvas.clipRect(0, 0, p * w, h);
            canvas.drawBitmap(to, 0, 0, paint);
            canvas.restore();
        } else {
            canvas.drawBitmap(from, 0, 0, paint);
            // The second image is drawn over the first with alpha p; e.g. p 0.5 gives round(127.5)
            // = 128.
            paint.setAlpha(Math.round(p * 255));
            canvas.drawBitmap(to, 0, 0, paint);
            // The paint is shared across frames, so its alpha is put back to full.
            paint.setAlpha(255);
        }
    }

    /**
     * The image file fitted whole into width x height on black; all black if it cannot be read.
     */
    public static Bitmap loadImage(String path, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the image size, without decoding pixels, so the sample size can be
        // chosen before the real decode.
        decode(path, options);
        int sample = 1;
        // The sample doubles only while the halved image still covers the target; e.g. for 2000 x
        // 1500 into 480 x 480 it stops at 2 (1000 x 750), since 4 would give 500 x 375.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap source = decode(path, options);
        if (source != null) {
            canvas.drawBitmap(BitmapScaler.scale(source, width, height), 0, 0, null);
            // The decoded source is freed at once; only result is kept.
            source.recycle();
        }
        return result;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // A missing or unreadable file yields null, which loadImage treats as no image and
            // leaves the frame black.
            return null;
        }
    }
}
