/*
 * Holds one shared instance that owns an interstitial ad, and static helpers for a banner ad and a
 * timed tooltip bubble, plus static fields that screens use to pass bitmaps and a music name to
 * each other. init must run before showInterstitial; until it has, interstitialAd is null and
 * showInterstitial calls the listener at once. showInterstitial stores the caller's listener in
 * pendingListener, and the ad's close callback takes it back out, starts loading the next ad and
 * then calls it. loadBanner and showTooltip use no instance state; each builds its views for one
 * call and wires its own callbacks.
 */
package com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alpha.nameonphoto.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

/** Ads (banner, interstitial), timed tooltips, and bitmaps and names handed between screens. */
public class AdHelper {
    /**
     * Created by the first getInstance call and never replaced in this class.
     */
    private static AdHelper instance;

    /**
     * These four fields are public and static so any screen can set or read them; nothing in this
     * class writes them.
     */
    public static boolean initialized;
    public static Bitmap textBitmap;
    public static Bitmap sharedBitmap;
    public static String selectedMusicName;

    /**
     * Null until init runs; showInterstitial treats null like an ad that has not loaded yet.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set only while an interstitial is on screen, and cleared when it closes, so each close calls
     * at most one listener once.
     */
    private AdShowListener pendingListener;

    public interface AdShowListener {
        void onAdClosed();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    /** Starts loading the interstitial shown later by showInterstitial. */
    public void init(Activity activity) {
        // The application context keeps the ad from holding on to the activity that called init.
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitialAdId));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The listener is copied and the field cleared before anything else, so a listener
                // that calls showInterstitial again can set a new pendingListener without it being
                // wiped.
                AdShowListener listener = pendingListener;
                pendingListener = null;
                // Starts loading the next ad straight away, so a later showInterstitial can find a
                // loaded one.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the interstitial when one is loaded; the listener runs when it closes, or at once without one. */
    public void showInterstitial(Activity activity, AdShowListener listener) {
        // Falls back to calling the listener directly if init never ran, no ad has finished
        // loading, or the activity is closing.
        if (interstitialAd != null && interstitialAd.isLoaded() && !activity.isFinishing()) {
            pendingListener = listener;
            interstitialAd.show();
        } else {
            // Called synchronously, so the caller goes on as if an ad had closed; listener must
            // not be null here.
            listener.onAdClosed();
        }
    }

    /** Adds a banner to container and loads it; when no banner comes, the placeholder shows instead. */
    public static AdView loadBanner(Activity activity, View container, final View placeholder, LinearLayout fanLayout) {
        // A new banner is built on every call; the caller gets it back and owns it.
        final AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.bannerAdId));
        // If container is not a ViewGroup, the banner is not attached anywhere but still loads and
        // is returned.
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                if (placeholder != null) {
                    placeholder.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                adView.setVisibility(View.GONE);
                if (placeholder != null) {
                    placeholder.setVisibility(View.VISIBLE);
                }
            }
        });
        // Loading starts now; one of the two callbacks above changes the visibility later.
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Shows stringRes in a bubble beside anchor for durationMs. position: 0 left, 1 above, 2 right,
     * 3 below; paddingDp pads the text; width and height are layout sizes (-2 = wrap content).
     */
    public static void showTooltip(final Activity activity, final View anchor, int stringRes, final int position,
                                   boolean dismissOnTouch, int paddingDp, boolean focusable,
                                   int width, int height, final int durationMs) {
        // density converts dp to pixels for the padding and the corner radius.
        float density = activity.getResources().getDisplayMetrics().density;
        TextView text = new TextView(activity);
        text.setText(stringRes);
        text.setTextColor(Color.WHITE);
        // Padding is twice paddingDp and the corner radius once it, so paddingDp 4 at density 2.0
        // gives 16 px of padding and an 8 px radius.
        int pad = Math.round(paddingDp * 2 * density);
        text.setPadding(pad, pad, pad, pad);
        GradientDrawable bubble = new GradientDrawable();
        // ARGB: alpha 0xE0 (224 of 255) over dark grey, so the bubble is almost opaque.
        bubble.setColor(0xE0303030);
        bubble.setCornerRadius(paddingDp * density);
        text.setBackground(bubble);
        final PopupWindow popup = new PopupWindow(text, width, height, focusable);
        popup.setOutsideTouchable(dismissOnTouch);
        if (dismissOnTouch) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
        // The anchor needs a window before a popup can show beside it.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                // By the time this runs, the screen may be closing or the anchor detached; the
                // tooltip is then dropped and no dismissal is scheduled.
                if (activity.isFinishing() || anchor.getWindowToken() == null) {
                    return;
                }
                View content = popup.getContentView();
                // The popup is not on screen yet, so its content is measured here to get the
                // bubble's natural size for the offsets below.
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int w = content.getMeasuredWidth();
                int h = content.getMeasuredHeight();
                int x = 0;
                int y = 0;
                // Offsets are relative to the anchor's bottom-left corner. For 0, x = -w puts the
                // bubble's right edge on the anchor's left, and y centres it vertically: anchor
                // 100 tall, bubble 40 gives y = -70, so the bubble spans 30 to 70, centred on 50.
                if (position == 0) {
                    x = -w;
                    y = -(anchor.getHeight() + h) / 2;
                } else if (position == 1) {
                    x = (anchor.getWidth() - w) / 2;
                    y = -(anchor.getHeight() + h);
                } else if (position == 2) {
                    x = anchor.getWidth();
                    y = -(anchor.getHeight() + h) / 2;
                } else {
                    x = (anchor.getWidth() - w) / 2;
                }
                popup.showAsDropDown(anchor, x, y);
                // The bubble may already be closed by a tap or an outside touch, hence the
                // isShowing check before dismissing.
                anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popup.isShowing()) {
                            popup.dismiss();
                        }
                    }
                }, durationMs);
            }
        });
    }
}
