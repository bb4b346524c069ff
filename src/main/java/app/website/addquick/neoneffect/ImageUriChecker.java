/*
 * Decides whether a stored image URI has a scheme the content resolver can open.
 */
package app.website.addquick.neoneffect;

import android.net.Uri;

/**
 * Tells whether a stored image URI can still be opened.
 */
public final class ImageUriChecker {

    private ImageUriChecker() {
    }

    /**
     * Only content:// and file:// URIs name an image the resolver can open. Null, an empty value
     * and the "no image" marker (a plain string without a scheme) are rejected.
     */
    public static boolean isValidUri(Uri uri) {
        if (uri == null || uri.toString().isEmpty()) {
            return false;
        }
        String scheme = uri.getScheme();
        return "content".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }
}
