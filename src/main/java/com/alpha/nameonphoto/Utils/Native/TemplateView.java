/*
 * Builds a vertical column of a headline text, a body text and a button once, in the constructor.
 * setNativeAd then copies a native ad's headline, body and call to action into those same views
 * for each ad passed in, and setStyles applies the style's background to the whole frame.
 */
package com.alpha.nameonphoto.Utils.Native;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NativeAdStyle;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows a native ad: its headline, body and call to action, over the background of its style.
 */
public class TemplateView extends FrameLayout {

    private final TextView headline;
    private final TextView body;
    private final Button callToAction;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        headline = new TextView(context);
        body = new TextView(context);
        callToAction = new Button(context);
        column.addView(headline);
        column.addView(body);
        column.addView(callToAction);
        addView(column);
    }

    public void setStyles(NativeAdStyle styles) {
        // A style without a background leaves the current background in place rather than clearing
        // it.
        if (styles.getBackground() != null) {
            setBackground(styles.getBackground());
        }
    }

    public void setNativeAd(NativeAd ad) {
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        callToAction.setText(ad.getCallToAction());
        // With no call to action the button is GONE, so the column ends after the body; an ad that
        // has one makes it visible again.
        callToAction.setVisibility(ad.getCallToAction() == null ? GONE : VISIBLE);
    }
}
