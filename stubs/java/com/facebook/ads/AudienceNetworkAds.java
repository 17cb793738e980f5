// Stand-in for the Meta Audience Network ad SDK: no ad ever fills, every load reports its failure.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /** Nothing to set up: this stand-in serves no ads. */
    public static void initialize(Context context) {
    }
}
