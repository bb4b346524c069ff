/*
 * Inflates pen_settings and exposes its ad container and ads space views as final fields. It
 * throws a NullPointerException with the ID's resource name when the layout lacks either view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.website.addquick.neoneffect.R;

/**
 * View binding of layout pen_settings, as the view binding compiler writes it, with the views that its
 * screen reads.
 */
public final class PenSettingsBinding {
    private final RelativeLayout rootView;

    public final RelativeLayout adViewContainer;
    public final RelativeLayout penSettingAdsSpace;

    private PenSettingsBinding(RelativeLayout rootView, RelativeLayout adViewContainer, RelativeLayout penSettingAdsSpace) {
        this.rootView = rootView;
        this.adViewContainer = adViewContainer;
        this.penSettingAdsSpace = penSettingAdsSpace;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static PenSettingsBinding inflate(LayoutInflater inflater) {
        // No parent and no attachment, so the caller decides where getRoot() goes; a root that is
        // not a RelativeLayout makes the cast throw.
        View rootView = inflater.inflate(R.layout.pen_settings, null, false);
        return new PenSettingsBinding((RelativeLayout) rootView,
                required(rootView, R.id.ad_view_container),
                required(rootView, R.id.pen_setting_ads_space));
    }

    private static <T extends View> T required(View rootView, int id) {
        T view = rootView.findViewById(id);
        // getResourceName gives the package-qualified name, so the message points straight at the
        // missing ID in the layout.
        if (view == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }
        return view;
    }
}
