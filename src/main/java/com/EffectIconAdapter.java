/*
 * Serves one image cell per drawable id in a list for a grid or list view. Each cell is a 64 dp
 * square, built once and reused when the view passes one back, and gets its id's image on every
 * call.
 */
package com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One square icon per drawable id of the list; position p shows ids.get(p).
 */
public class EffectIconAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Held by reference, so the caller's changes show after notifyDataSetChanged.
     */
    public final ArrayList<Integer> resIds;

    public EffectIconAdapter(Context context, ArrayList<Integer> resIds) {
        this.context = context;
        this.resIds = resIds;
    }

    @Override
    public int getCount() {
        return this.resIds.size();
    }

    @Override
    public Object getItem(int position) {
        return this.resIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is assumed to be an ImageView, as this adapter creates only those.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(this.context);
            // 64 dp square with padding of one sixteenth (4 dp); at density 3 that is 192 px with
            // 12 px padding.
            int size = (int) (64 * this.context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(size / 16, size / 16, size / 16, size / 16);
        }
        // Set on every call, since a reused cell still shows its previous icon.
        imageView.setImageResource(this.resIds.get(position));
        return imageView;
    }
}
