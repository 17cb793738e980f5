package com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * The two effects of the FX editor's bars. Both return a new bitmap and leave the source as it
 * is.
 */
public class FilterProcessor {

    /**
     * Vignette: darkens the picture towards its corners. strength 0..100 is the darkness of the
     * corners in percent; the centre keeps its colours.
     */
    public Bitmap applyStrength(Bitmap src, int strength) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0.0F, 0.0F, null);
        int alpha = Math.max(0, Math.min(100, strength)) * 255 / 100;
        float radius = (float) Math.hypot(w / 2.0, h / 2.0);
        Paint paint = new Paint();
        paint.setShader(new RadialGradient(w / 2.0F, h / 2.0F, radius,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(alpha, 0, 0, 0)},
                new float[]{0.0F, 0.5F, 1.0F}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        return result;
    }

    /**
     * Sepia tone mixed in by amount 0..100 percent: 0 leaves the colours, 100 is full sepia.
     */
    public Bitmap applyAmount(Bitmap src, float amount) {
        float t = Math.max(0.0F, Math.min(100.0F, amount)) / 100.0F;
        float[] sepia = {
                0.393F, 0.769F, 0.189F, 0, 0,
                0.349F, 0.686F, 0.168F, 0, 0,
                0.272F, 0.534F, 0.131F, 0, 0,
                0, 0, 0, 1, 0};
        float[] mix = new float[20];
        for (int i = 0; i < 20; i++) {
            float identity = (i % 6 == 0) ? 1.0F : 0.0F;
            mix[i] = identity + (sepia[i] - identity) * t;
        }
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(mix)));
        new Canvas(result).drawBitmap(src, 0.0F, 0.0F, paint);
        return result;
    }
}
