/*
 * Static helpers shared by the screen tests, all working on the Robolectric application: a polling
 * wait that runs the main looper, read and write access to the app preferences by string resource
 * key, the stored display sizes, the photo read permission, synthetic one-finger drags and a faked
 * online network. None keep state of their own.
 */
package app.website.addquick.neoneffect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import app.image.AppSettings;
import app.preferences.PreferenceHelper;

/** What the screen tests share: waiting for background work, preferences, touches, network. */
public final class Screens {
    private Screens() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, giving background threads time. */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 1500 rounds of idle and a 10 ms sleep, about 15 s; the sleep lets background
        // threads progress, since idle only runs the main looper.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // One more check after the last round, so a condition met during the final sleep still
        // passes; otherwise the test fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static void putString(int key, String value) {
        // Keys are string resources resolved to their text; commit writes synchronously, so the
        // screen under test reads the value at once.
        PreferenceHelper.getPreferences(app()).edit().putString(app().getString(key), value).commit();
    }

    public static void putInt(int key, int value) {
        PreferenceHelper.getPreferences(app()).edit().putInt(app().getString(key), value).commit();
    }

    public static String getString(int key) {
        // Gives null when the key was never stored.
        return PreferenceHelper.getPreferences(app()).getString(app().getString(key), null);
    }

    public static int getInt(int key, int missing) {
        return PreferenceHelper.getPreferences(app()).getInt(app().getString(key), missing);
    }

    /** The sizes that the start screen stores on its first start, for the 320 x 514 screen. */
    public static void storeDisplaySizes() {
        AppSettings.INSTANCE.persistSizes(app(), 320, 514);
    }

    /** The user grants the start screen's request to read the photos. */
    public static void grantPhotos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** A one-finger drag through the given points. */
    public static void drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        // All events share the down time t; moves get event times t + 2, t + 4 and so on, and the
        // up event t + length, so times keep rising. xy holds whole x,y pairs, at least one; with
        // exactly one the drag is a down and an up at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    /** Gives the active network internet access, so that the screens create their banners. */
    public static void goOnline() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // A fresh capabilities object holding only the internet capability is set for the active
        // network.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }
}
