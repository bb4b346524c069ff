// Stand-in for the vendor mobile-ads SDK class, written for this project: no-op callbacks that
// the stand-in InterstitialAd.load reports to on the main looper.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
