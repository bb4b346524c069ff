/*
 * Decides whether ad consent still has to be asked and, if so, loads and shows the consent form,
 * then stores the answer as a consent code. onDone runs after a choice is stored or when none is
 * needed; onError runs when no form can be offered.
 */
package helper;

import android.app.Activity;
import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

import app.website.addquick.neoneffect.AdConfig;
import app.website.addquick.neoneffect.R;

/**
 * Asks for ad consent through the consent form and keeps the answer in AdConfig.
 */
public class GdprHelper {
    /**
     * 1 when no consent is needed (outside the EU), 2 when a choice is stored, 0 while it is still
     * to be asked.
     */
    public int getConsentStatus(Context context) {
        if (AdConfig.getRegionCode(context) != 0) {
            return 1;
        }
        // Only the stored code -10 reads as not yet asked; any other code counts as a stored
        // choice.
        return AdConfig.getConsentCode(context) == -10 ? 0 : 2;
    }

    /**
     * Shows the form unless a choice is stored and force is false, stores the choice, then runs
     * onDone. onError runs when no form can be shown.
     */
    public void requestConsent(Activity activity, boolean force, Runnable onDone, Runnable onError) {
        // With force true the form is shown even when a choice is already stored, so the user can
        // change it.
        if (!force && getConsentStatus(activity) != 0) {
            onDone.run();
            return;
        }
        if (AdConfig.isConsentUnavailable(activity)) {
            onError.run();
            return;
        }
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(activity.getString(R.string.addquick_url_pp_gdpr));
        } catch (MalformedURLException ignored) {
        }
        // A one-element array gives the listener, which is created before build returns, a final
        // holder through which it can reach the built form.
        final ConsentForm[] form = new ConsentForm[1];
        form[0] = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        form[0].show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                        if (status == ConsentStatus.PERSONALIZED) {
                            AdConfig.setConsentCode(activity, 10);
                        } else if (status == ConsentStatus.NON_PERSONALIZED) {
                            AdConfig.setConsentCode(activity, 11);
                        } else {
                            // Any other answer, such as an unknown status, drops the stored
                            // choice, and onDone still runs afterwards.
                            AdConfig.resetConsent(activity);
                        }
                        onDone.run();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        onError.run();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // load only fetches the form; it is shown from onConsentFormLoaded, and a load failure
        // goes to onConsentFormError.
        form[0].load();
    }
}
