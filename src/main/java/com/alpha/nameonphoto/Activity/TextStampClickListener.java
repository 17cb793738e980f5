package com.alpha.nameonphoto.Activity;

import android.view.View;
import android.widget.TextView;

/**
 * Carries the activity and the dialog's stamp TextView, both read by ApplyTextClickListener.
 */
public class TextStampClickListener implements View.OnClickListener {
    public final FXActivity activity;
    public final TextView textView;

    public TextStampClickListener(FXActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    // The first tap only installs the listener that turns the text into a sticker
    @Override
    public void onClick(View view) {
        activity.confirmButton.setOnClickListener(new ApplyTextClickListener(this));
    }
}
