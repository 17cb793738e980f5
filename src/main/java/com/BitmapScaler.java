package com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Fits a bitmap into a fixed size. */
public final class BitmapScaler {

    private BitmapScaler() {
    }

    /**
     * Returns a width x height bitmap with the source scaled to fit, aspect ratio kept, centred.
     * The rest stays transparent, as the result is laid over the video as its frame.
     */
    public static Bitmap scale(Bitmap source, int width, int height) {
        float ratio = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        int w = Math.round(source.getWidth() * ratio);
        int h = Math.round(source.getHeight() * ratio);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
