package com.alpha.nameonphoto.Activity;

import android.view.View;
import android.widget.TextView;

/**
 * Listener for the first tap on add-text. It keeps the activity and the text view that the confirm
 * step renders, and that step needs a second tap.
 */
public class TextInputListener implements View.OnClickListener {
    public final PreviewActivity activity;
    public final TextView inputView;

    public TextInputListener(PreviewActivity activity, TextView inputView) {
        this.activity = activity;
        this.inputView = inputView;
    }

    @Override
    public void onClick(View v) {
        // The first tap only installs the handler that turns the text into an overlay.
        this.activity.addTextButton.setOnClickListener(new TextConfirmListener(this));
    }
}
