// Stand-in for the vendor mediation adapter class, written for this project: it does nothing and
// only serves as the class literal that keys network extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
