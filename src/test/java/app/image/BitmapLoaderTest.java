/*
 * Tests BitmapLoader under Robolectric by writing a small test photo into the app's cache folder
 * and loading it through loadBitmapFromUri. The tests expect that call to store the photo's raw
 * width, height and EXIF rotation in the shared preferences. The crop tests depend on this order:
 * a load comes first so the size and orientation are stored, then storeCrop writes the region that
 * loadCroppedBitmap and loadCenteredBitmap read back. The remaining tests fix the power-of-two
 * sample size and the snapping of requested sizes to steps of 36.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import app.preferences.PreferenceHelper;
import app.website.addquick.neoneffect.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
    /**
     * Every helper shares this context and these preferences. The assertions on stored() show that
     * the loader is expected to write to this same store.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceHelper.getPreferences(context);

    /** A JPEG of TestMedia's four quadrants in the cache folder. */
    private Uri writePhoto(Context context, int width, int height, String exifOrientation) throws IOException {
        // The size is part of the file name, so two sizes never share a file, and a repeated size
        // overwrites its earlier file.
        File file = new File(context.getCacheDir(), "photo-" + width + "x" + height + ".jpg");
        TestMedia.writePhoto(file, width, height, exifOrientation);
        return Uri.fromFile(file);
    }

    /**
     * JPEG compression shifts colours, so each channel may differ by up to 39, and alpha is
     * ignored. For example, expected #ff0000 against an actual #f02010 gives differences of 15, 32
     * and 16, and the check passes.
     */
    static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected #%08x, got #%08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    /**
     * An absent key returns -1, so a value that was never stored fails against 0 or a size instead
     * of matching a default.
     */
    private int stored(int key) {
        return prefs.getInt(context.getString(key), -1);
    }

    private void storeCrop(int x, int y, int width, int height) {
        // commit writes synchronously, so the loader call that follows reads the new crop.
        prefs.edit()
                .putInt(context.getString(StringIds.cropXKey), x)
                .putInt(context.getString(StringIds.cropYKey), y)
                .putInt(context.getString(StringIds.cropWidthKey), width)
                .putInt(context.getString(StringIds.cropHeightKey), height)
                .commit();
    }

    @Test
    public void loadsAnUprightPhotoAndStoresItsSize() throws IOException {
        Bitmap bitmap = BitmapLoader.loadBitmapFromUri(context, writePhoto(context, 200, 100, null), 100);

        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // The quadrant colours sit with red at the top left and yellow at the bottom right. The
        // samples are taken 10 px in from the corners, away from the blurred borders between
        // quadrants.
        assertColor(Color.RED, bitmap.getPixel(10, 10));
        assertColor(Color.YELLOW, bitmap.getPixel(190, 90));
        assertEquals(200, stored(StringIds.imageWidthKey));
        assertEquals(100, stored(StringIds.imageHeightKey));
        // A photo without an EXIF tag stores orientation 0.
        assertEquals(0, stored(StringIds.orientationKey));
    }

    @Test
    public void turnsAPhotoTakenSidewaysUpright() throws IOException {
        Uri uri = writePhoto(context, 200, 100, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        Bitmap bitmap = BitmapLoader.loadBitmapFromUri(context, uri, 100);

        // A quarter turn clockwise: the left column (red over blue) becomes the top row.
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        assertColor(Color.BLUE, bitmap.getPixel(10, 10));
        assertColor(Color.RED, bitmap.getPixel(90, 10));
        // Yellow moves from the bottom right to the bottom left. Turned pixel (10, 190) reads raw
        // pixel (190, 99 - 10 = 89), which lies in the raw bottom right quadrant.
        assertColor(Color.YELLOW, bitmap.getPixel(10, 190));
        // The stored size stays that of the raw file, 200 x 100, and the orientation is stored in
        // degrees, not as the EXIF code.
        assertEquals(200, stored(StringIds.imageWidthKey));
        assertEquals(100, stored(StringIds.imageHeightKey));
        assertEquals(90, stored(StringIds.orientationKey));
    }

    @Test
    public void loadCroppedBitmapReturnsTheStoredRegion() throws IOException {
        BitmapLoader.loadBitmapFromUri(context, writePhoto(context, 200, 100, null), 100);
        // The crop is in the stored photo's pixels. 100,50 at 100 x 50 is exactly the bottom right
        // quadrant, so every sampled pixel should be yellow.
        storeCrop(100, 50, 100, 50);

        Bitmap region = BitmapLoader.loadCroppedBitmap(context, 100);

        assertEquals(100, region.getWidth());
        assertEquals(50, region.getHeight());
        assertColor(Color.YELLOW, region.getPixel(5, 5));
        assertColor(Color.YELLOW, region.getPixel(95, 45));
    }

    @Test
    public void aSmallCropOfALargePhotoKeepsTheRequestedSize() throws IOException {
        // The load stores the 1600 x 1200 size. The crop calls that follow pass their own
        // requested sizes.
        BitmapLoader.loadBitmapFromUri(context, writePhoto(context, 1600, 1200, null), 400);
        storeCrop(0, 0, 400, 400);
        // 200 snaps to 180; the 400 px region is sampled by 2, not by the whole photo's 4.
        assertTrue(BitmapLoader.loadCroppedBitmap(context, 200).getWidth() >= 180);
        // The centred load must reach the requested 200 itself, not the snapped 180.
        assertTrue(BitmapLoader.loadCenteredBitmap(context, 200).getWidth() >= 200);
    }

    /**
     * A GIF has no region decoder: the whole photo is decoded and cropped instead. 1300 snaps to
     * 1332, so the 2000 x 1500 photo is decoded whole and scaled down to 1776 x 1332.
     */
    @Test
    public void aPhotoWithoutARegionDecoderIsCroppedFromTheScaledWhole() throws IOException {
        BufferedImage image = new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Index i % 2 picks the column and i / 2 picks the row, so QUADRANTS[3] fills the bottom
        // right 1000 x 750 block.
        for (int i = 0; i < 4; i++) {
            g.setColor(new java.awt.Color(TestMedia.QUADRANTS[i]));
            g.fillRect((i % 2) * 1000, (i / 2) * 750, 1000, 750);
        }
        File gif = new File(context.getCacheDir(), "photo.gif");
        ImageIO.write(image, "gif", gif);
        BitmapLoader.loadBitmapFromUri(context, Uri.fromFile(gif), 400);
        // The crop is the bottom right quadrant in full-photo pixels. At the 1776 / 2000 = 0.888
        // scale it comes out as 888 x 666.
        storeCrop(1000, 750, 1000, 750);

        Bitmap region = BitmapLoader.loadCroppedBitmap(context, 1300);
        assertEquals(888, region.getWidth());
        assertEquals(666, region.getHeight());
        assertColor(Color.YELLOW, region.getPixel(5, 5));

        // A quarter turn stored for the photo turns the region too.
        BitmapLoader.saveOrientation(context, 90);
        region = BitmapLoader.loadCroppedBitmap(context, 1300);
        // The stored quarter turn swaps the region's sides, giving 666 x 888.
        assertEquals(666, region.getWidth());
        assertEquals(888, region.getHeight());
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoWithinTheRatio() {
        // Ratios and results: 800 / 1000 is below 1, giving 1. 4000 / 1333 is about 3, and the
        // largest power of two within it is 2. 6000 / 1000 = 6, giving 4.
        assertEquals(1, BitmapLoader.calculateSampleSize(800, 600, 1000, 1000));
        assertEquals(2, BitmapLoader.calculateSampleSize(4000, 3000, 1333, 1000));
        assertEquals(4, BitmapLoader.calculateSampleSize(6000, 6000, 1000, 1000));
    }

    @Test
    public void requestedSizeSnapsToAStepOf36() throws IOException {
        // 100 snaps down to 72: a 288 px photo is sampled by 4 (by 2 had 100 been kept).
        Bitmap down = BitmapLoader.loadBitmapFromUri(context, writePhoto(context, 288, 288, null), 100);
        // 288 / 72 = 4, so the photo is sampled by 4 and comes back 72 px wide.
        assertEquals(72, down.getWidth());
        // 72 is a multiple and still rises, to 108: a 400 px photo is sampled by 2, not 4.
        Bitmap up = BitmapLoader.loadBitmapFromUri(context, writePhoto(context, 400, 400, null), 72);
        // 400 / 108 is about 3.7, so the sample size is 2 and the width is 400 / 2 = 200.
        assertEquals(200, up.getWidth());
    }
}
