/*
 * Single accessor for the default SharedPreferences, so every screen that reads or writes settings
 * uses the same file as AdConfig and CropView.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The one place that hands out the app's preferences: the default shared preferences, which
 * every screen reads and writes.
 */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
