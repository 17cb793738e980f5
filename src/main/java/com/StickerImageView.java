/*
 * Shows a drawable as sticker content: the constructor builds a square ImageView 120dp on each
 * side, scaled to fit, and hands it to StickerBase.setContent; setImageResource changes only the
 * picture, not the size.
 */
package com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A sticker showing a drawable.
 */
public class StickerImageView extends StickerBase {

    private final ImageView imageView;

    public StickerImageView(Context context) {
        this(context, null);
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // At density 3 the square is 360 px.
        int size = Math.round(120 * context.getResources().getDisplayMetrics().density);
        setContent(imageView, size, size);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }
}
