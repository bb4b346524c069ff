// Stand-in for the vendor mobile-ads SDK class, written for this project: it only keeps the app
// volume it is given, since the stand-in ads play no sound.
package com.google.android.gms.ads;

public final class MobileAds {
    private static float appVolume = 1f;

    private MobileAds() {
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
