/*
 * Tests when banners and the interstitial may show. Before each test the device is put online.
 * Through the StringIds keys, the stored consent code and the AdView's child count, it checks when
 * a banner holds an ad. On the editor's save tab, it checks that the interstitial's full-screen
 * callback runs and ASave is started.
 */
package app.website.addquick.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;

import app.image.StringIds;
import app.preferences.PreferenceHelper;
import app.website.addquick.neoneffect.activity.AEdit;

/** The stand-in banners and interstitial, and the rules that let them show. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void online() {
        Screens.goOnline();
    }

    private static AdView banner(android.app.Activity screen) {
        ViewGroup container = screen.findViewById(R.id.ad_view_container);
        // An empty container means no AdView at all, as after the open limit. An AdView with no
        // children means no ad was loaded into it.
        return container.getChildCount() == 0 ? null : (AdView) container.getChildAt(0);
    }

    private static APenSettings penSettings() {
        Intent intent = new Intent(Screens.app(), APenSettings.class).putExtra("toSetting", 113);
        return Robolectric.buildActivity(APenSettings.class, intent).setup().get();
    }

    @Test
    public void aClosedIntervalKeepsTheBannerEmpty() {
        // Storing false under stringIdLowerR and the current time under stringIdLowerO must leave
        // the banner without an ad.
        PreferenceHelper.getPreferences(Screens.app()).edit()
                .putBoolean(Screens.app().getString(StringIds.stringIdLowerR), false)
                .putLong(Screens.app().getString(StringIds.stringIdLowerO), System.currentTimeMillis())
                .commit();
        // toSetting 113 opens a settings screen that carries a banner.
        assertEquals(0, banner(penSettings()).getChildCount());
    }

    @Test
    public void theScreensOpenLimitRemovesTheBanner() {
        // With a rotation interval of 0 minutes, only the limit of three opens can end the ads.
        PreferenceHelper.getPreferences(Screens.app()).edit()
                .putLong(Screens.app().getString(StringIds.stringIdLowerP), 0L).commit();
        APenSettings settings = penSettings();
        AdView ad = banner(settings);
        // Before each click, the banner must hold one ad. Idling for two seconds runs the delayed
        // work before the ad is clicked, and after the third click the AdView must be gone.
        for (int open = 1; open <= 3; open++) {
            assertEquals(1, ad.getChildCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ad.getChildAt(0).performClick();
        }
        assertEquals(null, banner(settings));
    }

    @Test
    public void theConsentCodeGatesTheBanner() {
        Intent intent = new Intent(Screens.app(), ASave.class).putExtra("SEND_IMAGE_URI", "content://x/1");
        // With no consent code stored, the save screen's banner stays empty. Storing 11 lets a new
        // instance, built from the same intent, load an ad.
        assertEquals(0, banner(Robolectric.buildActivity(ASave.class, intent).setup().get()).getChildCount());
        Screens.putInt(R.string.set_consent_code, 11);
        assertEquals(1, banner(Robolectric.buildActivity(ASave.class, intent).setup().get()).getChildCount());
    }

    @Test
    public void theSaveScreenOpensAfterTheInterstitial() throws IOException {
        Uri photo = TestMedia.register().addPhoto(1, "Camera", 400, 300, null);
        Screens.putString(R.string.set_img_uri, photo.toString());
        // Like the crop tests, the editor needs the stored photo URI and display sizes, and the
        // canvas gains its view later.
        Screens.storeDisplaySizes();
        AEdit edit = Robolectric.buildActivity(AEdit.class).setup().get();
        ViewGroup canvas = edit.findViewById(R.id.canvas_container);
        Screens.waitFor(() -> canvas.getChildCount() == 1);
        assertEquals(1, banner(edit).getChildCount());

        edit.findViewById(R.id.tab_save).performClick();
        ShadowActivity shadow = shadowOf(edit);
        // The lambda can only capture effectively final locals, so a one-element array carries the
        // started intent out of waitFor.
        final Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(ASave.class.getName(), next[0].getComponent().getClassName());
        // The EditActivity log line confirms that the interstitial's full-screen callback ran.
        assertTrue(ShadowLog.getLogsForTag("EditActivity").stream()
                .anyMatch(log -> log.msg.equals("Ad showed fullscreen content.")));
    }
}
