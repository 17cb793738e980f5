/*
 * Shows one square image cell per drawable id in an array. The cell size and padding are given in
 * dp and turned into pixels once in the constructor, by the screen density. Each getView reuses an
 * ImageView passed back by the list or builds a new one, then sets its image for that position.
 */
package com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * List adapter over drawable ids: one square ImageView per id.
 */
public class ImageAdapter extends BaseAdapter {
    public final Context context;
    public final Integer[] resIds;
    /**
     * Pixel sizes from the constructor's dp values; fixed for the adapter's life.
     */
    private final int sizePx;
    private final int paddingPx;

    public ImageAdapter(Context context, Integer[] resIds) {
        // Default cells of 70 dp with 4 dp padding; subclasses pass their own sizes through the
        // protected constructor.
        this(context, resIds, 70, 4);
    }

    protected ImageAdapter(Context context, Integer[] resIds, int sizeDp, int paddingDp) {
        this.context = context;
        this.resIds = resIds;
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to whole pixels: 70 dp at density 2.0 gives 140 px, and 4 dp gives 8 px.
        this.sizePx = Math.round(sizeDp * density);
        this.paddingPx = Math.round(paddingDp * density);
    }

    @Override
    public int getCount() {
        return resIds.length;
    }

    @Override
    public Object getItem(int position) {
        return resIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Reuses only an ImageView, since any other view passed in could not show the image.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(sizePx, sizePx));
            imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Set on every call, since a reused cell still shows its previous image.
        imageView.setImageResource(resIds[position]);
        return imageView;
    }
}
