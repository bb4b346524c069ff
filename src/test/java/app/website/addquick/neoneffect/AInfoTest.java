/*
 * Tests the information screen AInfo. Choosing from the consent dialog stores a consent code, and
 * storing a region code hides the consent row. The mute switch survives into a new instance. The
 * back key closes the privacy policy view before it finishes the screen.
 */
package app.website.addquick.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The information screen that the host starts (no route in the app leads to it). */
@RunWith(RobolectricTestRunner.class)
public class AInfoTest {
    /**
     * The click and the item choice both post work to the main looper, so it is idled after each
     * one. The dialog is found as the latest alert dialog.
     */
    private static void chooseConsent(AInfo info, int item) {
        info.findViewById(R.id.info_menu_setting_ad_eu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inTheEuBothConsentChoicesAreStored() {
        AInfo info = Robolectric.buildActivity(AInfo.class).setup().get();
        // With no region code stored, the consent row is visible.
        assertEquals(View.VISIBLE, info.findViewById(R.id.info_menu_setting_ad_eu).getVisibility());
        chooseConsent(info, 0);
        assertEquals(10, AdConfig.getConsentCode(info));
        chooseConsent(info, 1);
        // Item 0 stores 10 and item 1 stores 11, and the second choice replaces the first.
        assertEquals(11, AdConfig.getConsentCode(info));
    }

    @Test
    public void outsideTheEuThereIsNoConsentRow() {
        // A region code of 1 makes the screen hide the consent row.
        Screens.putInt(R.string.set_region_code, 1);
        AInfo info = Robolectric.buildActivity(AInfo.class).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.info_menu_setting_ad_eu).getVisibility());
    }

    @Test
    public void theMuteSwitchIsKept() {
        ActivityController<AInfo> first = Robolectric.buildActivity(AInfo.class).setup();
        ((Switch) first.get().findViewById(R.id.setting_switch_ad_mute)).setChecked(true);
        // The first instance is destroyed before the second is built, so the checked state must
        // come from storage and not from a live view.
        first.pause().stop().destroy();
        AInfo again = Robolectric.buildActivity(AInfo.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.setting_switch_ad_mute)).isChecked());
    }

    @Test
    public void backClosesThePolicyFirst() {
        AInfo info = Robolectric.buildActivity(AInfo.class).setup().get();
        android.widget.FrameLayout frame = info.findViewById(R.id.info_FrameLayout);
        // Counting children first keeps the test independent of what the layout already holds.
        int children = frame.getChildCount();
        info.findViewById(R.id.info_menu_privacy_policy).performClick();
        assertEquals(children + 1, frame.getChildCount());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back removes the added policy view. Only the second back finishes the
        // activity.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(children, frame.getChildCount());
        info.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(info.isFinishing());
    }
}
