/*
 * Opens a fresh EditorActivity for each test and drives it by clicks on its tabs, its horizontal
 * lists and its menu, idling the main looper after each step. The tests check what lands on the
 * canvas frame, what is saved to AppStorage.saveDir and under which name, and when saving is
 * refused. They also check which colours the colour list and the colour picker apply to the
 * current text sticker. The first test follows the save into ShareImage and checks the content URI
 * it shares.
 */
package com.alpha.nameonphoto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.AppStorage;
import com.ColorPickerDialog;
import com.StickerImageView;
import com.StickerTextView;
import com.ViewIds;
import com.alpha.nameonphoto.ProviderRoots;
import com.alpha.nameonphoto.R;
import com.alpha.nameonphoto.View.HorizontalListView;
import com.alpha.nameonphoto.ZookStart.ShareImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private EditorActivity editor;

    @Before
    public void setUp() throws ReflectiveOperationException {
        ProviderRoots.reset();
        // Each test starts from the screen as setup leaves it, after queued main-looper work has
        // run.
        editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** Taps item i of a horizontal list, as a finger on its i-th cell. */
    private static void tapItem(HorizontalListView list, int i) {
        ((ViewGroup) list.getChildAt(0)).getChildAt(i).performClick();
        // The cell's click reaches HorizontalListView's item listener, which turns the cell's
        // index into position i for the editor's handler, unless the cell handles clicks itself.
        idle();
    }

    /**
     * Opens the text tab, types the text and confirms with done.
     */
    private void addText(String text) {
        click(ViewIds.tabText);
        editor.textInput.setText(text);
        click(ViewIds.done);
    }

    private int textColor() {
        // The current text sticker's first child is the TextView whose colour the colour list
        // sets.
        return ((TextView) editor.currentTextView.getChildAt(0)).getCurrentTextColor();
    }

    /**
     * Counts only direct children of the canvas frame that are instances of the given type.
     */
    private int count(Class<?> type) {
        int n = 0;
        for (int i = 0; i < editor.canvasFrame.getChildCount(); i++) {
            n += type.isInstance(editor.canvasFrame.getChildAt(i)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void textAndShapeAreSavedAndShared() {
        addText("Alice");
        click(ViewIds.tabShape);
        // Shape item 2 adds an image sticker beside the text sticker.
        tapItem(editor.stickerList, 2);
        assertEquals(1, count(StickerTextView.class));
        assertEquals(1, count(StickerImageView.class));

        // The menu's done item saves the canvas, hands the file to ShareImage and finishes the
        // editor.
        shadowOf(editor).clickMenuItem(ViewIds.action_done);
        idle();

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("img"));
        assertEquals(AppStorage.saveDir, saved.getParentFile());
        // The name must be NamePhoto_, one or more digits, then .jpeg.
        assertTrue(saved.getName(), saved.getName().matches("NamePhoto_\\d+\\.jpeg"));
        assertTrue(saved.length() > 0);
        assertTrue(editor.isFinishing());

        // ShareImage is built with the very intent the editor started, so its "img" extra is the
        // saved file.
        ShareImage share = Robolectric.buildActivity(ShareImage.class, next).setup().get();
        share.findViewById(R.id.shareImageButton).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.alpha.nameonphoto.provider", stream.getAuthority());
        // The shared URI's path ends in /NameOnPhoto/ and the file name, so the provider exposes
        // saveDir under that segment.
        assertTrue(stream.getPath(), stream.getPath().endsWith("/NameOnPhoto/" + saved.getName()));
    }

    @Test
    public void unwritableFolderIsNotReportedAsSaved() throws Exception {
        addText("Dave");
        // A plain file put in place of the folder means the photo cannot be written there.
        AppStorage.deleteFile(AppStorage.saveDir);
        assertTrue(AppStorage.saveDir.createNewFile());
        shadowOf(editor).clickMenuItem(ViewIds.action_done);
        idle();
        // A failed write gives a toast instead of the share screen, and the editor stays open.
        assertEquals("Could not save the photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void emptyTextShowsErrorAndAddsNothing() {
        addText("");
        // Empty text sets an error on the input and leaves the canvas without a text sticker.
        assertEquals("First Enter Text", editor.textInput.getError().toString());
        assertEquals(0, count(StickerTextView.class));
        assertNull(editor.currentTextView);
    }

    @Test
    public void saveIsRefusedUntilATextShapeBorderOrFrameTabWasUsed() {
        // Changing only the background does not allow saving.
        tapItem(editor.backgroundList, 1);
        shadowOf(editor).clickMenuItem(ViewIds.action_done);
        idle();
        assertEquals("Add Text on Photo !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
        // Nothing is written to saveDir while saving is refused.
        assertEquals(0, AppStorage.saveDir.listFiles(File::isFile).length);

        click(ViewIds.tabFrame);
        // Using the frame tab is enough: after choosing frame 0, saving goes through to
        // ShareImage.
        tapItem(editor.stickerList, 0);
        shadowOf(editor).clickMenuItem(ViewIds.action_done);
        idle();
        assertEquals(ShareImage.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void colourListPositions() {
        addText("Bob");
        click(ViewIds.tabColor);
        // Position 0 opens a picker; other positions apply a fixed colour, here those at 3 and 11.
        tapItem(editor.colorList, 3);
        assertEquals(Color.parseColor("#EE030303"), textColor());
        tapItem(editor.colorList, 11);
        assertEquals(Color.parseColor("#EE979595"), textColor());

        tapItem(editor.colorList, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        ((ColorPickerDialog) picker).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the picker leaves the colour chosen from the list.
        assertEquals(Color.parseColor("#EE979595"), textColor());

        tapItem(editor.colorList, 0);
        ColorPickerDialog second = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // Confirming without moving the picker applies its starting colour, which also becomes the
        // editor's currentTextColor.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(editor.currentTextColor, textColor());
        assertEquals(Color.rgb(0x1E, 0x30, 0x00), textColor());
    }
}
