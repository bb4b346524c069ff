// Stand-in for the vendor mobile-ads SDK class, written for this project: a BaseAdView that
// shows a local grey "Ad" box instead of a served banner.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
