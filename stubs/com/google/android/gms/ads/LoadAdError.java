// Stand-in for the vendor mobile-ads SDK class, written for this project: the error value the
// stand-in banner and interstitial report when a load is refused (no unit id or no size).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
