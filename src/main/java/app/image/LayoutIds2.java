/*
 * Holds twenty-five int values as static fields, set once by the static initializer when the class
 * is first used, plus one field copied from ArrayIds. The class is abstract and has only static
 * members, so it is read and never instantiated. The fields are not final, and code that has
 * already copied a value keeps that copy even if a field here changes later.
 */
package app.image;

public abstract class LayoutIds2 {
    public static int layout0x7f030000;
    public static int layout0x7f030001;
    public static int layout0x7f030002;
    public static int layout0x7f030003;
    public static int layout0x7f030004;
    public static int layout0x7f030005;
    public static int layout0x7f030006;
    public static int layout0x7f030007;
    public static int layout0x7f030008;
    public static int layout0x7f030009;
    public static int layout0x7f03000a;
    public static int layout0x7f03000b;
    public static int layout0x7f03000c;
    public static int layout0x7f03000d;
    public static int layout0x7f03000e;
    public static int layout0x7f03000f;
    public static int layout0x7f030010;
    public static int layout0x7f030011;
    public static int layout0x7f030012;
    public static int layout0x7f030013;
    public static int layout0x7f030014;
    public static int layout0x7f030015;
    public static int layout0x7f030016;
    public static int layout0x7f030017;
    public static int layout0x7f030018;

    static {
        // Each value passes through a local first, and the locals exist only inside this block.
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
        int addr13;
        int addr14;
        int addr15;
        int addr16;
        int addr17;
        int addr18;
        int addr19;
        int addr20;
        int addr21;
        int addr22;
        int addr23;
        int addr24;
        int addr25;

        // The values ascend by one, in the same order as the fields are listed.
        addr1 = 2130903040;
        addr2 = 2130903041;
        addr3 = 2130903042;
        addr4 = 2130903043;
        addr5 = 2130903044;
        addr6 = 2130903045;
        addr7 = 2130903046;
        addr8 = 2130903047;
        addr9 = 2130903048;
        addr10 = 2130903049;
        addr11 = 2130903050;
        addr12 = 2130903051;
        addr13 = 2130903052;
        addr14 = 2130903053;
        addr15 = 2130903054;
        addr16 = 2130903055;
        addr17 = 2130903056;
        addr18 = 2130903057;
        addr19 = 2130903058;
        addr20 = 2130903059;
        addr21 = 2130903060;
        addr22 = 2130903061;
        addr23 = 2130903062;
        addr24 = 2130903063;
        addr25 = 2130903064;

        // Each field takes the local at the same position, so the first field gets the first
        // value.
        layout0x7f030000 = addr1;
        layout0x7f030001 = addr2;
        layout0x7f030002 = addr3;
        layout0x7f030003 = addr4;
        layout0x7f030004 = addr5;
        layout0x7f030005 = addr6;
        layout0x7f030006 = addr7;
        layout0x7f030007 = addr8;
        layout0x7f030008 = addr9;
        layout0x7f030009 = addr10;
        layout0x7f03000a = addr11;
        layout0x7f03000b = addr12;
        layout0x7f03000c = addr13;
        layout0x7f03000d = addr14;
        layout0x7f03000e = addr15;
        layout0x7f03000f = addr16;
        layout0x7f030010 = addr17;
        layout0x7f030011 = addr18;
        layout0x7f030012 = addr19;
        layout0x7f030013 = addr20;
        layout0x7f030014 = addr21;
        layout0x7f030015 = addr22;
        layout0x7f030016 = addr23;
        layout0x7f030017 = addr24;
        layout0x7f030018 = addr25;
    }
    /**
     * Reading ArrayIds here initialises that class first if needed. The int is copied, so later
     * changes to ArrayIds.color_bottom_bar do not reach penColors.
     */
    public static int penColors = ArrayIds.color_bottom_bar;
}
