/*
 * Tests the share screen ASave, which is started with an image URI under SEND_IMAGE_URI. A share
 * button aims ACTION_SEND at the installed activity whose name matches it, and a button with no
 * match shows a toast. The more button opens a chooser, and every start of the screen raises
 * set_saved_count.
 */
package app.website.addquick.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ASaveTest {
    private static ASave start() {
        Intent intent = new Intent(Screens.app(), ASave.class)
                .putExtra("SEND_IMAGE_URI", "content://media/external/images/media/7");
        return Robolectric.buildActivity(ASave.class, intent).setup().get();
    }

    @Test
    public void sharesToTheAppWhoseActivityNameMatches() {
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.example.social";
        twitter.activityInfo.name = "com.example.twitter.ShareActivity";
        twitter.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        twitter.activityInfo.applicationInfo.packageName = "com.example.social";
        shadowOf(Screens.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), twitter);

        ASave save = start();
        save.findViewById(R.id.save_twitter).performClick();
        Intent shared = shadowOf(save).getNextStartedActivity();
        assertEquals("com.example.twitter.ShareActivity", shared.getComponent().getClassName());
        // The share intent names the matching activity by class and carries the image URI as
        // EXTRA_STREAM.
        assertEquals("content://media/external/images/media/7", shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        save.findViewById(R.id.save_insta).performClick();
        // No registered activity matches the save_insta button, so the screen shows the
        // instorllapp toast instead of starting anything.
        assertEquals(save.getString(R.string.instorllapp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensTheChooserAndEachVisitIsCounted() {
        ASave save = start();
        // One start counts as one visit. A second start brings the count to 2, showing that the
        // count is kept in storage between instances.
        assertEquals(1, Screens.getInt(R.string.set_saved_count, 0));
        save.findViewById(R.id.save_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(save).getNextStartedActivity().getAction());
        start();
        assertEquals(2, Screens.getInt(R.string.set_saved_count, 0));
    }
}
