// Stand-in for the vendor consent SDK class, written for this project: no-op callbacks that the
// stand-in ConsentForm reports to while it loads and shows its local dialog.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String errorDescription) {
    }
}
