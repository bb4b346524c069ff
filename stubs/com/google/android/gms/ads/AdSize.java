// Stand-in for the vendor mobile-ads SDK class, written for this project: a width and height in
// dp, with the adaptive banner height worked out locally from the width.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private static final int MIN_HEIGHT_DP = 50;
    private static final int MAX_HEIGHT_DP = 90;

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** A banner as wide as widthDp, about widthDp / 6.4 tall, kept within 50..90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The context is not read here, whereas the SDK uses it to reach the device display.
        int width = Math.max(0, widthDp);
        int height = Math.round(width / 6.4f);
        height = Math.max(MIN_HEIGHT_DP, Math.min(MAX_HEIGHT_DP, height));
        return new AdSize(width, height);
    }

    /** Width in dp. */
    public int getWidth() {
        return widthDp;
    }

    /** Height in dp. */
    public int getHeight() {
        return heightDp;
    }
}
