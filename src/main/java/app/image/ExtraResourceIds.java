/*
 * Gathers int ids as static fields of a class that cannot be instantiated directly: literal hex
 * ids first, then ids of integer resources from the generated R class, some of them under more
 * than one name.
 */
package app.image;

import app.website.addquick.neoneffect.R;

/**
 * Every numbered value here has the high half 0x7f0a, so none can equal a ResourceIds value.
 */
public abstract class ExtraResourceIds {
    /**
     * Each name spells its own value in hex, so a name and its value have to change together.
     */
    public static int resourceId7f0a0003 = 0x7f0a0003;
    public static int resourceId7f0a0004 = 0x7f0a0004;
    public static int resourceId7f0a0006 = 0x7f0a0006;
    public static int resourceId7f0a000a = 0x7f0a000a;
    public static int resourceId7f0a000b = 0x7f0a000b;
    public static int resourceId7f0a000c = 0x7f0a000c;
    public static int resourceId7f0a000e = 0x7f0a000e;
    public static int resourceId7f0a000f = 0x7f0a000f;
    public static int resourceId7f0a0010 = 0x7f0a0010;
    /**
     * These hold resource ids, not the integers themselves; the numbers come from reading the
     * resources at run time.
     */
    public static int intA = R.integer.intA;
    public static int intB = R.integer.intB;
    public static int defaultEraserAlpha = R.integer.defaultEraserAlpha;
    public static int defaultGradientAlpha = R.integer.defaultGradientAlpha;
    public static int defaultGradientAngle = R.integer.defaultGradientAngle;
    public static int defaultGradientCenterOffset = R.integer.defaultGradientCenterOffset;
    public static int eraser_size_default = R.integer.eraser_size_default;
    public static int gradient_center_alpha_default = R.integer.gradient_center_alpha_default;
    public static int filter_limit = R.integer.filter_limit;
    /**
     * Alias of filter_limit; the three ad fields below likewise share one id.
     */
    public static int filterMaxIndex = R.integer.filter_limit;
    public static int ad_show_limit = R.integer.admob_limit_number_each;
    public static int maxAdClicks = R.integer.admob_limit_number_each;
    public static int max_ad_clicks = R.integer.admob_limit_number_each;

}
