package app.image;

/**
 * Values are the hex field names in decimal, e.g. 0x7f080067 is 2131230823. They are not
 * consecutive.
 */
public abstract class ViewIds {
    public static int view0x7f080067;
    public static int view0x7f0800a8;
    public static int view0x7f0800aa;
    public static int view0x7f0800cc;
    public static int view0x7f0800cd;
    public static int view0x7f0800cf;
    public static int view0x7f0800d1;
    public static int view0x7f0800d3;
    public static int view0x7f0800d5;
    public static int view0x7f0800d7;
    public static int view0x7f0800d9;
    public static int view0x7f0800e7;

    static {
        // Assigned at run time and not final, so they are neither inlined nor usable as case
        // labels.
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

        addr1 = 2131230823;
        addr2 = 2131230888;
        addr3 = 2131230890;
        addr4 = 2131230924;
        addr5 = 2131230925;
        addr6 = 2131230927;
        addr7 = 2131230929;
        addr8 = 2131230931;
        addr9 = 2131230933;
        addr10 = 2131230935;
        addr11 = 2131230937;
        addr12 = 2131230951;

        view0x7f080067 = addr1;
        view0x7f0800a8 = addr2;
        view0x7f0800aa = addr3;
        view0x7f0800cc = addr4;
        view0x7f0800cd = addr5;
        view0x7f0800cf = addr6;
        view0x7f0800d1 = addr7;
        view0x7f0800d3 = addr8;
        view0x7f0800d5 = addr9;
        view0x7f0800d7 = addr10;
        view0x7f0800d9 = addr11;
        view0x7f0800e7 = addr12;
    }
}
