/*
 * Tests that MusicEditActivity lists audio from a fake media index and, when a row is tapped,
 * stores that track as the app's music and finishes with RESULT_OK. FakeMediaStore is registered
 * under the "media" authority and answers every query from its fixed rows. One track's missing
 * length is supplied through the metadata retriever shadow.
 */
package com.alpha.nameonphoto.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ListView;

import com.AdHelper;
import com.MusicTrack;
import com.alpha.nameonphoto.R;
import com.alpha.nameonphoto.Utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class MusicEditActivityTest {

    /** The device's audio index: title, path and the length it records (0 = not recorded). */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Each row holds the title, the file path and the recorded length in ms.
         */
        static final Object[][] ROWS = {
                {"Alpha", "/music/a.mp3", 185000}, {"Beta", "/music/b.mp3", 0}, {"Gamma", "/music/c.mp3", 0}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                MatrixCursor.RowBuilder b = cursor.newRow();
                for (String column : projection) {
                    // Any column other than title and _data is filled with the length, so the
                    // duration column gets row[2] whatever the projection calls it.
                    b.add(column.equals("title") ? row[0] : column.equals("_data") ? row[1] : row[2]);
                }
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds a new activity on each call, so every pick starts from a freshly loaded list.
     */
    private void pick(int position) {
        MusicEditActivity a = Robolectric.buildActivity(MusicEditActivity.class).setup().get();
        ListView list = a.findViewById(R.id.musicList);
        // Gamma has no length anywhere, so it cannot be used and is not listed.
        assertEquals(2, list.getAdapter().getCount());
        // With Gamma dropped, position 0 is Alpha and position 1 is Beta.
        shadowOf(list).performItemClick(position);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void pickedTrackBecomesTheAppsMusicWithItsLength() {
        // The "media" authority matches the content URIs the activity queries, so its cursor comes
        // from the rows above.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Beta's length is read from the file when the index lacks it.
        ShadowMediaMetadataRetriever.addMetadata("/music/b.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");

        pick(0);
        MusicTrack track = MyApplication.getInstance().getMusicData();
        assertEquals("/music/a.mp3", track.path);
        // Alpha's length comes straight from its index row.
        assertEquals(185000, track.duration);
        assertEquals("Alpha", AdHelper.selectedMusicName);

        pick(1);
        track = MyApplication.getInstance().getMusicData();
        assertEquals("Beta", track.getTitle());
        assertEquals(4000, track.duration);
        assertEquals("Beta", AdHelper.selectedMusicName);
    }
}
