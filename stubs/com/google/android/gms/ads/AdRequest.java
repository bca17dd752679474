// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.ads;

/** An ad request (nothing is requested). */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
