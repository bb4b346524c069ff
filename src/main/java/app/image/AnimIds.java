/*
 * Static holders that copy the editor's view animation resource ids out of the generated R class,
 * so code in app.image can read them as fields.
 */
package app.image;

import app.website.addquick.neoneffect.R;

/**
 * View animations of the editor.
 */
public abstract class AnimIds {
    public static int activity_close_scale = R.anim.activity_close_scale;
    public static int activity_close_translate = R.anim.activity_close_translate;
    public static int eraser_text_animation = R.anim.eraser_text_animation;
    public static int marute_hide = R.anim.marute_hide;
    public static int marute_show = R.anim.marute_show;
}
