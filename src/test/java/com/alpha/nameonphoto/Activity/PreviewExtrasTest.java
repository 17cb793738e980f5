/*
 * Robolectric tests for PreviewActivity, with native graphics so exported bitmaps hold real
 * pixels. openPreview adds a red and a blue photo to the selected images, runs AsyncTask work
 * inline, and registers a 3000 ms length for the bundled instrument.mp3 with the MediaPlayer
 * shadow before building the activity and idling. The tests cover the default music, export
 * merging frame and stickers into one image before VideoProAsync starts, player handling on
 * rewind, repeated speed taps, the text dialog, and the stacking order of overlays.
 */
package com.alpha.nameonphoto.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.AdHelper;
import com.AppStorage;
import com.DrawableIds;
import com.ImageItem;
import com.MusicTrack;
import com.ViewIds;
import com.alpha.nameonphoto.Services.VideoProAsync;
import com.alpha.nameonphoto.Utils.MyApplication;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewExtrasTest {

    @After
    public void tearDown() {
        // Glide keeps process-wide state, so it is reset after each test.
        Glide.tearDown();
    }

    private static PreviewActivity openPreview() throws Exception {
        MyApplication app = MyApplication.getInstance();
        app.getSelectedImages().add(new ImageItem(FXActivityTest.photo(Color.RED)));
        app.getSelectedImages().add(new ImageItem(FXActivityTest.photo(Color.BLUE)));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The shadow player knows a file's length only once media info is registered for it: here
        // 3000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(AppStorage.musicDir, "instrument.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        FXActivityTest.idle();
        return p;
    }

    @Test
    public void bundledMusicKeepsItsLengthAndExportFlattensFrameAndStickers() throws Exception {
        PreviewActivity p = openPreview();
        MyApplication app = MyApplication.getInstance();
        assertEquals(new File(AppStorage.musicDir, "instrument.mp3").getAbsolutePath(), app.getMusicData().path);
        assertEquals(3000, app.getMusicData().duration);

        // frame1 is applied as the frame before export.
        p.setEffectIcon(DrawableIds.frame1);
        p.findViewById(ViewIds.stickerButton).performClick();
        ((ViewGroup) ((ViewGroup) p.findViewById(ViewIds.stickerList)).getChildAt(0)).getChildAt(0).performClick();
        FXActivityTest.idle();
        p.findViewById(ViewIds.exportButton).performClick();
        FXActivityTest.idle();

        Intent started = shadowOf(p).getNextStartedService();
        // Other services may be started first, so intents are skipped until the one for
        // VideoProAsync.
        while (!started.getComponent().getClassName().equals(VideoProAsync.class.getName())) {
            started = shadowOf(p).getNextStartedService();
        }
        // A frame id of -1 would mean no frame was set.
        assertNotEquals(-1, app.getFrameResId());
        Bitmap frame = BitmapFactory.decodeFile(AppStorage.frameFile.getAbsolutePath());
        // The flattened frame image has the same size as the video.
        assertEquals(MyApplication.videoWidth, frame.getWidth());
        assertEquals(MyApplication.videoHeight, frame.getHeight());
        // frame1 is a ring at the edge; the sticker sits in the middle; the rest stays see-through
        assertEquals(255, Color.alpha(frame.getPixel(2, frame.getHeight() / 2)));
        assertEquals(255, Color.alpha(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
        assertEquals(0, Color.alpha(frame.getPixel(frame.getWidth() / 4, frame.getHeight() / 4)));
    }

    @Test
    public void rewindReleasesTheOldPlayerAndMissingMusicPlaysSilently() throws Exception {
        PreviewActivity p = openPreview();
        MyApplication app = MyApplication.getInstance();
        // 300 ms of looper time lets playback start so musicPlayer is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MediaPlayer first = p.musicPlayer;
        p.playbackTicker.resetPlayback();
        // The shadow reports END once the old player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        MusicTrack gone = new MusicTrack();
        // No file is created at this path, so the track cannot be played.
        gone.path = new File(AppStorage.musicDir, "gone.mp3").getAbsolutePath();
        app.setMusicData(gone);
        p.playbackTicker.resetPlayback();
        assertNull(p.musicPlayer);
        app.setMusicData(null);
        // With no track and no selected music name, no player is created either.
        AdHelper.selectedMusicName = null;
        p.playbackTicker.resetPlayback();
        assertNull(p.musicPlayer);
    }

    @Test
    public void speedTapsWhilePlayingKeepOneTickChain() throws Exception {
        PreviewActivity p = openPreview();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String frame = FXActivityTest.photo(Color.RED);
        // Thirty extra frames leave room for the position to move without reaching the end.
        for (int i = 0; i < 30; i++) {
            MyApplication.videoImages.add(frame);
        }
        // The third option in the speed list.
        View speed = ((ViewGroup) ((ViewGroup) p.findViewById(ViewIds.speedList)).getChildAt(0)).getChildAt(2);
        speed.findViewById(ViewIds.speedLabel).performClick();
        // Two taps while playing; if each started its own tick chain, the position would advance
        // twice in the next 100 ms.
        speed.findViewById(ViewIds.speedLabel).performClick();
        int before = p.playbackPosition;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(before + 1, p.playbackPosition);
    }

    @Test
    public void textDialogRulesAndStickerOrder() throws Exception {
        PreviewActivity p = openPreview();

        p.findViewById(ViewIds.textButton).performClick();
        FXActivityTest.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View align = dialog.findViewById(ViewIds.alignButton), add = dialog.findViewById(ViewIds.addTextButton);
        // Each tap moves the alignment one step: right, left, centre, then back to right.
        int[] cycle = {Gravity.RIGHT, Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
        for (int gravity : cycle) {
            align.performClick();
            // The mask keeps only the horizontal part of the gravity.
            assertEquals(gravity, p.textInput.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        add.performClick();
        // Confirming with empty input shows a toast and leaves the dialog open.
        add.performClick();
        assertEquals("add text first to continue", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        p.textInput.setText("Hi");
        add.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, p.textOverlays.size());

        // Two stickers from the strip, all three centred; the last added is on top.
        p.findViewById(ViewIds.stickerButton).performClick();
        ViewGroup strip = (ViewGroup) ((ViewGroup) p.findViewById(ViewIds.stickerList)).getChildAt(0);
        strip.getChildAt(0).performClick();
        strip.getChildAt(1).performClick();
        FXActivityTest.idle();
        Object text = p.textOverlays.get(0), first = p.textOverlays.get(1), second = p.textOverlays.get(2);
        // The text and both stickers start centred on the overlay layer.
        float cx = p.overlayLayer.getWidth() / 2f, cy = p.overlayLayer.getHeight() / 2f;
        // Dragging 100 px from the centre moves the top overlay, the second sticker, aside, so the
        // tap at the centre then hits the first sticker.
        FXActivityTest.drag(p.overlayLayer, cx, cy, 100, 0);
        FXActivityTest.drag(p.overlayLayer, cx, cy, 0, 0);
        assertSame(first, p.activeOverlay);
        // The touched overlay moves to the end of the list and to the top of the view stack.
        assertArrayEquals(new Object[]{text, second, first}, p.textOverlays.toArray());
        assertSame(first, p.overlayLayer.getChildAt(p.overlayLayer.getChildCount() - 1));
    }
}
