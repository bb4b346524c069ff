/*
 * Holds drawable resource ids as static ints: four fixed values set in the static initializer,
 * then named fields copied from R.
 */
package app.image;

import app.website.addquick.neoneffect.R;

public abstract class DrawableIds {
    public static int drawable0x7f020006;
    public static int drawable0x7f020007;
    public static int drawable0x7f020008;
    public static int drawable0x7f020009;

    static {
        int addr1;
        int addr2;
        int addr3;
        int addr4;

        addr1 = 2130837510;
        addr2 = 2130837511;
        addr3 = 2130837512;
        addr4 = 2130837513;

        drawable0x7f020006 = addr1;
        drawable0x7f020007 = addr2;
        drawable0x7f020008 = addr3;
        drawable0x7f020009 = addr4;
    }
    // Art that the editor and the pen settings show.
    public static int default_thumbnail = R.drawable.default_thumbnail;
    public static int filter_check_overlay = R.drawable.filter_check_overlay;
    public static int subtitle_text = R.drawable.subtitle_text;
    /**
     * All six pen-type fields hold the same drawable id, so each pen type shows the same selected
     * art.
     */
    public static int penType1Selected = R.drawable.pen_type_selected;
    public static int penType2Selected = R.drawable.pen_type_selected;
    public static int penType3Selected = R.drawable.pen_type_selected;
    public static int penType4Selected = R.drawable.pen_type_selected;
    public static int penType5Selected = R.drawable.pen_type_selected;
    public static int penType6Selected = R.drawable.pen_type_selected;
}
