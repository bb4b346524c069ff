/*
 * Tests the start screen ATop with two photos in different folders. It checks that the grid
 * appears only once the read permission is granted, and that a tap opens ImageDetailActivity with
 * the tapped position. It also checks that the buttons open the album grid, the crop screen and
 * the information screen. The display sizes must be stored on the first start and left alone
 * afterwards.
 */
package app.website.addquick.neoneffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import app.image.AppSettings;
import app.image.StringIds;
import app.website.addquick.neoneffect.activity.AInfo;

@RunWith(RobolectricTestRunner.class)
public class ATopTest {
    @Before
    public void storePhotos() throws IOException {
        TestMedia media = TestMedia.register();
        // The ids 10 and 20 are in the folders Camera and Screens, and a grid count of 2 shows
        // that both folders are listed together.
        media.addPhoto(10, "Camera", 200, 100, null);
        media.addPhoto(20, "Screens", 100, 100, null);
    }

    private static String started(ATop top) {
        return shadowOf(top).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsEveryPhotoAndATapOpensThePager() {
        Screens.grantPhotos();
        ATop top = Robolectric.buildActivity(ATop.class).setup().get();
        GridView photos = top.findViewById(R.id.album_photo_grid);
        assertEquals(2, photos.getAdapter().getCount());
        photos.performItemClick(null, 1, 0);
        Intent pager = shadowOf(top).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), pager.getComponent().getClassName());
        // The tapped position, 1, is passed as extra_image, and from_activity is 0.
        assertEquals(0, pager.getIntExtra("from_activity", -1));
        assertEquals(1, pager.getIntExtra("extra_image", -1));
    }

    @Test
    public void thePhotosShowOnceTheirPermissionIsGranted() {
        ATop top = Robolectric.buildActivity(ATop.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        // Without grantPhotos, the screen requests READ_MEDIA_IMAGES and shows no grid yet.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        assertNull(top.findViewById(R.id.album_photo_grid));

        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling runs the work the callback posts, and after a denial there is still no grid.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(top.findViewById(R.id.album_photo_grid));

        // The permission is granted to the app before the callback reports it, so the screen's own
        // check agrees with the result.
        Screens.grantPhotos();
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        GridView photos = top.findViewById(R.id.album_photo_grid);
        assertEquals(2, photos.getAdapter().getCount());
    }

    @Test
    public void theButtonsOpenTheirScreens() {
        ATop top = Robolectric.buildActivity(ATop.class).setup().get();
        top.findViewById(R.id.top_albums).performClick();
        assertEquals(ImageGridActivity.class.getName(), started(top));

        Screens.putString(R.string.set_img_uri, "content://media/external/images/media/1");
        top.findViewById(R.id.top_pick).performClick();
        Intent pick = shadowOf(top).getNextStartedActivity();
        assertEquals(ACrop.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("CallByTop", false));
        // Tapping pick replaces the stored URI with setvalue_no_uri, so the crop screen starts
        // without a photo and opens the picker.
        assertEquals(top.getString(R.string.setvalue_no_uri), Screens.getString(R.string.set_img_uri));

        top.findViewById(R.id.top_info).performClick();
        // The information screen is started for a result.
        ShadowActivity.IntentForResult info = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(AInfo.class.getName(), info.intent.getComponent().getClassName());
    }

    @Test
    public void theDisplaySizesAreStoredOnce() {
        Robolectric.buildActivity(ATop.class).setup();
        // After the first start, the settings count as configured and a positive view width is
        // stored.
        assertTrue(AppSettings.INSTANCE.isConfigured(Screens.app()));
        assertTrue(Screens.getInt(StringIds.prefKeyViewWidth, 0) > 0);
        // Overwriting the width with 123 and starting again checks that a second start leaves the
        // stored sizes alone.
        PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit()
                .putInt(Screens.app().getString(StringIds.prefKeyViewWidth), 123).commit();
        Robolectric.buildActivity(ATop.class).setup();
        assertEquals(123, Screens.getInt(StringIds.prefKeyViewWidth, 0));
    }
}
