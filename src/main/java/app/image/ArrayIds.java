/*
 * Copies array resource ids from the generated R class into static fields of app.image, so code
 * there can look up the colour lists and gradient filters without importing the app's R class. The
 * fields are neither final nor grouped in an array, so each one is read by its own name.
 */
package app.image;

import app.website.addquick.neoneffect.R;

/**
 * Array resources: the pen colours, the colour grid of the pen settings and the gradient filters.
 */
public abstract class ArrayIds {
    public static int color_bottom_bar = R.array.color_bottom_bar;
    /**
     * The field name differs from its resource, color_selection, so callers must use
     * colorSelection.
     */
    public static int colorSelection = R.array.color_selection;
    /**
     * The gradient filter fields run from 10 to 32 with no gaps, and there is no field below 10 or
     * above 32.
     */
    public static int gradient_filter_10 = R.array.gradient_filter_10;
    public static int gradient_filter_11 = R.array.gradient_filter_11;
    public static int gradient_filter_12 = R.array.gradient_filter_12;
    public static int gradient_filter_13 = R.array.gradient_filter_13;
    public static int gradient_filter_14 = R.array.gradient_filter_14;
    public static int gradient_filter_15 = R.array.gradient_filter_15;
    public static int gradient_filter_16 = R.array.gradient_filter_16;
    public static int gradient_filter_17 = R.array.gradient_filter_17;
    public static int gradient_filter_18 = R.array.gradient_filter_18;
    public static int gradient_filter_19 = R.array.gradient_filter_19;
    public static int gradient_filter_20 = R.array.gradient_filter_20;
    public static int gradient_filter_21 = R.array.gradient_filter_21;
    public static int gradient_filter_22 = R.array.gradient_filter_22;
    public static int gradient_filter_23 = R.array.gradient_filter_23;
    public static int gradient_filter_24 = R.array.gradient_filter_24;
    public static int gradient_filter_25 = R.array.gradient_filter_25;
    public static int gradient_filter_26 = R.array.gradient_filter_26;
    public static int gradient_filter_27 = R.array.gradient_filter_27;
    public static int gradient_filter_28 = R.array.gradient_filter_28;
    public static int gradient_filter_29 = R.array.gradient_filter_29;
    public static int gradient_filter_30 = R.array.gradient_filter_30;
    public static int gradient_filter_31 = R.array.gradient_filter_31;
    public static int gradient_filter_32 = R.array.gradient_filter_32;
}
