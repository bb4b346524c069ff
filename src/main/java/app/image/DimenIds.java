/*
 * Holds dimension resource ids as static ints. Six named fields copy ids from R, and because they
 * sit above the static initializer they are set first; twelve more get fixed values in that block.
 * No id is resolved to a size here, so readers pass them to Resources.
 */
package app.image;

import app.website.addquick.neoneffect.R;

public abstract class DimenIds {
    public static int dimen0x7f070059;
    public static int dimen0x7f07005a;
    public static int dimen0x7f070067;
    public static int dimen0x7f070068;
    public static int dimen0x7f07006c;
    public static int dimen0x7f07007c;
    public static int dimen0x7f07007d;
    public static int dimen0x7f070086;
    public static int dimen0x7f070087;
    public static int dimen0x7f070092;
    public static int dimen0x7f0700d4;
    public static int dimen0x7f0700d6;
    /**
     * These are set before the static block runs, because Java runs static initialisers in textual
     * order.
     */
    public static int dimenA = R.dimen.dimenA;
    public static int dimenJ = R.dimen.dimenJ;
    public static int dimenL = R.dimen.dimenL;
    public static int filter_thumb_padding = R.dimen.filter_thumb_padding;
    public static int filter_thumb_size = R.dimen.filter_thumb_size;
    public static int menu_height_extra = R.dimen.menu_height_extra;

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
        int addr12;

        addr1 = 2131165273;
        addr2 = 2131165274;
        addr3 = 2131165287;
        addr4 = 2131165288;
        addr5 = 2131165292;
        addr6 = 2131165308;
        addr7 = 2131165309;
        addr8 = 2131165318;
        addr9 = 2131165319;
        addr10 = 2131165330;
        addr11 = 2131165396;
        addr12 = 2131165398;

        // Each field receives the local at the same position in the list.
        dimen0x7f070059 = addr1;
        dimen0x7f07005a = addr2;
        dimen0x7f070067 = addr3;
        dimen0x7f070068 = addr4;
        dimen0x7f07006c = addr5;
        dimen0x7f07007c = addr6;
        dimen0x7f07007d = addr7;
        dimen0x7f070086 = addr8;
        dimen0x7f070087 = addr9;
        dimen0x7f070092 = addr10;
        dimen0x7f0700d4 = addr11;
        dimen0x7f0700d6 = addr12;
    }
}
