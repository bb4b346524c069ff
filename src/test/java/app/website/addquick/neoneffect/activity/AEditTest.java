/*
 * Tests the editor screen end to end: each test stores one 400 x 300 photo, reaches the editor as
 * a user does (start screen, photo tap, pager Edit) and waits for the PaintView to join the canvas
 * container. Tests then draw with synthetic drags, press tool buttons and compare the PaintView's
 * save image before and after; results from the pen, line and save screens are fed back with
 * receiveResult. Canvas coordinates assume the 320 x 240 canvas that the stored 320 x 514 sizes
 * give this photo, scaled by the save image's width over 320 where that image is read.
 */
package app.website.addquick.neoneffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import app.image.PaintView;
import app.website.addquick.neoneffect.APenSettings;
import app.website.addquick.neoneffect.ASave;
import app.website.addquick.neoneffect.ATop;
import app.website.addquick.neoneffect.ImageDetailActivity;
import app.website.addquick.neoneffect.R;
import app.website.addquick.neoneffect.Screens;
import app.website.addquick.neoneffect.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class AEditTest {
    private TestMedia media;
    private Uri photo;
    /**
     * Set by start; tests that skip start build the editor themselves and never use paint.
     */
    private AEdit edit;
    private PaintView paint;

    @Before
    public void storePhoto() throws IOException {
        media = TestMedia.register();
        // A 4:3 photo; media is kept so tests can count or delete rows.
        photo = media.addPhoto(1, "Camera", 400, 300, null);
        Screens.storeDisplaySizes();
    }

    /** Start screen, the photo, then the pager's Edit: returns the editor's intent. */
    private static Intent editFromPager() {
        Screens.grantPhotos();
        ATop top = Robolectric.buildActivity(ATop.class).setup().get();
        ((GridView) top.findViewById(R.id.album_photo_grid)).performItemClick(null, 0, 0);
        // Position 0 is the only stored photo; the pager intent ATop records is run as its own
        // activity, and its Edit click records the editor's intent.
        Intent pager = shadowOf(top).getNextStartedActivity();
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, pager).setup().get();
        detail.findViewById(R.id.detail_image_enter).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        shadowOf(detail).clearNextStartedActivities();
        return edit;
    }

    private void start() {
        edit = Robolectric.buildActivity(AEdit.class, editFromPager()).setup().get();
        ViewGroup canvas = edit.findViewById(R.id.canvas_container);
        // The canvas container gets its single child only after the photo loads, so waitFor polls
        // for it.
        Screens.waitFor(() -> canvas.getChildCount() == 1);
        paint = (PaintView) canvas.getChildAt(0);
    }

    private void click(int id) {
        edit.findViewById(id).performClick();
        // Runs what the click posts to the main looper before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        // Presses the positive button of the newest alert dialog, as the clear and back
        // confirmations need.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A stroke through the middle of the blue (bottom left) quarter of the 320 x 240 canvas.
    private void stroke() {
        // Seven points 20 apart along y 180, three quarters down the 240-high canvas, so the
        // stroke runs inside the blue quarter from x 20 to 140.
        Screens.drag(paint, 20, 180, 40, 180, 60, 180, 80, 180, 100, 180, 120, 180, 140, 180);
    }

    /** Whether the saved image shows the cyan pen (pens_02) across the stroke at canvas x 80. */
    private boolean cyanAcrossStroke(Bitmap saved) {
        // k scales canvas coordinates to the save image, which may differ from the 320-wide view;
        // for a 400-wide image k is 1.25 and x 80 becomes 100.
        float k = saved.getWidth() / 320f;
        // Scans canvas rows 160 to 200 around the stroke at 180, so the pen is found whatever the
        // brush width near its centre.
        for (int y = Math.round(160 * k); y < Math.round(200 * k); y++) {
            int c = saved.getPixel(Math.round(80 * k), y);
            // Low red with high green and blue: the blue quarter underneath has low green, so only
            // the cyan pen passes.
            if (Color.red(c) < 100 && Color.green(c) > 150 && Color.blue(c) > 150) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsThePhotoSizedFromTheStoredSizes() {
        start();
        ViewGroup canvas = edit.findViewById(R.id.canvas_container);
        // 320 x 268 is left for the canvas; a 4:3 photo fills its width.
        assertEquals(320, canvas.getLayoutParams().width);
        assertEquals(240, canvas.getLayoutParams().height);
        // The first filter's preview has a drawable once the photo is loaded.
        assertNotNull(((ImageView) edit.findViewById(R.id.filter_01)).getDrawable());
        Bitmap saved = paint.getSaveImg();
        // A quarter across and three quarters down lands in the blue bottom-left quadrant.
        int blue = saved.getPixel(saved.getWidth() / 4, saved.getHeight() * 3 / 4);
        assertTrue(Color.red(blue) < 40 && Color.blue(blue) > 215);
    }

    @Test
    public void aPhotoThatCannotBeLoadedReopensThePicker() {
        Intent toEdit = editFromPager();
        // Row and file are removed after the editor's intent is built but before the editor
        // starts, so the stored URI leads to nothing.
        media.delete(photo, null, null);
        assertTrue(TestMedia.file(photo).delete());
        edit = Robolectric.buildActivity(AEdit.class, toEdit).setup().get();
        ShadowActivity shadow = shadowOf(edit);
        final ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        // The fallback pick may come after setup, so waitFor polls and keeps the intent it finds.
        Screens.waitFor(() -> (pick[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_GET_CONTENT, pick[0].intent.getAction());
        assertEquals(edit.getString(R.string.discard_image), ShadowToast.getTextOfLatestToast());
        // The loading layout is hidden and the editor stays open for the pick's result.
        assertEquals(View.GONE, edit.findViewById(R.id.loading_layout).getVisibility());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aStrokeAcrossTheTopOfThePhotoDraws() {
        start();
        Bitmap before = paint.getSaveImg();
        SeekBar brush = edit.findViewById(R.id.brush_size_seek_bar);
        int size = brush.getProgress();
        int[] at = new int[2];
        paint.getLocationInWindow(at);
        // Coordinates are window ones, so the canvas position is added; the drag runs right to
        // left 4 px below the canvas top and is sent to the decor view so it passes through the
        // layout above the canvas.
        Screens.drag(edit.getWindow().getDecorView(), at[0] + 240, at[1] + 4, at[0] + 130, at[1] + 4, at[0] + 20, at[1] + 4);
        assertFalse(paint.getSaveImg().sameAs(before));
        // The drag must leave the brush size seek bar's progress as it was.
        assertEquals(size, brush.getProgress());
    }

    @Test
    public void penStrokesUndoRedoAndClear() {
        start();
        Bitmap before = paint.getSaveImg();
        // pens_02 is the cyan pen that cyanAcrossStroke looks for.
        click(R.id.pens_02);
        stroke();
        assertTrue(cyanAcrossStroke(paint.getSaveImg()));

        click(R.id.undo_button);
        // Undo must restore the loaded photo pixel for pixel; redo brings the stroke back.
        assertTrue(paint.getSaveImg().sameAs(before));
        click(R.id.redo_button);
        assertTrue(cyanAcrossStroke(paint.getSaveImg()));

        click(R.id.clear_button);
        confirm();
        assertTrue(paint.getSaveImg().sameAs(before));
    }

    /** A line type 3 stroke across the red (top left) quarter: the rows around it. */
    private Bitmap softStroke() {
        // The same seven points as stroke, on y 60 in the red quarter; the cut band, canvas rows
        // 40 to 80 scaled by k, holds the stroke with its soft edges.
        Screens.drag(paint, 20, 60, 40, 60, 60, 60, 80, 60, 100, 60, 120, 60, 140, 60);
        Bitmap saved = paint.getSaveImg();
        float k = saved.getWidth() / 320f;
        return Bitmap.createBitmap(saved, 0, Math.round(40 * k), saved.getWidth(), Math.round(40 * k));
    }

    @Test
    public void anUndoneStrokeLeavesTheCurrentLineType() {
        start();
        click(R.id.pens_02);
        stroke();
        click(R.id.line_pen_settings_button);
        Intent line = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Line type 3 comes back from the line settings screen after the cyan stroke was drawn
        // with type 1.
        shadowOf(edit).receiveResult(line, Activity.RESULT_OK,
                new Intent().putExtra(edit.getString(R.string.penTypeKey), 3));
        Bitmap soft = softStroke();
        // Undo replays the line type 1 stroke; the next stroke is still drawn as type 3.
        click(R.id.undo_button);
        // sameAs needs a pixel-identical band, so undo must neither change the replayed cyan
        // stroke nor reset the current type.
        assertTrue(softStroke().sameAs(soft));
    }

    /** A horizontal flip mirrors the photo on screen and in the saved image alike. */
    @Test
    public void aFlippedPhotoIsSavedAsShown() {
        start();
        paint.setFlip(1);
        // Draws the view itself into a bitmap of its own size, to compare what is on screen with
        // the save image.
        Bitmap screen = Bitmap.createBitmap(paint.getWidth(), paint.getHeight(), Bitmap.Config.ARGB_8888);
        paint.draw(new android.graphics.Canvas(screen));
        // The green (top right) quarter is on the left, the red one on the right.
        for (Bitmap shown : new Bitmap[] {screen, paint.getSaveImg()}) {
            // Canvas x 40 and 280 lie in the left and right quarters, y 40 in the top half, each
            // scaled by k to the bitmap.
            float k = shown.getWidth() / 320f;
            int left = shown.getPixel(Math.round(40 * k), Math.round(40 * k));
            int right = shown.getPixel(Math.round(280 * k), Math.round(40 * k));
            assertTrue(Color.green(left) > 200 && Color.red(left) < 50 && Color.red(right) > 200);
        }
    }

    @Test
    public void eachEraserTypeRemovesTheStrokeItsOwnWay() {
        start();
        click(R.id.pens_02);
        stroke();
        Bitmap drawn = paint.getSaveImg();
        click(R.id.tab_eraser);
        int[] types = {R.id.eraser_normal_text, R.id.eraser_linear_text, R.id.eraser_radial_text};
        Bitmap[] erased = new Bitmap[3];
        for (int i = 0; i < 3; i++) {
            click(types[i]);
            // Each round erases over the same cyan stroke and then undoes, so every eraser type
            // starts from the same drawn image.
            stroke();
            erased[i] = paint.getSaveImg();
            assertFalse(erased[i].sameAs(drawn));
            click(R.id.undo_button);
        }
        // The normal eraser is hard: nothing of the pen is left under it.
        assertFalse(cyanAcrossStroke(erased[0]));
        // The three results must differ pairwise, so each type erases in its own way.
        assertFalse(erased[0].sameAs(erased[1]));
        assertFalse(erased[1].sameAs(erased[2]));
        assertFalse(erased[0].sameAs(erased[2]));
    }

    @Test
    public void brightnessLightensAndItsResetRestores() {
        start();
        Bitmap before = paint.getSaveImg();
        click(R.id.tab_adjust);
        ((SeekBar) edit.findViewById(R.id.brightness_seek_bar)).setProgress(100);
        Bitmap bright = paint.getSaveImg();
        int x = bright.getWidth() / 4;
        int y = bright.getHeight() * 3 / 4;
        // The sample lies in the blue quarter, whose red starts near zero; brightening must raise
        // it by more than 80.
        assertTrue(Color.red(bright.getPixel(x, y)) > Color.red(before.getPixel(x, y)) + 80);

        click(R.id.reset_brightness);
        // Reset must bring back the exact pixels, not just close ones.
        assertTrue(paint.getSaveImg().sameAs(before));
    }

    @Test
    public void filtersAndGradientTypesChangeTheImage() {
        start();
        Bitmap before = paint.getSaveImg();
        click(R.id.tab_filter);
        click(R.id.filter_03);
        assertFalse(paint.getSaveImg().sameAs(before));
        // Filter 9 screens a greyscale pass, weighted 0.213 red to 0.715 green, over its own grey
        // (0.365 to 0.587): the red and green quarters end up further apart than that alone gives.
        click(R.id.filter_09);
        Bitmap grey = paint.getSaveImg();
        int x = grey.getWidth() / 4;
        int y = grey.getHeight() / 4;
        // At a quarter and three quarters across, a quarter down, the samples are the red and
        // green quarters.
        assertTrue(Color.green(grey.getPixel(3 * x, y)) - Color.green(grey.getPixel(x, y)) > 70);
        click(R.id.filter_01);
        // Filter 1's image is the base that both gradient types must change.
        Bitmap noGradient = paint.getSaveImg();

        // filter_12 with the linear type, then radial; switching back to linear must repeat the
        // first image exactly.
        click(R.id.filter_12);
        Bitmap linear = paint.getSaveImg();
        click(R.id.gradient_radial_text);
        Bitmap radial = paint.getSaveImg();
        click(R.id.gradient_linear_text);

        assertFalse(linear.sameAs(noGradient));
        assertFalse(radial.sameAs(noGradient));
        assertFalse(radial.sameAs(linear));
        assertTrue(paint.getSaveImg().sameAs(linear));
    }

    private Intent saveAndGetSaveScreen() {
        click(R.id.tab_save);
        ShadowActivity shadow = shadowOf(edit);
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The save screen is started for a result once saving is done, possibly after the click,
        // so waitFor polls for it.
        Screens.waitFor(() -> (next[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(ASave.class.getName(), next[0].intent.getComponent().getClassName());
        return next[0].intent;
    }

    @Test
    public void savesAJpegAndComesBackFromTheSaveScreen() {
        start();
        Intent toSave = saveAndGetSaveScreen();
        // The photo's row plus the saved JPEG's row.
        assertEquals(2, media.count());
        // The save screen gets the saved URI as a string extra; its file is the one the app wrote
        // through openFile, decoded to check its width matches the save image.
        Uri saved = Uri.parse(toSave.getStringExtra("SEND_IMAGE_URI"));
        Bitmap jpeg = BitmapFactory.decodeFile(TestMedia.file(saved).getAbsolutePath());
        assertEquals(paint.getSaveImg().getWidth(), jpeg.getWidth());

        // Back from the save screen: the editor can save again.
        ASave save = Robolectric.buildActivity(ASave.class, toSave).setup().get();
        save.findViewById(R.id.save_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(save).getResultCode());
        // Robolectric does not pass a finished activity's result back on its own, so the cancel is
        // fed to the editor here.
        shadowOf(edit).receiveResult(toSave, Activity.RESULT_CANCELED, null);
        Intent again = saveAndGetSaveScreen();
        // A second save adds a third row.
        assertEquals(3, media.count());

        // To top: the editor opens the start screen.
        ASave second = Robolectric.buildActivity(ASave.class, again).setup().get();
        second.findViewById(R.id.save_to_top).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // An OK result from the save screen makes the editor start ATop and finish.
        shadowOf(edit).receiveResult(again, Activity.RESULT_OK, null);
        assertEquals(ATop.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aSaveThatTheMediaStoreRefusesFails() {
        start();
        // Registered after the editor runs, so the save's insert reaches NoMedia and gets null.
        Robolectric.setupContentProvider(NoMedia.class, "media");
        click(R.id.tab_save);
        String failed = edit.getString(R.string.save_failed);
        Screens.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // No save screen is started after the failure.
        assertEquals(null, shadowOf(edit).getNextStartedActivity());
    }

    /**
     * Below Android 10 the editor shares the saved file through the manifest's provider. (The
     * Pictures folder is named from the storage root: Robolectric puts its public folders apart.)
     */
    @Test
    public void theFoldersThatOlderVersionsSaveToHaveShareUris() {
        File root = Environment.getExternalStorageDirectory();
        File[] saved = {new File(root, Environment.DIRECTORY_PICTURES + "/PhotoEffects/a.jpg"), new File(root, "PhotoEffects/a.jpg")};
        // The FileProvider authority the manifest declares for the app package.
        String authority = "app.website.addquick.neoneffect.provider";
        for (File file : saved) {
            // getUriForFile throws for a file outside the provider's paths.
            assertEquals(authority, FileProvider.getUriForFile(Screens.app(), authority, file).getAuthority());
        }
    }

    @Test
    public void penSettingsResultsAreKept() {
        start();
        click(R.id.pen_settings_button);
        Intent colour = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(APenSettings.class.getName(), colour.getComponent().getClassName());
        // The colour result is stored under custom_pen_color and tints the custom pen button with
        // SRC_ATOP.
        shadowOf(edit).receiveResult(colour, Activity.RESULT_OK,
                new Intent().putExtra(edit.getString(R.string.penColorKey), Color.MAGENTA));
        assertEquals(Color.MAGENTA, Screens.getInt(R.string.custom_pen_color, 0));
        // PorterDuffColorFilter compares equal by colour and mode, so a fresh filter can be
        // checked against the button's.
        assertEquals(new PorterDuffColorFilter(Color.MAGENTA, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) edit.findViewById(R.id.custom_pen_button)).getColorFilter());

        click(R.id.line_pen_settings_button);
        Intent line = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The line settings screen is told the current type, 1 at start.
        assertEquals(1, line.getIntExtra("toSetting_currentType", 0));
        shadowOf(edit).receiveResult(line, Activity.RESULT_OK,
                new Intent().putExtra(edit.getString(R.string.penTypeKey), 4));
        // Type 4 is both stored under line_style and set on the PaintView.
        assertEquals(4, Screens.getInt(R.string.line_style, 0));
        assertEquals(4, paint.getCurrentLinePenType());
    }

    @Test
    public void backAsksThenReturnsToTop() {
        start();
        // Back goes straight to onKeyDown; the editor asks first, and confirming starts ATop and
        // finishes.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm();
        assertEquals(ATop.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    /** A media store that takes no photos, as when none is available. */
    public static class NoMedia extends TestMedia {
        /**
         * A null URI from insert is how the app sees a refused save; everything else is inherited
         * from TestMedia.
         */
        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }
    }
}
