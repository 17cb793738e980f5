package com;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The FX editor's 19 colour filters. Each one sets a colour filter on the ImageView, replacing the
 * previous one, so the bitmap itself is untouched; filter 0 shows the original colours.
 */
public class ImageEffects {

    private static void apply(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    private static void apply(ImageView view, float[] matrix) {
        apply(view, new ColorMatrix(matrix));
    }

    private static ColorMatrix saturation(float s) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        return m;
    }

    // Scales each channel and adds an offset (0..255 scale).
    private static float[] scale(float r, float g, float b, float offset) {
        return new float[]{r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0};
    }

    // Contrast c around mid grey.
    private static float[] contrast(float c) {
        return scale(c, c, c, 127.5F * (1 - c));
    }

    // Grey tinted by the given channel weights.
    private static float[] tint(float r, float g, float b) {
        return new float[]{
                0.299F * r, 0.587F * r, 0.114F * r, 0, 0,
                0.299F * g, 0.587F * g, 0.114F * g, 0, 0,
                0.299F * b, 0.587F * b, 0.114F * b, 0, 0,
                0, 0, 0, 1, 0};
    }

    /** Original colours. */
    public static void applyFilter0(ImageView view) {
        view.clearColorFilter();
    }

    /** Greyscale. */
    public static void applyFilter1(ImageView view) {
        apply(view, saturation(0));
    }

    /** Sepia. */
    public static void applyFilter2(ImageView view) {
        apply(view, new float[]{0.393F, 0.769F, 0.189F, 0, 0, 0.349F, 0.686F, 0.168F, 0, 0,
                0.272F, 0.534F, 0.131F, 0, 0, 0, 0, 0, 1, 0});
    }

    /** Negative. */
    public static void applyFilter3(ImageView view) {
        apply(view, scale(-1, -1, -1, 255));
    }

    /** Vivid: saturation doubled. */
    public static void applyFilter4(ImageView view) {
        apply(view, saturation(2));
    }

    /** Faded: half saturation, lifted blacks. */
    public static void applyFilter5(ImageView view) {
        ColorMatrix m = saturation(0.5F);
        m.postConcat(new ColorMatrix(scale(0.8F, 0.8F, 0.8F, 40)));
        apply(view, m);
    }

    /** Warm. */
    public static void applyFilter6(ImageView view) {
        apply(view, scale(1.15F, 1.0F, 0.8F, 0));
    }

    /** Cool. */
    public static void applyFilter7(ImageView view) {
        apply(view, scale(0.8F, 1.0F, 1.2F, 0));
    }

    /** Brighter. */
    public static void applyFilter8(ImageView view) {
        apply(view, scale(1, 1, 1, 50));
    }

    /** Darker. */
    public static void applyFilter9(ImageView view) {
        apply(view, scale(0.65F, 0.65F, 0.65F, 0));
    }

    /** High contrast. */
    public static void applyFilter10(ImageView view) {
        apply(view, contrast(1.6F));
    }

    /** Low contrast. */
    public static void applyFilter11(ImageView view) {
        apply(view, contrast(0.6F));
    }

    /** Red tone. */
    public static void applyFilter12(ImageView view) {
        apply(view, tint(1.2F, 0.5F, 0.5F));
    }

    /** Green tone. */
    public static void applyFilter13(ImageView view) {
        apply(view, tint(0.5F, 1.2F, 0.5F));
    }

    /** Blue tone. */
    public static void applyFilter14(ImageView view) {
        apply(view, tint(0.5F, 0.6F, 1.3F));
    }

    /** Polaroid. */
    public static void applyFilter15(ImageView view) {
        apply(view, new float[]{1.438F, -0.062F, -0.062F, 0, 0, -0.122F, 1.378F, -0.122F, 0, 0,
                -0.016F, -0.016F, 1.483F, 0, 0, 0, 0, 0, 1, 0});
    }

    /** Strong black and white. */
    public static void applyFilter16(ImageView view) {
        ColorMatrix m = saturation(0);
        m.postConcat(new ColorMatrix(contrast(2.0F)));
        apply(view, m);
    }

    /** Red and blue swapped. */
    public static void applyFilter17(ImageView view) {
        apply(view, new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0});
    }

    /** Vintage: muted, warm, faded. */
    public static void applyFilter18(ImageView view) {
        ColorMatrix m = saturation(0.6F);
        m.postConcat(new ColorMatrix(scale(1.05F, 0.95F, 0.75F, 25)));
        apply(view, m);
    }
}
