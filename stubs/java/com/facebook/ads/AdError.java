// Stand-in for the Meta Audience Network ad SDK: no ad ever fills, every load reports its failure.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** Posts to the main looper the failure every load of this stand-in reports. */
    static void postNoFill(final Ad ad, final AdListener listener) {
        if (listener == null) {
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, new AdError(NO_FILL_ERROR_CODE, "No fill"));
            }
        });
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
