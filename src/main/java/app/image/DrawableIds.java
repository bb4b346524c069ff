package app.image;

/**
 * Values are the field names read as hex, e.g. 0x7f020006 is 2130837510.
 */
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
}
