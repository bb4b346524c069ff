/*
 * Reads and writes the ad consent values through PreferenceHelper, with each preference key taken
 * from a string resource.
 */
package app.website.addquick.neoneffect;

import android.content.Context;
import android.content.SharedPreferences;

import app.preferences.PreferenceHelper;

/**
 * The ad consent state, kept in the default shared preferences. The consent code is -10 while no
 * choice is stored (no ad is requested), 10 for personalized and 11 for non-personalized ads. The
 * region code is 0 in the EU, where the consent choice is offered. The last flag tells that no
 * consent form can be shown.
 */
public final class AdConfig {
    private AdConfig() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceHelper.getPreferences(context);
    }

    public static int getConsentCode(Context context) {
        return prefs(context).getInt(context.getString(R.string.set_consent_code), -10);
    }

    public static void setConsentCode(Context context, int code) {
        // apply writes in the background, but a read made right after it still sees the new value
        // through the in-memory SharedPreferences.
        prefs(context).edit().putInt(context.getString(R.string.set_consent_code), code).apply();
    }

    /** Forgets the stored choice, so the code reads -10 again. */
    public static void resetConsent(Context context) {
        prefs(context).edit().remove(context.getString(R.string.set_consent_code)).apply();
    }

    public static int getRegionCode(Context context) {
        // With nothing stored this returns 0, so an unset region reads as the EU and the consent
        // choice is offered.
        return prefs(context).getInt(context.getString(R.string.set_region_code), 0);
    }

    public static boolean isConsentUnavailable(Context context) {
        // Defaults to false, so a consent form counts as available until the flag is stored.
        return prefs(context).getBoolean(context.getString(R.string.set_consent_unavailable), false);
    }
}
