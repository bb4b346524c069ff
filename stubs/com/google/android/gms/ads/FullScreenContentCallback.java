// Stand-in for the vendor mobile-ads SDK class, written for this project: no-op callbacks that
// the stand-in InterstitialAd calls when its local show() "opens" and "dismisses" the ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    /**
     * There is no onAdClicked or onAdImpression here, unlike the SDK.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
