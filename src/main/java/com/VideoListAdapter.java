/*
 * Backs a ListView with the path list given at construction. The list is held by reference, not
 * copied, so the owner can refill it and call notifyDataSetChanged. Each row shows a Glide-loaded
 * thumbnail of the file, with a play icon as placeholder, and the file name. A row tap passes the
 * row's position to the listener.
 */
package com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.nameonphoto.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/** Rows of video files (thumbnail and name); a tap reports the row's position. */
public class VideoListAdapter extends BaseAdapter {

    public interface OnVideoClickListener {
        void onVideoItemClick(int position);
    }

    private final Context context;
    private final List<String> paths;
    private final OnVideoClickListener listener;

    public VideoListAdapter(Context context, List<String> paths, OnVideoClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a row only while the list stays unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a row is inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        }
        File file = new File(paths.get(position));
        ImageView thumb = convertView.findViewById(R.id.videoThumb);
        Glide.with(context).load(file).placeholder(R.drawable.ic_play).into(thumb);
        ((TextView) convertView.findViewById(R.id.videoName)).setText(file.getName());
        // The click listener is set anew at each bind, so a recycled row reports the position it
        // now shows, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onVideoItemClick(position);
            }
        });
        return convertView;
    }
}
