// Stand-in for the Google Mobile Ads SDK: no ad ever fills, every load reports its failure.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
