/*
 * Inflates activity_edit and looks up the three views its screen uses. If any is absent it fails
 * at once with the missing ID's resource name, so callers can use the fields without null checks.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.website.addquick.neoneffect.R;

/**
 * View binding of layout activity_edit, as the view binding compiler writes it, with the views that its
 * screen reads.
 */
public final class ActivityEditBinding {
    private final RelativeLayout rootView;

    public final RelativeLayout adViewContainer;
    public final RelativeLayout editAdsSpace;
    public final RelativeLayout loadingLayout;

    private ActivityEditBinding(RelativeLayout rootView, RelativeLayout adViewContainer, RelativeLayout editAdsSpace, RelativeLayout loadingLayout) {
        this.rootView = rootView;
        this.adViewContainer = adViewContainer;
        this.editAdsSpace = editAdsSpace;
        this.loadingLayout = loadingLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityEditBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and not attached, so placing getRoot() on screen is left to
        // the caller; a root that is not a RelativeLayout makes the cast throw.
        View rootView = inflater.inflate(R.layout.activity_edit, null, false);
        return new ActivityEditBinding((RelativeLayout) rootView,
                required(rootView, R.id.ad_view_container),
                required(rootView, R.id.edit_ads_space),
                required(rootView, R.id.loading_layout));
    }

    private static <T extends View> T required(View rootView, int id) {
        // findViewById searches the whole tree under the root, so the view may sit at any depth.
        T view = rootView.findViewById(id);
        if (view == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }
        return view;
    }
}
