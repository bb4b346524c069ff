/*
 * Starts one activity by name in Robolectric and draws its window to a PNG, so a screen can be
 * looked at without a device. The run seeds five photos in two buckets and grants the photo
 * permission; for any screen but ATop it also stores the photo URI and display sizes.
 * activityNamed turns the short name into the manifest's class name, and after setup the main
 * looper is idled for about a second before the decor view is drawn.
 */
package app.website.addquick.neoneffect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: starts one screen that opens on its own (ATop unless
 * the system property screen names another, as AEdit, activity.AInfo or ACrop) with sample photos
 * in the media store, and writes its picture to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() throws Exception {
        // The name may be a simple class name or carry a subpackage, as activity.AInfo.
        String name = System.getProperty("screen", "ATop");
        TestMedia media = TestMedia.register();
        // first is the 400 x 300 Camera photo, the one the other screens open.
        Uri first = media.addPhoto(1, "Camera", 400, 300, null);
        media.addPhoto(1, "Camera", 300, 400, null);
        media.addPhoto(1, "Camera", 300, 300, null);
        media.addPhoto(2, "Screenshots", 200, 400, null);
        media.addPhoto(2, "Screenshots", 400, 200, null);
        Screens.grantPhotos();
        // ATop stores the display sizes on its own first start; another screen gets them, and the
        // photo to edit or crop, as if the start screen and a photo tap had come first.
        if (!name.equals("ATop")) {
            Screens.putString(R.string.set_img_uri, first.toString());
            Screens.storeDisplaySizes();
        }

        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(activityNamed(name));
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // 100 rounds of idle and a 10 ms sleep give background loads about a second; there is no
        // condition to wait on, so a slower load is drawn as it stands.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        View root = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the picture size; draw paints the whole view tree
        // into it.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens when missing; the path is relative to the working directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Wrote " + out.getAbsolutePath());
    }

    /** The manifest's activity called package.name, or else the one whose simple name is name. */
    private static String activityNamed(String name) throws PackageManager.NameNotFoundException {
        // An exact match on package plus "." plus name returns at once; otherwise the last
        // activity whose name ends with "." plus name is kept, so AEdit is found by suffix in the
        // activity subpackage.
        String pkg = Screens.app().getPackageName();
        ActivityInfo[] activities = Screens.app().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        String found = null;
        for (ActivityInfo info : activities) {
            if (info.name.equals(pkg + "." + name)) {
                return info.name;
            }
            if (info.name.endsWith("." + name)) {
                found = info.name;
            }
        }
        // No match of either kind fails with the screen's name.
        if (found == null) {
            throw new IllegalArgumentException("No activity " + name + " in the manifest");
        }
        return found;
    }
}
