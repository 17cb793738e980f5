/*
 * Shows the image files of AppStorage.saveDir as a grid of thumbnails, newest first, and opens
 * ShareImage with the tapped file's absolute path under the "img" extra. onCreateView builds the
 * grid with an adapter and a click listener that both read the images list. onResume refills that
 * list from the folder and notifies the adapter, so the adapter must already exist by then; the
 * fragment lifecycle calls onCreateView before onResume.
 */
package com;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.alpha.nameonphoto.R;
import com.alpha.nameonphoto.ZookStart.ShareImage;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** The album's photo tab: the pictures in AppStorage.saveDir; a tap opens ShareImage. */
public class ImageListFragment extends Fragment {
    /**
     * Grid positions are indices into this list, for both drawing and taps, so every change to it
     * must be followed by notifyDataSetChanged.
     */
    private final ArrayList<File> images = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_image_list, container, false);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The id is just the position, so ids are not stable across a refill.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Recycled views are reused as they are; the root of item_image is cast to
                    // ImageView below, so that layout's root must be an ImageView.
                    convertView = getLayoutInflater().inflate(R.layout.item_image, parent, false);
                }
                // Glide loads the file off the main thread, bound to this fragment's lifecycle,
                // and replaces any earlier request on a recycled view.
                Glide.with(ImageListFragment.this).load(images.get(position)).into((ImageView) convertView);
                return convertView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ShareImage.class);
                intent.putExtra("img", images.get(position).getAbsolutePath());
                startActivity(intent);
            }
        });
        return grid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read anew each time, so photos saved or deleted meanwhile show.
        images.clear();
        // listFiles returns null when the folder is missing or unreadable; the list then stays
        // empty.
        File[] files = AppStorage.saveDir.listFiles();
        if (files != null) {
            // Comparing b before a gives descending modification time, so a file changed at 200
            // comes before one changed at 100.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                // Lower-casing with Locale.ROOT lets "IMG.JPG" match; folders and other file types
                // are skipped.
                if (file.isFile() && (name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".png"))) {
                    images.add(file);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
