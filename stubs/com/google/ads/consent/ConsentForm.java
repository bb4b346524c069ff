// Stand-in for the vendor consent SDK class, written for this project: instead of a hosted web
// form it shows a plain AlertDialog listing the enabled choices (and the privacy URL as text);
// nothing is fetched or sent.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final List<CharSequence> labels = new ArrayList<>();
    private final List<ConsentStatus> statuses = new ArrayList<>();
    private boolean loaded;
    private AlertDialog dialog;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        // Ad-free is reported as UNKNOWN with userPrefersAdFree true.
        addChoice(builder.personalized, "Personalized ads", ConsentStatus.PERSONALIZED);
        addChoice(builder.nonPersonalized, "Non-personalized ads", ConsentStatus.NON_PERSONALIZED);
        addChoice(builder.adFree, "Ad-free", ConsentStatus.UNKNOWN);
    }

    private void addChoice(boolean enabled, String label, ConsentStatus status) {
        if (enabled) {
            labels.add(label);
            statuses.add(status);
        }
    }

    /** Marks the form ready and reports onConsentFormLoaded on the main looper. */
    public void load() {
        // This load always succeeds one main-looper turn later, whereas the SDK fetches a hosted
        // form and can report onConsentFormError instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onConsentFormLoaded();
            }
        });
    }

    /** Shows the choice dialog; reports onConsentFormError if load() has not finished. */
    public void show() {
        if (!loaded || labels.isEmpty()) {
            if (listener != null) {
                listener.onConsentFormError(loaded ? "No consent options were enabled"
                        : "Consent form is not loaded");
            }
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Ad preferences")
                .setCancelable(false)
                .setItems(labels.toArray(new CharSequence[0]), (d, which) -> choose(which));
        if (privacyUrl != null) {
            TextView urlLine = new TextView(context);
            urlLine.setText("Privacy policy: " + privacyUrl);
            int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
            urlLine.setPadding(pad, pad / 2, pad, pad / 2);
            builder.setView(urlLine);
        }
        dialog = builder.create();
        dialog.show();
        if (listener != null) {
            listener.onConsentFormOpened();
        }
    }

    private void choose(int which) {
        dialog.dismiss();
        ConsentStatus status = statuses.get(which);
        if (listener != null) {
            listener.onConsentFormClosed(status, status == ConsentStatus.UNKNOWN);
        }
    }

    public static final class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;
        private boolean adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
