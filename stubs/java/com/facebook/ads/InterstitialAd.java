// Stand-in for the Meta Audience Network ad SDK: no ad ever fills, every load reports its failure.
package com.facebook.ads;

public class InterstitialAd implements Ad {
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows nothing and says so: no ad is ever loaded. */
    public boolean show() {
        return false;
    }
}
