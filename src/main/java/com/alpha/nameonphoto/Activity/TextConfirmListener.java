/*
 * Second-tap handler for the text dialog's add button. It copies the typed text, the chosen
 * typeface and color, and centre gravity into the dialog's preview view. Empty text is refused
 * with a toast; otherwise the preview is turned into a cropped bitmap, added as an overlay, and
 * the dialog is closed.
 */
package com.alpha.nameonphoto.Activity;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.AdHelper;

public class TextConfirmListener implements View.OnClickListener {
    public final TextInputListener inputListener;

    public TextConfirmListener(TextInputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    public void onClick(View v) {
        this.inputListener.inputView.setText(this.inputListener.activity.textInput.getText().toString());
        this.inputListener.inputView.setTypeface(this.inputListener.activity.currentTypeface);
        this.inputListener.inputView.setTextColor(this.inputListener.activity.textColor);
        this.inputListener.inputView.setGravity(Gravity.CENTER);
        if (this.inputListener.inputView.getText().toString().equals("")) {
            Toast.makeText(this.inputListener.activity.getApplicationContext(), "add text first to continue", Toast.LENGTH_LONG).show();
            return;
        }
        ImageView imageView = new ImageView(this.inputListener.activity.getApplicationContext());
        this.inputListener.inputView.buildDrawingCache();
        // The image view is never attached to the screen; it exists only to be rendered.
        imageView.setImageBitmap(this.inputListener.inputView.getDrawingCache());
        imageView.setVisibility(View.GONE);
        // The new view has never been measured, so renderViewToBitmap measures it at WRAP_CONTENT
        // first.
        AdHelper.textBitmap = PreviewActivity.renderViewToBitmap(imageView);
        // Trims the transparent margins; the result is null if every pixel is transparent.
        AdHelper.textBitmap = this.inputListener.activity.cropToContent(AdHelper.textBitmap);
        this.inputListener.activity.applyTextBitmap(AdHelper.textBitmap);
        this.inputListener.activity.textDialog.dismiss();
    }
}
