// Stand-in for the vendor mobile-ads SDK class, written for this project: a plain error value
// (code and message) reported by the stand-in ads; nothing is fetched from any network.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
