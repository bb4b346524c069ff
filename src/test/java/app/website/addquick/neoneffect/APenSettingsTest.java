/*
 * Tests APenSettings, whose toSetting extra chooses the page. With 113 the colour grid is shown;
 * with 114 the line types are shown, and the type named by toSetting_currentType is marked. A
 * choice is returned as RESULT_OK with an intent keyed by string resources, while back returns no
 * data.
 */
package app.website.addquick.neoneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APenSettingsTest {
    /**
     * currentType is the 1-based line type the screen is expected to mark as selected.
     */
    private static APenSettings start(int toSetting, int currentType) {
        Intent intent = new Intent(Screens.app(), APenSettings.class)
                .putExtra("toSetting", toSetting)
                .putExtra("toSetting_currentType", currentType);
        return Robolectric.buildActivity(APenSettings.class, intent).setup().get();
    }

    @Test
    public void theColourGridReturnsTheTappedColour() {
        APenSettings settings = start(113, 0);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.color_selection_layout).getVisibility());
        ((GridView) settings.findViewById(R.id.color_grid)).performItemClick(null, 3, 3);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Position 3 was tapped, so the expected colour is entry 3 of R.array.color_selection.
        int colour = settings.getResources().getIntArray(R.array.color_selection)[3];
        assertEquals(colour, shadowOf(settings).getResultIntent().getIntExtra(settings.getString(R.string.penColorKey), 0));
    }

    @Test
    public void eachLineTypeReturnsItsNumberAndTheCurrentOneIsMarked() {
        int[] rows = {R.id.pen_type1, R.id.pen_type2, R.id.pen_type3, R.id.pen_type4, R.id.pen_type5, R.id.pen_type6};
        for (int type = 1; type <= 6; type++) {
            APenSettings settings = start(114, type);
            int marked = settings.getColor(R.color.selected_text);
            for (int i = 0; i < 6; i++) {
                // Each row's label is the first child of its RelativeLayout, and only the current
                // type's label carries the selected_text colour.
                TextView label = (TextView) ((RelativeLayout) settings.findViewById(rows[i])).getChildAt(0);
                if (i == type - 1) {
                    assertEquals(marked, label.getCurrentTextColor());
                } else {
                    assertNotEquals(marked, label.getCurrentTextColor());
                }
            }
            // A fresh activity is built for each type, since a click sets that activity's result.
            // Row index type - 1 must return the 1-based type.
            settings.findViewById(rows[type - 1]).performClick();
            assertEquals(type, shadowOf(settings).getResultIntent().getIntExtra(settings.getString(R.string.penTypeKey), 0));
        }
    }

    @Test
    public void backReturnsNothing() {
        APenSettings settings = start(114, 1);
        settings.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        // A null result intent shows that back sets no data.
        assertNull(shadowOf(settings).getResultIntent());
    }
}
