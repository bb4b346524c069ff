// Stand-in for the vendor mobile-ads SDK class, written for this project: load() hands back a
// local ad on the main looper without any network, and show() displays nothing; it reports the
// ad as shown and then (posted) dismissed. A second show() reports a failure to show.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd() {
    }

    /** Reports onAdLoaded, or onAdFailedToLoad for an empty unit id, posted to the main looper. */
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        // The context and request are not read here, whereas the SDK uses both to fetch the ad.
        Handler handler = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            handler.post(() -> callback.onAdFailedToLoad(new LoadAdError()));
        } else {
            handler.post(() -> callback.onAdLoaded(new LocalInterstitialAd()));
        }
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Reports shown now and dismissed on the next main-looper turn; an ad shows only once. */
    public void show(Activity activity) {
        // Nothing is displayed and the activity is not used, whereas the SDK shows the ad over
        // that activity.
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError());
            }
            return;
        }
        shown = true;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback current = fullScreenContentCallback;
            if (current != null) {
                current.onAdDismissedFullScreenContent();
            }
        });
    }

    // The only concrete kind; callers get instances from load().
    private static final class LocalInterstitialAd extends InterstitialAd {
    }
}
