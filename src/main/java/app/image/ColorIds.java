/*
 * Holds colour resource ids as static int fields for other code to read. Eleven fields get fixed
 * values in the static initializer, and the named fields below it copy ids from R when the class
 * is initialised, after that block. The fields are not final, and a value already copied elsewhere
 * does not follow later changes.
 */
package app.image;

import app.website.addquick.neoneffect.R;

public abstract class ColorIds {
    public static int color0x7f06001b;
    public static int color0x7f060029;
    public static int color0x7f060037;
    public static int color0x7f060038;
    public static int color0x7f060041;
    public static int color0x7f06008b;
    public static int color0x7f06008c;
    public static int color0x7f060096;
    public static int color0x7f06009b;
    public static int color0x7f06009c;
    public static int color0x7f060133;

    static {
        int addr1;
        int addr2;
        int addr3;
        int addr4;
        int addr5;
        int addr6;
        int addr7;
        int addr8;
        int addr9;
        int addr10;
        int addr11;

        addr1 = 2131099675;
        addr2 = 2131099689;
        addr3 = 2131099703;
        addr4 = 2131099704;
        addr5 = 2131099713;
        addr6 = 2131099787;
        addr7 = 2131099788;
        addr8 = 2131099798;
        addr9 = 2131099803;
        addr10 = 2131099804;
        addr11 = 2131099955;

        // Each field takes the local at the same position; the values rise in the same order as
        // the fields.
        color0x7f06001b = addr1;
        color0x7f060029 = addr2;
        color0x7f060037 = addr3;
        color0x7f060038 = addr4;
        color0x7f060041 = addr5;
        color0x7f06008b = addr6;
        color0x7f06008c = addr7;
        color0x7f060096 = addr8;
        color0x7f06009b = addr9;
        color0x7f06009c = addr10;
        color0x7f060133 = addr11;
    }
    // Colours that the screens read.
    public static int bottom_bar_icon_normal = R.color.bottom_bar_icon_normal;
    public static int c_main = R.color.c_main;
    public static int design_default_color_primary = R.color.design_default_color_primary;
    public static int icon_inactive = R.color.icon_inactive;
    public static int item_background = R.color.item_background;
    public static int selected_icon = R.color.selected_icon;
    public static int selected_text = R.color.selected_text;
    public static int white = R.color.white;
    /**
     * selectedText holds the same id as selected_text under a second name.
     */
    public static int selectedText = R.color.selected_text;
}
