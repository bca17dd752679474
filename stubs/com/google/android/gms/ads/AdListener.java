// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.ads;

/** Ad events. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
