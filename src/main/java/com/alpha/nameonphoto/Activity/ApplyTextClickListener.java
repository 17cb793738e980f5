/*
 * Turns the text typed in the editor dialog into an image sticker: it copies the input's text,
 * font and colour onto the dialog's label, renders that label through its drawing cache, trims the
 * transparent border, stores the result in AdHelper.sharedBitmap, hands it to the activity as a
 * new sticker and closes the dialog.
 */
package com.alpha.nameonphoto.Activity;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.AdHelper;

public class ApplyTextClickListener implements View.OnClickListener {
    public final TextStampClickListener listener;

    public ApplyTextClickListener(TextStampClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.textView.setText(FXActivity.getTextInput(listener.activity).getText().toString());
        listener.textView.setTypeface(FXActivity.getFontTypeface(listener.activity));
        listener.textView.setTextColor(FXActivity.getTextColor(listener.activity));
        listener.textView.setGravity(Gravity.CENTER);
        // Empty input only shows a toast, and the dialog stays open so the user can type and tap
        // done again.
        if (listener.textView.getText().toString().equals("")) {
            Toast.makeText(listener.activity.getApplicationContext(), "add text first to continue", Toast.LENGTH_LONG).show();
        } else {
            ImageView imageView = new ImageView(listener.activity.getApplicationContext());
            listener.textView.buildDrawingCache();
            imageView.setImageBitmap(listener.textView.getDrawingCache());
            imageView.setVisibility(View.GONE);
            AdHelper.sharedBitmap = FXActivity.captureView(imageView);
            AdHelper.sharedBitmap = listener.activity.cropTransparentEdges(AdHelper.sharedBitmap);
            FXActivity.createBitmapStickerFor(listener.activity, AdHelper.sharedBitmap);
            FXActivity.getTextDialog(listener.activity).dismiss();
        }
    }
}
