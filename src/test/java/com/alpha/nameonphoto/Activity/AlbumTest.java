/*
 * Drives the album screen and the creations screen over real files written into AppStorage's
 * folders, then checks list counts, the intents started by taps, and the empty states.
 * ProviderRoots.reset runs before each test, and Glide.tearDown afterwards releases Glide's shared
 * instance before the next test starts.
 */
package com.alpha.nameonphoto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.AppStorage;
import com.alpha.nameonphoto.ProviderRoots;
import com.alpha.nameonphoto.R;
import com.alpha.nameonphoto.ZookStart.ShareImage;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        ProviderRoots.reset();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Creates the folder if needed and writes three bytes: enough for the file to exist and be
     * non-empty, though it is not a decodable image.
     */
    private static File write(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Runs all work queued on the main looper, so posted tasks have finished before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumTabsListSavedPhotosAndVideosAndOpenThem() throws IOException {
        File photo = write(AppStorage.saveDir, "NamePhoto_1.jpeg");
        File video = write(AppStorage.outputDir, "video_1.mp4");
        // setup() takes the activity through create, start and resume before its views are read.
        MyAlbumCreated activity = Robolectric.buildActivity(MyAlbumCreated.class).setup().get();
        idle();

        GridView grid = activity.findViewById(R.id.imageGrid);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping the only cell must open the share screen with the photo's absolute path in the
        // "img" extra.
        shadowOf(grid).performItemClick(0);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), shown.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), shown.getStringExtra("img"));

        // Selecting the second tab moves the pager to page 1, where the video list lives.
        activity.tabLayout.getTabAt(1).select();
        idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        ListView list = activity.findViewById(R.id.videoList);
        assertEquals(1, list.getAdapter().getCount());
        // populateItems lays out the list so its child views exist and can be clicked.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void creationsListVideosOnlyAndOffersTappedOneToAPlayer() throws IOException {
        // An audio file at the top level and a video inside a subfolder: the count of 1 shows that
        // only the video is listed and that subfolders are searched.
        write(AppStorage.outputDir, "audio.mp3");
        File video = write(new File(AppStorage.outputDir, "older"), "video_2.mp4");
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        idle();
        // A popup shown when the screen opens must close on its own within three seconds of looper
        // time.
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(tooltip.isShowing());

        // With one video found, the empty card is hidden.
        assertEquals(View.GONE, activity.emptyCard.getVisibility());
        assertEquals(1, activity.listView.getAdapter().getCount());
        shadowOf(activity.listView).populateItems();
        activity.listView.getChildAt(0).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("com.alpha.nameonphoto.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith(video.getName()));

        // The create button opens image selection, and the back button finishes the screen.
        activity.createFab.performClick();
        assertEquals(ImageSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.backBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrMissingFoldersShowEmptyLists() {
        // Removing the photo folder outright must still give an empty grid rather than an error.
        AppStorage.deleteFile(AppStorage.saveDir);
        MyAlbumCreated album = Robolectric.buildActivity(MyAlbumCreated.class).setup().get();
        idle();
        assertEquals(0, ((GridView) album.findViewById(R.id.imageGrid)).getAdapter().getCount());
        album.tabLayout.getTabAt(1).select();
        idle();
        assertEquals(0, ((ListView) album.findViewById(R.id.videoList)).getAdapter().getCount());

        // The creations screen is read without idling, so its empty card and hidden list are set
        // during setup itself.
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, creations.emptyCard.getVisibility());
        assertEquals(View.GONE, creations.listView.getVisibility());
    }
}
