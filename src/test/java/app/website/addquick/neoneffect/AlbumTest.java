/*
 * Drives the album screens in Robolectric against the test media store: four photos in two buckets
 * are stored before each test, the Camera bucket is opened from the bucket list, its second photo
 * is tapped, and the pager intent that the tap records is then started as its own activity. The
 * tests check the pager's shown bitmap, the intents its Edit and Crop buttons start, the image URI
 * kept in preferences, the title button, and a fresh grid. openCameraAlbum must come before
 * openSecondPhoto, which reads the grid the first returns.
 */
package app.website.addquick.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import app.website.addquick.neoneffect.activity.AEdit;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * URI of the 300 x 100 Camera photo, the one the grid's position 1 is expected to be; Edit and
     * Crop must store exactly this URI.
     */
    private Uri second;

    @Before
    public void storePhotos() throws IOException {
        // Three Camera photos (200 x 100, 300 x 100, 100 x 200) and one Screens photo; the tests
        // expect buckets in the order Camera, Screens, and the Camera grid in insert order, so
        // position 1 is the 3:1 photo.
        TestMedia media = TestMedia.register();
        media.addPhoto(10, "Camera", 200, 100, null);
        second = media.addPhoto(10, "Camera", 300, 100, null);
        media.addPhoto(10, "Camera", 100, 200, null);
        media.addPhoto(20, "Screens", 100, 100, null);
        // The 320-wide canvas checked in editStoresThePhotoAndTheEditorLoadsIt is derived from
        // these stored sizes.
        Screens.storeDisplaySizes();
    }

    private static void idle() {
        // Runs main-looper work that a click leaves behind before the next assertion reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(ImageGridActivity grid) {
        return ((TextView) grid.findViewById(R.id.album_top_title)).getText().toString();
    }

    /** Opens the album browser and the Camera album in it. */
    private ImageGridActivity openCameraAlbum() {
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        ListView buckets = grid.findViewById(R.id.album_bucket_list);
        assertEquals(2, buckets.getAdapter().getCount());
        assertEquals("Camera", buckets.getAdapter().getItem(0));
        assertEquals("Screens", buckets.getAdapter().getItem(1));
        // Position 0 is the Camera bucket; idle lets any work the click posts finish before the
        // title is read.
        buckets.performItemClick(null, 0, 0);
        idle();
        assertEquals("Camera", title(grid));
        return grid;
    }

    /** Taps the second photo of the album and opens the pager that it asks for. */
    private ImageDetailActivity openSecondPhoto(ImageGridActivity grid) {
        GridView photos = grid.findViewById(R.id.album_photo_grid);
        assertEquals(3, photos.getAdapter().getCount());
        photos.performItemClick(null, 1, 0);
        // Robolectric records started activities rather than launching them, so the intent is
        // taken from the shadow; extra_image carries the tapped position 1 and from_activity the
        // value 1.
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("extra_image", -1));
        assertEquals(1, intent.getIntExtra("from_activity", -1));
        return Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
    }

    private static Bitmap shownPage(ImageDetailActivity detail) {
        // One-element array so the lambda can hand back the found view; of the pager's fragments,
        // the one whose menu is visible is taken as the page on screen.
        final ImageView[] page = new ImageView[1];
        Screens.waitFor(() -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (f.isMenuVisible() && f.getView() != null) {
                    page[0] = f.getView().findViewById(R.id.album_page_image);
                }
            }
            // The drawable may arrive after setup, so waitFor polls until the visible page's image
            // has one.
            return page[0] != null && page[0].getDrawable() != null;
        });
        return ((BitmapDrawable) page[0].getDrawable()).getBitmap();
    }

    @Test
    public void theSecondPhotoOpensOnPageOneWithItsPixels() {
        ImageDetailActivity detail = openSecondPhoto(openCameraAlbum());
        Bitmap shown = shownPage(detail);
        // 300 / 100 gives 3.0; the 0.05 tolerance allows for rounding if the bitmap is scaled.
        assertEquals(3.0, shown.getWidth() / (double) shown.getHeight(), 0.05);
        // Points at a quarter and three quarters fall in the red top-left and yellow bottom-right
        // quadrants TestMedia paints; the loose colour thresholds allow for JPEG error.
        int topLeft = shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 4);
        int bottomRight = shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() * 3 / 4);
        assertTrue(Color.red(topLeft) > 200 && Color.green(topLeft) < 60);
        assertTrue(Color.red(bottomRight) > 200 && Color.green(bottomRight) > 200 && Color.blue(bottomRight) < 60);
    }

    @Test
    public void editStoresThePhotoAndTheEditorLoadsIt() {
        ImageDetailActivity detail = openSecondPhoto(openCameraAlbum());
        detail.findViewById(R.id.detail_image_enter).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(AEdit.class.getName(), edit.getComponent().getClassName());
        // Edit also stores the photo's URI under set_img_uri in the preferences, where the editor
        // can read it.
        assertEquals(second.toString(), Screens.getString(R.string.set_img_uri));

        AEdit editor = Robolectric.buildActivity(AEdit.class, edit).setup().get();
        ViewGroup canvas = editor.findViewById(R.id.canvas_container);
        // The canvas container gets its one child only once the photo is loaded; a 3:1 photo
        // across the stored 320 width gives 320 / 3 = 106.7 high, hence 107 with a tolerance of 1.
        Screens.waitFor(() -> canvas.getChildCount() == 1);
        assertEquals(320, canvas.getLayoutParams().width);
        assertEquals(107, canvas.getLayoutParams().height, 1);
    }

    @Test
    public void cropOpensTheCropScreenWithThePhoto() {
        ImageDetailActivity detail = openSecondPhoto(openCameraAlbum());
        detail.findViewById(R.id.detail_image_crop).performClick();
        Intent crop = shadowOf(detail).getNextStartedActivity();
        assertEquals(ACrop.class.getName(), crop.getComponent().getClassName());
        assertEquals(1, crop.getIntExtra("from_activity", -1));
        assertEquals(second.toString(), Screens.getString(R.string.set_img_uri));
    }

    @Test
    public void theTitleButtonGoesBackToTheBucketsThenToTop() {
        ImageGridActivity grid = openCameraAlbum();
        // The first tap on the title button leaves the album for the bucket list, shown with the
        // select_bucket title.
        grid.findViewById(R.id.album_top_totop).performClick();
        idle();
        assertEquals(grid.getString(R.string.select_bucket), title(grid));
        assertTrue(grid.findViewById(R.id.album_bucket_list).isShown());
        // The second tap, now on the bucket list, starts ATop.
        grid.findViewById(R.id.album_top_totop).performClick();
        assertEquals(ATop.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reopeningAfterThePagerShowsTheSameAlbum() {
        openSecondPhoto(openCameraAlbum());
        // This new instance gets no intent, so the Camera album it shows must come from state left
        // by the first run.
        ImageGridActivity again = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        assertEquals("Camera", title(again));
        GridView photos = again.findViewById(R.id.album_photo_grid);
        assertEquals(3, photos.getAdapter().getCount());
    }
}
