// Stand-in for the vendor mobile-ads SDK class, written for this project: instead of fetching a
// banner, loadAd shows a plain grey box labelled "Ad", as tall as the AdSize, and a click on the
// box reports clicked, opened and closed to the AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class BaseAdView extends ViewGroup {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    BaseAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The unit id can be set again here, whereas the SDK's setter throws IllegalStateException
     * once a unit id is set.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Shows the "Ad" box, or reports a failure when the unit id or size is missing. */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        // In this case the SDK throws IllegalStateException instead of calling onAdFailedToLoad.
        if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError());
            }
            return;
        }
        removeAllViews();
        TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.LTGRAY);
        box.setTextColor(Color.BLACK);
        box.setOnClickListener(v -> reportClick());
        addView(box);
    }

    /** Drops the box and the listener; later loads do nothing. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
        adListener = null;
    }

    // A click acts as if the ad opened and was closed again at once.
    private void reportClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
        if (adListener != null) {
            adListener.onAdOpened();
        }
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View box = getChildCount() > 0 ? getChildAt(0) : null;
        int width = 0;
        int height = 0;
        if (box != null && adSize != null) {
            width = dpToPx(adSize.getWidth());
            height = dpToPx(adSize.getHeight());
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        if (box != null) {
            box.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, r - l, b - t);
        }
    }
}
