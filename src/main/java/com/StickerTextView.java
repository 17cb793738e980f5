/*
 * Shows text as sticker content: a TextView at 32sp, white with a black shadow and 8dp padding,
 * sized to its text and handed to StickerBase.setContent; the setters restyle that TextView.
 */
package com;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A sticker showing a line of text.
 */
public class StickerTextView extends StickerBase {

    private final TextView textView;

    public StickerTextView(Context context) {
        this(context, null);
    }

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        textView.setTextColor(Color.WHITE);
        // A radius 4 shadow offset by 1 px keeps the white text readable on light photos.
        textView.setShadowLayer(4, 1, 1, Color.BLACK);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        // Wrap-content sizing lets the sticker and its border grow or shrink with the text set
        // later.
        setContent(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        // Replaces the white set in the constructor.
        textView.setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }
}
