package com.alpha.nameonphoto.Activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.AppStorage;
import com.ImageItem;
import com.ViewIds;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewExtrasTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void textDialogRulesAndStickerOrder() throws Exception {
        MyApplication app = MyApplication.getInstance();
        app.getSelectedImages().add(new ImageItem(FXActivityTest.photo(Color.RED)));
        app.getSelectedImages().add(new ImageItem(FXActivityTest.photo(Color.BLUE)));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(AppStorage.musicDir, "instrument.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        FXActivityTest.idle();

        p.findViewById(ViewIds.textButton).performClick();
        FXActivityTest.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View align = dialog.findViewById(ViewIds.alignButton), add = dialog.findViewById(ViewIds.addTextButton);
        int[] cycle = {Gravity.RIGHT, Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
        for (int gravity : cycle) {
            align.performClick();
            assertEquals(gravity, p.textInput.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        add.performClick();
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
        float cx = p.overlayLayer.getWidth() / 2f, cy = p.overlayLayer.getHeight() / 2f;
        FXActivityTest.drag(p.overlayLayer, cx, cy, 100, 0);
        FXActivityTest.drag(p.overlayLayer, cx, cy, 0, 0);
        assertSame(first, p.activeOverlay);
        assertArrayEquals(new Object[]{text, second, first}, p.textOverlays.toArray());
        assertSame(first, p.overlayLayer.getChildAt(p.overlayLayer.getChildCount() - 1));
    }
}
