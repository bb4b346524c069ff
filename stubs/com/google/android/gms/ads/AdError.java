// Stand-in for the vendor mobile-ads SDK class, written for this project: the error value the
// stand-in ads report; the project reads nothing from it, and nothing is fetched from any network.
package com.google.android.gms.ads;

/**
 * This class carries no code, message or domain, unlike the SDK's AdError.
 */
public class AdError {
}
