/*
 * Reports whether the device has a connection that can reach the internet by asking the system
 * ConnectivityManager. It returns false instead of throwing when the service or the permission is
 * missing.
 */
package app.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/** Network state checks through ConnectivityManager. */
public final class ConnectivityUtils {
    private ConnectivityUtils() {
    }

    /**
     * True when the active network offers internet access. Uses the active network's capabilities
     * on API 23+, and falls back to the active NetworkInfo when there are none (or before API 23).
     * Returns false when the ACCESS_NETWORK_STATE permission is missing.
     */
    public static boolean isOnline(Context context) {
        // Uses the given context when there is no application context, so the service lookup
        // always has a context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
                if (caps != null) {
                    // Only NET_CAPABILITY_INTERNET is tested here, not NET_CAPABILITY_VALIDATED.
                    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                }
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }
}
