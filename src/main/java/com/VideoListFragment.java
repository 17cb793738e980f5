/*
 * Shows the video files under AppStorage.outputDir as a list. The fragment owns the path list and
 * shares it with VideoListAdapter, which reads it directly. onResume refills the list by scanning
 * the directory, then notifies the adapter. A tap opens ShareActivity with the tapped path in
 * EXTRA_TEXT.
 */
package com;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alpha.nameonphoto.Activity.ShareActivity;
import com.alpha.nameonphoto.R;

import java.util.ArrayList;

/** The album's video tab: the videos under AppStorage.outputDir; a tap opens ShareActivity. */
public class VideoListFragment extends Fragment implements VideoListAdapter.OnVideoClickListener {
    private final ArrayList<String> paths = new ArrayList<>();
    private VideoListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_video_list, container, false);
        adapter = new VideoListAdapter(getContext(), paths, this);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read anew each time, so videos made or deleted meanwhile show.
        paths.clear();
        MediaFileStore.scanFiles(AppStorage.outputDir, paths);
        // onCreateView has run before onResume, so adapter is set by the time it is notified here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVideoItemClick(int position) {
        Intent intent = new Intent(getContext(), ShareActivity.class);
        // The path is taken from the same list the adapter shows, so the position indexes the
        // tapped row.
        intent.putExtra(Intent.EXTRA_TEXT, paths.get(position));
        startActivity(intent);
    }
}
