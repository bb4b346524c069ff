package app.website.addquick.neoneffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import app.image.AppSettings;
import app.website.addquick.neoneffect.ATop;
import app.website.addquick.neoneffect.AdConfig;
import app.website.addquick.neoneffect.ImageGridActivity;
import app.website.addquick.neoneffect.R;
import app.website.addquick.neoneffect.Screens;
import app.website.addquick.neoneffect.TestMedia;

/** The information screen opened from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class AInfoTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid has the columns and cells of the type, and its thumbnails are decoded near the cell size. */
    private static void assertGrid(GridView grid, int columns, int cell) {
        assertEquals(columns, grid.getNumColumns());
        ImageView first = (ImageView) grid.getChildAt(0);
        // The cell size is compared with the laid-out height of the first child.
        assertEquals(cell, first.getHeight());
        // The layout happens before the thumbnail drawable is set, so this waits for it rather
        // than reading it at once.
        Screens.waitFor(() -> first.getDrawable() != null);
        int side = ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth();
        // The decoded width may be at most just under twice the cell: a 75 cell accepts widths
        // from 75 to 149.
        assertTrue(side >= cell && side < 2 * cell);
    }

    @Test
    public void theGalleryTypeChoiceSetsThePhotoGrids() throws IOException {
        // A single 600 by 600 photo gives every grid a first cell, and 600 is above the largest
        // bound of 2 * 150 = 300, so the check fails if the full-size image is shown.
        TestMedia.register().addPhoto(1, "Camera", 600, 600, null);
        Screens.grantPhotos();
        // Indexed by gallery type, so every type fills the same 300 width: 4 * 75, 3 * 100 and 2 *
        // 150.
        int[] columns = {4, 3, 2};
        int[] cells = {75, 100, 150};
        String[] labels = {"Small grid", "Medium grid", "Large grid"};
        for (int type = 0; type < 3; type++) {
            AInfo info = Robolectric.buildActivity(AInfo.class).setup().get();
            info.findViewById(R.id.gallery_type_row).performClick();
            // The chosen item index becomes the stored count, as the next assertion shows.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
            assertEquals(type, AppSettings.INSTANCE.getStoredCount(info));
            assertEquals(labels[type], ((TextView) info.findViewById(R.id.gallery_type_text)).getText().toString());

            // Built after the choice, so the grid reads the type stored this round when it is set
            // up.
            ATop top = Robolectric.buildActivity(ATop.class).setup().get();
            assertGrid(top.findViewById(R.id.album_photo_grid), columns[type], cells[type]);
            ImageGridActivity albums = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
            ((ListView) albums.findViewById(R.id.album_bucket_list)).performItemClick(null, 0, 0);
            idle();
            assertGrid(albums.findViewById(R.id.album_photo_grid), columns[type], cells[type]);
        }
    }

    @Test
    public void theAdsSwitchIsKeptAcrossRestarts() {
        ActivityController<AInfo> first = Robolectric.buildActivity(AInfo.class).setup();
        ((Switch) first.get().findViewById(R.id.ads_switch)).setChecked(true);
        // A full teardown before rebuilding, so the checked state can only come from what the
        // first instance stored.
        first.pause().stop().destroy();
        AInfo again = Robolectric.buildActivity(AInfo.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.ads_switch)).isChecked());
    }

    @Test
    public void thePolicyOpensInAWebViewThatBackCloses() {
        AInfo info = Robolectric.buildActivity(AInfo.class).setup().get();
        FrameLayout web = info.findViewById(R.id.web_container);
        info.findViewById(R.id.privacy_policy_button).performClick();
        // The page is taken as the last child of the container after the click.
        WebView page = (WebView) web.getChildAt(web.getChildCount() - 1);
        assertEquals(info.getString(R.string.addquick_url_pp_gdpr), shadowOf(page).getLastLoadedUrl());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back removes the page from the top of the container, and only the second back
        // finishes the screen.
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
