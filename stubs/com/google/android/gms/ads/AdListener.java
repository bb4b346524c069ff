// Stand-in for the vendor mobile-ads SDK class, written for this project: no-op callbacks that
// the stand-in BaseAdView calls on load failure and when its local "Ad" box is clicked.
package com.google.android.gms.ads;

/**
 * There is no onAdLoaded here, although the SDK's AdListener has one.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }
}
