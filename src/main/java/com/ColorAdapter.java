package com;

import android.content.Context;

/**
 * List adapter over colour swatch drawables: smaller cells than ImageAdapter.
 */
public class ColorAdapter extends ImageAdapter {

    public ColorAdapter(Context context, Integer[] colorResIds) {
        super(context, colorResIds, 44, 6);
    }
}
