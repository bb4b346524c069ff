/*
 * Holds five int values as mutable static fields, set once by the static initializer when the
 * class is first used.
 */
package app.image;

public abstract class AttrIds {
    public static int attr0x7f010019;
    public static int attr0x7f01001a;
    public static int attr0x7f01001b;
    public static int attr0x7f01001c;
    public static int attr0x7f01001d;

    static {
        int addr1;
        int addr2;
        int addr3;
        int addr4;
        int addr5;

        // The five values rise by one, in the same order as the fields.
        addr1 = 2130771993;
        addr2 = 2130771994;
        addr3 = 2130771995;
        addr4 = 2130771996;
        addr5 = 2130771997;

        attr0x7f010019 = addr1;
        attr0x7f01001a = addr2;
        attr0x7f01001b = addr3;
        attr0x7f01001c = addr4;
        attr0x7f01001d = addr5;
    }
}
