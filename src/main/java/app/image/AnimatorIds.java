/*
 * Static holders for the editor's property animator resource ids, each read once from the
 * generated R class into a plain int field.
 */
package app.image;

import app.website.addquick.neoneffect.R;

/**
 * Property animators that slide the editor's canvas.
 */
public abstract class AnimatorIds {
    public static int mute_sub_slide_down = R.animator.mute_sub_slide_down;
    public static int mute_sub_slide_down_half = R.animator.mute_sub_slide_down_half;
    public static int mute_sub_slide_up = R.animator.mute_sub_slide_up;
    public static int mute_sub_slide_up_half = R.animator.mute_sub_slide_up_half;
}
