// Stand-in for the Google Mobile Ads SDK: no ad ever fills, every load reports its failure.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public String getHeadline() {
        return "";
    }

    public String getBody() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
