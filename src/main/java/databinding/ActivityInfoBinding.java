/*
 * Inflates activity_info and resolves the six views its screen reads, among them the ads switch,
 * the consent progress bar and the gallery type row and text, giving the screen each one as a
 * typed final field. A missing ID fails inflation with the ID's resource name rather than leaving
 * a null field to fail later.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.website.addquick.neoneffect.R;

/**
 * View binding of layout activity_info, as the view binding compiler writes it, with the views that its
 * screen reads.
 */
public final class ActivityInfoBinding {
    private final RelativeLayout rootView;

    public final RelativeLayout adViewContainer;
    public final Switch adsSwitch;
    public final ProgressBar consentProgress;
    public final LinearLayout galleryTypeRow;
    public final TextView galleryTypeText;
    public final RelativeLayout infoAdsSpace;

    private ActivityInfoBinding(RelativeLayout rootView, RelativeLayout adViewContainer, Switch adsSwitch, ProgressBar consentProgress, LinearLayout galleryTypeRow, TextView galleryTypeText, RelativeLayout infoAdsSpace) {
        this.rootView = rootView;
        this.adViewContainer = adViewContainer;
        this.adsSwitch = adsSwitch;
        this.consentProgress = consentProgress;
        this.galleryTypeRow = galleryTypeRow;
        this.galleryTypeText = galleryTypeText;
        this.infoAdsSpace = infoAdsSpace;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityInfoBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and not attached; putting getRoot() on screen is left to the
        // caller, and a root that is not a RelativeLayout makes the cast throw.
        View rootView = inflater.inflate(R.layout.activity_info, null, false);
        return new ActivityInfoBinding((RelativeLayout) rootView,
                required(rootView, R.id.ad_view_container),
                required(rootView, R.id.ads_switch),
                required(rootView, R.id.consent_progress),
                required(rootView, R.id.gallery_type_row),
                required(rootView, R.id.gallery_type_text),
                required(rootView, R.id.info_ads_space));
    }

    private static <T extends View> T required(View rootView, int id) {
        // T is inferred from the constructor parameter, so a view of the wrong class under an ID
        // surfaces as a ClassCastException in inflate.
        T view = rootView.findViewById(id);
        if (view == null) {
            String name = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(name));
        }
        return view;
    }
}
