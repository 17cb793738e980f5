/*
 * Draws a white circle outline with a green fill whose top edge rises with a progress value kept
 * between 0 and 100. Each setProgress clamps the value and requests a redraw, and onDraw
 * recomputes the circle from the current size.
 */
package com.alpha.nameonphoto.photovideomaker.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A circle that fills with colour from the bottom up as the progress goes from 0 to 100. */
public class CircularFillableLoaders extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private int progress;

    public CircularFillableLoaders(Context context) {
        this(context, null);
    }

    public CircularFillableLoaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels: on a density-2 screen the stroke is 6 px.
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        fillPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
    }

    public void setProgress(int value) {
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shrinks by the full stroke width so the border stays inside the view; on a 200 by 100
        // view with a 6 px stroke, the radius is 44 and the centre is (100, 50).
        float radius = Math.min(getWidth(), getHeight()) / 2f - borderPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        // Fill line measured up from the bottom: with radius 44 and centre y 50, progress 25 gives
        // 94 - 88 * 25 / 100 = 72, so the fill covers the lowest quarter of the diameter.
        float level = cy + radius - 2 * radius * progress / 100;
        canvas.drawRect(cx - radius, level, cx + radius, cy + radius, fillPaint);
        // Restoring before drawing the border leaves the outline unclipped and on top of the fill.
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
