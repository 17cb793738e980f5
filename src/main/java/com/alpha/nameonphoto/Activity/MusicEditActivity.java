/*
 * Lets the user choose background music from the device's audio. loadTracks fills tracks once from
 * the MediaStore, ordered by title. A track is kept only if it has a path and a positive length;
 * when the store reports no length, the file's metadata is read. The list shows each title with
 * its length as mm:ss. A tap stores the track in MyApplication and its title in AdHelper, then
 * returns RESULT_OK.
 */
package com.alpha.nameonphoto.Activity;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.AdHelper;
import com.BaseActivity;
import com.MusicTrack;
import com.alpha.nameonphoto.R;
import com.alpha.nameonphoto.Utils.MyApplication;

import java.util.ArrayList;

/**
 * Lists the device's audio. A tap makes that track the app's music, with its length, and returns
 * RESULT_OK to the preview (request 103).
 */
public class MusicEditActivity extends BaseActivity {
    /**
     * Filled before the adapter is built; the ArrayAdapter and the click handler both index this
     * same list.
     */
    private final ArrayList<MusicTrack> tracks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_edit);
        loadTracks();
        ListView list = findViewById(R.id.musicList);
        list.setEmptyView(findViewById(R.id.musicEmpty));
        list.setAdapter(new ArrayAdapter<MusicTrack>(this, R.layout.music_row, R.id.musicTitle, tracks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses a music_row and fills musicTitle from the
                // item's toString; the title is then set again from getTitle.
                View row = super.getView(position, convertView, parent);
                // Milliseconds are truncated to whole seconds; e.g. 125900 ms gives 125 s, shown
                // as 02:05.
                int seconds = getItem(position).duration / 1000;
                ((TextView) row.findViewById(R.id.musicTitle)).setText(getItem(position).getTitle());
                ((TextView) row.findViewById(R.id.musicDuration)).setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MusicTrack track = tracks.get(position);
                MyApplication.getInstance().setMusicData(track);
                AdHelper.selectedMusicName = track.getTitle();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void loadTracks() {
        // This column order fixes the indices 0, 1 and 2 read below.
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            MusicTrack track = new MusicTrack();
            track.path = cursor.getString(0);
            track.name = cursor.getString(1);
            track.duration = cursor.getInt(2);
            // A zero or negative length from the store makes the file itself be read.
            if (track.duration <= 0) {
                track.duration = readDuration(track.path);
            }
            // Without a length the export could not repeat the track to cover the video.
            if (track.path != null && track.duration > 0) {
                tracks.add(track);
            }
        }
        cursor.close();
    }

    // The length in ms as the file's metadata gives it, 0 when it cannot be read.
    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A value that is not a number makes parseInt throw NumberFormatException, which the
            // catch turns into 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release is guarded, so a failure while freeing the retriever cannot replace the
            // value already chosen above.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
