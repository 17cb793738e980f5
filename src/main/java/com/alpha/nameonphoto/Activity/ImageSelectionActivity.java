/*
 * Lets the user pick slideshow images from the device. onCreate loads the MediaStore paths into
 * devicePaths once and shows them in a three-column grid. The selection itself lives in
 * MyApplication's shared list. Each tap toggles a path in it, rebinds the whole grid and refreshes
 * the count label, and each cell's badge shows the image's 1-based place in the selection. Done
 * needs at least two images; it then either returns to the preview or opens SwapActivity for
 * ordering.
 */
package com.alpha.nameonphoto.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseActivity;
import com.ImageItem;
import com.alpha.nameonphoto.R;
import com.alpha.nameonphoto.Utils.MyApplication;
import com.alpha.nameonphoto.photovideomaker.Views.EmptyRecyclerView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The device's images in a grid. A tap adds the image to the slideshow selection or takes it out;
 * done opens the arranging screen, or, when opened from the preview, goes back to it.
 */
public class ImageSelectionActivity extends BaseActivity {
    /**
     * Every image path on the device, newest first; grid positions index this list.
     */
    public final ArrayList<String> devicePaths = new ArrayList<>();
    /**
     * Read from the extra_from_preview extra; decides where done leads.
     */
    public boolean fromPreview;
    private TextView countText;
    private GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        fromPreview = getIntent().getBooleanExtra("extra_from_preview", false);
        countText = findViewById(R.id.selectionCount);
        // Loaded before the adapter is made, so the grid's first layout already holds every path.
        loadDeviceImages();
        EmptyRecyclerView grid = findViewById(R.id.imageGrid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GalleryAdapter();
        grid.setEmptyView(findViewById(R.id.imagesEmpty));
        grid.setAdapter(adapter);
        findViewById(R.id.selectionDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // Sets the label for a selection that may already hold images from earlier screens.
        updateCount();
    }

    /** Newest first, from the MediaStore. */
    public void loadDeviceImages() {
        devicePaths.clear();
        // Only the DATA column, the file path, is requested, so column 0 below is that path;
        // sorting by DATE_ADDED DESC puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves devicePaths empty, so the grid has no cells.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped, because cells and the selection are matched by
                // path.
                if (path != null) {
                    devicePaths.add(path);
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
    }

    /** Position of the path in the selection, or -1. */
    public int selectedIndex(String path) {
        ArrayList<ImageItem> selected = MyApplication.getInstance().getSelectedImages();
        // A linear scan matching by path; it runs once for each bound cell, so each bind costs
        // time in proportion to the selection size.
        for (int i = 0; i < selected.size(); i++) {
            // path must not be null; every caller passes an entry of devicePaths, which holds no
            // nulls.
            if (path.equals(selected.get(i).getImagePath())) {
                return i;
            }
        }
        return -1;
    }

    public void toggle(String path) {
        ArrayList<ImageItem> selected = MyApplication.getInstance().getSelectedImages();
        int index = selectedIndex(path);
        // A selected path is removed by its index and a new one is appended, so the tap order is
        // the slideshow order; e.g. tapping A, B, C and then A again leaves [B, C].
        if (index >= 0) {
            selected.remove(index);
        } else {
            selected.add(new ImageItem(path));
        }
        // The whole grid is rebound, because removing one image shifts the badge numbers of every
        // image after it.
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        countText.setText(MyApplication.getInstance().getSelectedImages().size() + " selected");
    }

    public void done() {
        // Frames are made for pairs of neighbouring images, so fewer than two would give nothing
        // to render.
        if (MyApplication.getInstance().getSelectedImages().size() < 2) {
            Toast.makeText(this, "Select at least 2 images", Toast.LENGTH_SHORT).show();
            return;
        }
        if (fromPreview) {
            // The preview takes request 105 back as RESULT_CANCELED and renders the new selection.
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // This activity is not finished here, so going back from SwapActivity returns to it
            // with the selection kept.
            startActivity(new Intent(this, SwapActivity.class));
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView badge;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.galleryThumb);
            badge = itemView.findViewById(R.id.galleryBadge);
        }
    }

    class GalleryAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(ImageSelectionActivity.this).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final String path = devicePaths.get(position);
            Glide.with(ImageSelectionActivity.this).load(path).centerCrop().into(holder.thumb);
            // index is -1 for an unselected path; the badge then gets the text 0 but is hidden.
            int index = selectedIndex(path);
            holder.badge.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            holder.badge.setText(String.valueOf(index + 1));
            holder.itemView.setBackgroundColor(index >= 0 ? Color.parseColor("#FF4081") : Color.TRANSPARENT);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return devicePaths.size();
        }
    }
}
