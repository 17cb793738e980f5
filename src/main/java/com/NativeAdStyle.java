/*
 * Holds the background a native ad template uses, set through Builder. The builder hands out the
 * same instance it keeps changing, so withBackground called after build also changes that style.
 */
package com;

import android.graphics.drawable.ColorDrawable;

/**
 * Look of a native ad template: for now its background.
 */
public class NativeAdStyle {

    private ColorDrawable background;

    public ColorDrawable getBackground() {
        // Null when withBackground was never called.
        return background;
    }

    public static class Builder {

        private final NativeAdStyle style = new NativeAdStyle();

        public Builder withBackground(ColorDrawable background) {
            style.background = background;
            return this;
        }

        public NativeAdStyle build() {
            return style;
        }
    }
}
