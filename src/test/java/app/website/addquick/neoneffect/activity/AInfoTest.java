package app.website.addquick.neoneffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.image.AppSettings;
import app.website.addquick.neoneffect.AdConfig;
import app.website.addquick.neoneffect.R;
import app.website.addquick.neoneffect.Screens;

/** The information screen opened from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class AInfoTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGalleryTypeChoiceIsStoredAndShown() {
        AInfo info = Robolectric.buildActivity(AInfo.class).setup().get();
        info.findViewById(R.id.gallery_type_row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, AppSettings.INSTANCE.getStoredCount(info));
        assertEquals(info.getString(R.string.gallery_type_label_2),
                ((TextView) info.findViewById(R.id.gallery_type_text)).getText().toString());
    }

    @Test
    public void theAdsSwitchIsKeptAcrossRestarts() {
        ActivityController<AInfo> first = Robolectric.buildActivity(AInfo.class).setup();
        ((Switch) first.get().findViewById(R.id.ads_switch)).setChecked(true);
        first.pause().stop().destroy();
        AInfo again = Robolectric.buildActivity(AInfo.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.ads_switch)).isChecked());
    }

    @Test
    public void thePolicyOpensInAWebViewThatBackCloses() {
        AInfo info = Robolectric.buildActivity(AInfo.class).setup().get();
        FrameLayout web = info.findViewById(R.id.web_container);
        info.findViewById(R.id.privacy_policy_button).performClick();
        WebView page = (WebView) web.getChildAt(web.getChildCount() - 1);
        assertEquals(info.getString(R.string.addquick_url_pp_gdpr), shadowOf(page).getLastLoadedUrl());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        info.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(web.getChildAt(web.getChildCount() - 1) != page);
        info.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void theConsentButtonRunsTheConsentFormToItsEnd() {
        AInfo info = Robolectric.buildActivity(AInfo.class).setup().get();
        View progress = info.findViewById(R.id.consent_progress);
        info.findViewById(R.id.consent_button).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(11, AdConfig.getConsentCode(info));
        assertEquals(View.GONE, progress.getVisibility());
    }
}
