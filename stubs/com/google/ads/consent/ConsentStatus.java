// Stand-in for the vendor consent SDK enum, written for this project: the choices the stand-in
// ConsentForm reports when its local dialog closes.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
