/*
 * Robolectric tests for adding text on the Effect screen and saving the result. addText opens the
 * text entry, sets the input, confirms it and idles the looper. Saving goes through the options
 * menu; on success it starts ShareImage with the written file's path and finishes Effect, and on
 * failure it shows a toast and stays open.
 */
package com.alpha.nameonphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.AppStorage;
import com.StickerTextView;
import com.alpha.nameonphoto.ZookStart.ShareImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {

    private Effect effect;

    @Before
    public void setUp() {
        effect = Robolectric.buildActivity(Effect.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addText(String text) {
        effect.findViewById(R.id.layout_text).performClick();
        effect.textInput.setText(text);
        effect.findViewById(R.id.edtText_ok).performClick();
        idle();
    }

    @Test
    public void textIsSavedAndShareImageOpens() {
        addText("Carol");
        // The canvas starts with one child, so the confirmed text lands at index 1.
        assertTrue(effect.canvasLayout.getChildAt(1) instanceof StickerTextView);

        shadowOf(effect).clickMenuItem(R.id.menu_save);
        idle();

        Intent next = shadowOf(effect).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("img"));
        // The image goes into NameOnPhoto under external storage, named NamePhoto_ plus digits
        // with a .jpeg suffix, and must not be empty.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "NameOnPhoto"), saved.getParentFile());
        assertTrue(saved.getName().matches("NamePhoto_\\d+\\.jpeg"));
        assertTrue(saved.length() > 0);
        assertTrue(effect.isFinishing());
    }

    @Test
    public void unwritableFolderIsNotReportedAsSaved() throws Exception {
        addText("Dave");
        AppStorage.deleteFile(AppStorage.saveDir);
        // A plain file now sits where the save folder should be, so the folder cannot be used and
        // the save must fail.
        assertTrue(AppStorage.saveDir.createNewFile());
        shadowOf(effect).clickMenuItem(R.id.menu_save);
        idle();
        assertEquals("Could not save the photo", ShadowToast.getTextOfLatestToast());
        // No ShareImage is started and the activity stays open.
        assertNull(shadowOf(effect).getNextStartedActivity());
        assertFalse(effect.isFinishing());
    }

    @Test
    public void emptyTextShowsErrorAndAddsNothing() {
        addText("");
        assertEquals("First Enter Text", effect.textInput.getError().toString());
        // Only the original child remains, so nothing was added.
        assertEquals(1, effect.canvasLayout.getChildCount());
    }
}
