/*
 * Backs a list of font choices: each cell is a TextView showing the same sample text in the
 * typeface of its font file. Typefaces are loaded from the assets the first time a position is
 * shown and kept in an array of the same length as the file list, so later displays and scrolling
 * reuse them.
 */
package com;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One cell per font file of the assets, showing a sample in that typeface. Position p is font
 * file p.
 */
public class FontAdapter extends BaseAdapter {
    public final Context context;
    public final String[] fontFiles;
    /**
     * Cache indexed like fontFiles; all entries start null and each is filled the first time its
     * position is shown.
     */
    private final Typeface[] typefaces;

    public FontAdapter(Context context, String[] fontFiles) {
        this.context = context;
        this.fontFiles = fontFiles;
        this.typefaces = new Typeface[fontFiles.length];
    }

    @Override
    public int getCount() {
        return this.fontFiles.length;
    }

    @Override
    public Object getItem(int position) {
        return this.fontFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(this.context);
            // 56 dp tall rows that span the list's width.
            int height = (int) (56 * this.context.getResources().getDisplayMetrics().density);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(20.0f);
            // The sample text is the same in every cell, so it is set only when the cell is
            // created; recycling changes just the typeface.
            textView.setText("Abc");
        }
        if (this.typefaces[position] == null) {
            // Reading a font asset each time a cell scrolls into view would repeat the same work,
            // hence the cache.
            this.typefaces[position] = Typeface.createFromAsset(this.context.getAssets(), this.fontFiles[position]);
        }
        textView.setTypeface(this.typefaces[position]);
        return textView;
    }
}
