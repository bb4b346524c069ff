/*
 * Checks under Robolectric how AppSettings reads and writes its preferences: the rotation and
 * interval checks against times passed in explicitly, and the screen sizes stored for the editor.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.preferences.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceHelper.getPreferences(context);

    @Test
    public void checkIntervalReopensOnlyAfterTheStoredInterval() {
        // Stores 5 under the interval key before any call, so the checks below use it.
        prefs.edit().putLong(context.getString(StringIds.stringIdLowerQ), 5L).commit();
        long start = 1_700_000_000_000L;
        // Elapsed time counts from the call before last, so the third quick call clears the flag.
        assertTrue(AppSettings.checkAndRotate(context, start));
        assertTrue(AppSettings.checkAndRotate(context, start + 1_000L));
        assertFalse(AppSettings.checkAndRotate(context, start + 2_000L));
        long last = start + 2_000L;

        // The boundary lies between 300,999 and 301,000 ms after the last rotate call: one
        // millisecond earlier fails, and exactly that much passes.
        assertFalse(AppSettings.checkInterval(context, last + 300_999L));
        assertTrue(AppSettings.checkInterval(context, last + 301_000L));
        // The flag is set again, so even an early call passes now.
        assertTrue(AppSettings.checkInterval(context, last));
    }

    @Test
    public void persistedSizesAreReadUnderTheEditorsKeys() {
        // Relies on empty preferences; Robolectric sets up a new application for each test, so
        // nothing is stored yet.
        assertFalse(AppSettings.INSTANCE.isConfigured(context));

        AppSettings.INSTANCE.persistSizes(context, 1080, 2000);

        assertTrue(AppSettings.INSTANCE.isConfigured(context));
        // The width is stored unchanged under two keys and the reduced height also under two keys,
        // so both readers of each value agree.
        assertEquals(1080, prefs.getInt(context.getString(StringIds.prefKeyViewWidth), 0));
        assertEquals(1080, prefs.getInt(context.getString(StringIds.panel_width), 0));
        // 2000 less the 50 dp banner and the two bars (100 dp and 96 dp) at density 1.
        assertEquals(1754, prefs.getInt(context.getString(StringIds.prefKeyViewHeight), 0));
        assertEquals(1754, prefs.getInt(context.getString(StringIds.edit_area_height), 0));
    }
}
