/*
 * Builds the dialog from code: a preview strip followed by labelled seek bars, with the starting
 * colour split into the hsv array and alpha. Each bar writes its channel into that shared state
 * and repaints the preview. pickedColor combines the state into one colour, which OK passes to
 * onOk. Without supportsAlpha there is no opacity bar and alpha stays 255.
 */
package com;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog to pick any colour with hue, saturation and value bars (and an alpha bar when
 * supportsAlpha) over a preview swatch. OK reports the colour, Cancel or back reports onCancel.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorPickedListener {
        void onCancel(ColorPickerDialog dialog);

        void onOk(ColorPickerDialog dialog, int color);
    }

    /**
     * Hue in degrees 0 to 360, saturation and value 0 to 1; shared by the bars, the preview and
     * the result.
     */
    private final float[] hsv = new float[3];
    private int alpha;
    private final View preview;

    public ColorPickerDialog(Context context, int color, boolean supportsAlpha, final OnColorPickedListener listener) {
        super(context);
        Color.colorToHSV(color, hsv);
        // Without the alpha bar the picked colour is opaque.
        alpha = supportsAlpha ? Color.alpha(color) : 255;

        // 16 dp in pixels, used for the padding; the preview strip is three times that, 48 dp,
        // tall.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, 0);
        preview = new View(context);
        content.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 3));
        // Bars use whole degrees for hue and percent for saturation and brightness. hsv keeps its
        // exact values until a bar is moved, because each listener is set after setProgress.
        addBar(content, "Hue", 360, Math.round(hsv[0]), 0);
        addBar(content, "Saturation", 100, Math.round(hsv[1] * 100), 1);
        addBar(content, "Brightness", 100, Math.round(hsv[2] * 100), 2);
        if (supportsAlpha) {
            addBar(content, "Opacity", 255, alpha, 3);
        }
        updatePreview();
        setView(content);

        // The colour is computed when OK is pressed, from whatever the bars last set.
        setButton(BUTTON_POSITIVE, "OK", (dialog, which) -> listener.onOk(ColorPickerDialog.this, pickedColor()));
        setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> listener.onCancel(ColorPickerDialog.this));
        // Back or an outside touch cancels the dialog; this reports it like the Cancel button.
        setOnCancelListener((DialogInterface dialog) -> listener.onCancel(ColorPickerDialog.this));
    }

    /** Adds a labelled bar; channel 0-2 is hue, saturation, value, 3 is alpha. */
    private void addBar(LinearLayout content, String label, int max, int progress, final int channel) {
        TextView title = new TextView(getContext());
        title.setText(label);
        content.addView(title);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Hue goes in unscaled; channels 1 and 2 turn percent back into 0 to 1 (value 50
                // gives 0.5f), and channel 3 is the 0 to 255 alpha itself.
                if (channel == 0) {
                    hsv[0] = value;
                } else if (channel == 3) {
                    alpha = value;
                } else {
                    hsv[channel] = value / 100f;
                }
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        content.addView(bar);
    }

    private int pickedColor() {
        // Combines the separate alpha with the three hsv values.
        return Color.HSVToColor(alpha, hsv);
    }

    private void updatePreview() {
        preview.setBackgroundColor(pickedColor());
    }
}
