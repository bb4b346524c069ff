// Stand-in for the vendor mobile-ads SDK class, written for this project: the builder takes the
// network extras that the project adds, and the stand-in ads read nothing from the request; no
// request is ever sent.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // The extras are ignored here, whereas the SDK's builder keeps them in the request.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
