/*
 * Inflates sub_pen, whose root is a LinearLayout, and exposes its custom pen button as a final
 * field; inflation fails with the ID's resource name if the button is missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.website.addquick.neoneffect.R;

/**
 * View binding of layout sub_pen, as the view binding compiler writes it, with the views that its
 * screen reads.
 */
public final class SubPenBinding {
    private final LinearLayout rootView;

    public final ImageView customPenButton;

    private SubPenBinding(LinearLayout rootView, ImageView customPenButton) {
        this.rootView = rootView;
        this.customPenButton = customPenButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SubPenBinding inflate(LayoutInflater inflater) {
        // Not attached to any parent, so the caller places getRoot(); a different root type makes
        // the LinearLayout cast throw.
        View rootView = inflater.inflate(R.layout.sub_pen, null, false);
        return new SubPenBinding((LinearLayout) rootView,
                required(rootView, R.id.custom_pen_button));
    }

    private static <T extends View> T required(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }
        return view;
    }
}
