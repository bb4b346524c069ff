/*
 * Drives the crop screen ACrop, starting it with a photo URI stored under set_img_uri and checking
 * that its CropView fits the photo to the screen. The main tests drag the frame, tap enter, build
 * AEdit from the intent that results, and compare the editor's image with the same region cut from
 * the photo file. Other tests cover the picker opened when no photo is stored, the lifecycle order
 * on return from the picker, and where cancel leads. Before each test, the @Before method
 * registers the test media and stores the display sizes.
 */
package app.website.addquick.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import app.image.PaintView;
import app.image.StringIds;
import app.website.addquick.neoneffect.activity.AEdit;

@RunWith(RobolectricTestRunner.class)
public class ACropTest {
    private TestMedia media;

    @Before
    public void storeSizes() {
        media = TestMedia.register();
        Screens.storeDisplaySizes();
    }

    private ACrop startWith(Uri photo, boolean callByTop) {
        // When photo is null, "no_uri" is stored, which makes the screen open the picker, as
        // withNoPhotoStoredThePickerOpens checks.
        Screens.putString(R.string.set_img_uri, photo == null ? "no_uri" : photo.toString());
        Intent intent = new Intent(Screens.app(), ACrop.class).putExtra("CallByTop", callByTop);
        // setup runs create, start and resume, so the returned activity already has its layout and
        // CropView.
        return Robolectric.buildActivity(ACrop.class, intent).setup().get();
    }

    private static CropView cropView(ACrop crop) {
        ViewGroup layout = crop.findViewById(R.id.crop_image_layout);
        // The CropView is expected to be the first child of crop_image_layout.
        return (CropView) layout.getChildAt(0);
    }

    private static double storedRatio() {
        // The default height of 1 avoids a division by zero when no crop has been stored.
        return Screens.getInt(StringIds.cropWidthKey, 0) / (double) Screens.getInt(StringIds.cropHeightKey, 1);
    }

    @Test
    public void aspectButtonsShapeTheFrame() throws IOException {
        ACrop crop = startWith(media.addPhoto(1, "Camera", 400, 300, null), false);
        CropView view = cropView(crop);
        assertEquals(320, view.getMeasuredWidth());
        // A 400 x 300 photo is shown at 320 x 240, keeping its 4:3 ratio.
        assertEquals(240, view.getMeasuredHeight());

        crop.findViewById(R.id.crop_aspect_16_9).performClick();
        // The stored ratio is read only after getCropStatus. The 0.02 tolerance absorbs the
        // rounding of whole-pixel frame sizes.
        view.getCropStatus();
        assertEquals(16 / 9.0, storedRatio(), 0.02);
        crop.findViewById(R.id.crop_aspect_1_1_txt).performClick();
        view.getCropStatus();
        assertEquals(1.0, storedRatio(), 0.02);
    }

    /** Drags the frame's top left corner in by 80, 60 and enters; returns the editor's image. */
    private Bitmap cropAndEdit(Uri photo) {
        ACrop crop = startWith(photo, false);
        // The drag goes from (2,2) through (42,32) to (82,62), moving the corner 80, 60 on the 320
        // x 240 view. At 400 / 320 = 1.25, that becomes 100, 75 in photo pixels, which is the
        // region assertShowsRegion expects.
        Screens.drag(cropView(crop), 2, 2, 42, 32, 82, 62);
        crop.findViewById(R.id.crop_image_enter).performClick();
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(AEdit.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("From_ACropActivity_Cropped", false));

        AEdit edit = Robolectric.buildActivity(AEdit.class, next).setup().get();
        ViewGroup canvas = edit.findViewById(R.id.canvas_container);
        // The editor's PaintView arrives later, so the test waits until the canvas has one child
        // before reading its image.
        Screens.waitFor(() -> canvas.getChildCount() == 1);
        return ((PaintView) canvas.getChildAt(0)).getSaveImg();
    }

    /** The upright photo's region 100,75 - 400,300 (the frame above, in its pixels) against the image. */
    private static void assertShowsRegion(Bitmap upright, Bitmap shown) {
        // The expected region is cut and scaled to the shown size so the two images can be
        // compared pixel for pixel.
        Bitmap region = Bitmap.createScaledBitmap(Bitmap.createBitmap(upright, 100, 75, 300, 225),
                shown.getWidth(), shown.getHeight(), true);
        // The region 300 x 225 has a ratio of 1.333, which the shown image must keep.
        assertEquals(300 / 225.0, shown.getWidth() / (double) shown.getHeight(), 0.02);
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                // The samples sit at the centres of a 10 x 10 grid, avoiding the edges. For a
                // width of 300 the x values are 15, 45, and so on up to 285.
                int x = (2 * i + 1) * shown.getWidth() / 20;
                int y = (2 * j + 1) * shown.getHeight() / 20;
                int a = region.getPixel(x, y);
                int b = shown.getPixel(x, y);
                assertTrue("at " + x + "," + y, Math.abs(Color.red(a) - Color.red(b)) < 40
                        && Math.abs(Color.green(a) - Color.green(b)) < 40
                        && Math.abs(Color.blue(a) - Color.blue(b)) < 40);
            }
        }
    }

    @Test
    public void theEditorGetsExactlyTheChosenRegion() throws IOException {
        Uri photo = media.addPhoto(1, "Camera", 400, 300, null);
        Bitmap shown = cropAndEdit(photo);
        assertShowsRegion(BitmapFactory.decodeFile(TestMedia.file(photo).getAbsolutePath()), shown);
    }

    @Test
    public void aSidewaysPhotoIsCroppedUpright() throws IOException {
        // The raw file is 300 x 400. Turned by the EXIF tag it becomes 400 x 300, so the same drag
        // selects the same upright region.
        Uri photo = media.addPhoto(1, "Camera", 300, 400, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        Bitmap shown = cropAndEdit(photo);
        Bitmap raw = BitmapFactory.decodeFile(TestMedia.file(photo).getAbsolutePath());
        Matrix turn = new Matrix();
        turn.setRotate(90);
        // BitmapFactory does not apply EXIF orientation, so the raw decode is turned by 90 degrees
        // to build the upright reference.
        assertShowsRegion(Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), turn, true), shown);
    }

    @Test
    public void withNoPhotoStoredThePickerOpens() throws IOException {
        ACrop crop = startWith(null, false);
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        // With no photo stored, the screen asks for any image through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri photo = media.addPhoto(1, "Camera", 400, 300, null);
        // Delivering the picked URI must show the photo at 320 px wide and store that URI under
        // set_img_uri.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        CropView shown = cropView(crop);
        // measure(0, 0) passes unspecified specs, so the view reports its own size without waiting
        // for a layout pass.
        shown.measure(0, 0);
        assertEquals(320, shown.getMeasuredWidth());
        assertEquals(photo.toString(), Screens.getString(R.string.set_img_uri));
    }

    /** Opens the crop screen from the start screen's pick button; it opens the picker. */
    private static ActivityController<ACrop> pickFromTop() {
        Screens.grantPhotos();
        ATop top = Robolectric.buildActivity(ATop.class).setup().get();
        top.findViewById(R.id.top_pick).performClick();
        // The crop screen is built from the intent the start screen actually started, so its
        // extras match a real launch.
        return Robolectric.buildActivity(ACrop.class, shadowOf(top).getNextStartedActivity()).setup();
    }

    /** Back from the picker in Android's order: restart comes before the result. */
    private static void returnFromPicker(ActivityController<ACrop> crop, int resultCode, Intent data) {
        Intent pick = shadowOf(crop.get()).getNextStartedActivity();
        crop.pause().stop().restart();
        // Because resume comes after receiveResult, the screen must handle the result before it
        // resumes.
        shadowOf(crop.get()).receiveResult(pick, resultCode, data);
        crop.resume();
    }

    @Test
    public void aPhotoPickedFromTheStartScreenStaysThroughRestarts() throws IOException {
        Uri photo = media.addPhoto(1, "Camera", 400, 300, null);
        ActivityController<ACrop> crop = pickFromTop();
        returnFromPicker(crop, Activity.RESULT_OK, new Intent().setData(photo));
        assertFalse(crop.get().isFinishing());
        // A successful pick keeps the screen open and starts nothing further, such as a second
        // picker.
        assertEquals(null, shadowOf(crop.get()).getNextStartedActivity());
        // The test waits until the view is laid out at the same 320 px width seen in the other
        // tests.
        Screens.waitFor(() -> cropView(crop.get()).getWidth() == 320);

        // A second full restart must neither reopen the picker nor lose the photo. The drag and
        // the editor comparison below prove the photo is still loaded.
        crop.pause().stop().restart().resume();
        assertFalse(crop.get().isFinishing());
        Screens.drag(cropView(crop.get()), 2, 2, 42, 32, 82, 62);
        crop.get().findViewById(R.id.crop_image_enter).performClick();
        Intent next = shadowOf(crop.get()).getNextStartedActivity();
        assertEquals(AEdit.class.getName(), next.getComponent().getClassName());
        AEdit edit = Robolectric.buildActivity(AEdit.class, next).setup().get();
        ViewGroup canvas = edit.findViewById(R.id.canvas_container);
        Screens.waitFor(() -> canvas.getChildCount() == 1);
        assertShowsRegion(BitmapFactory.decodeFile(TestMedia.file(photo).getAbsolutePath()),
                ((PaintView) canvas.getChildAt(0)).getSaveImg());

        ActivityController<ACrop> cancelled = pickFromTop();
        // A cancelled pick with no data must start ATop and finish the crop screen.
        returnFromPicker(cancelled, Activity.RESULT_CANCELED, null);
        assertEquals(ATop.class.getName(), shadowOf(cancelled.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cancelled.get().isFinishing());
    }

    @Test
    public void cancelGoesToTopOnlyWhenCalledByTop() throws IOException {
        Uri photo = media.addPhoto(1, "Camera", 400, 300, null);
        // With CallByTop true, cancel starts ATop. With CallByTop false, cancel only finishes, and
        // no activity is started.
        ACrop fromTop = startWith(photo, true);
        fromTop.findViewById(R.id.crop_image_cancel).performClick();
        assertEquals(ATop.class.getName(), shadowOf(fromTop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromTop.isFinishing());

        ACrop fromPager = startWith(photo, false);
        fromPager.findViewById(R.id.crop_image_cancel).performClick();
        assertEquals(null, shadowOf(fromPager).getNextStartedActivity());
        assertTrue(fromPager.isFinishing());
    }
}
