// Stand-in for the vendor analytics consent class, written for this project: it only keeps the
// consent flag it is given; nothing is collected or sent.
package analytics;

public final class AnalyticsConsent {
    private static boolean enabled;

    private AnalyticsConsent() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
