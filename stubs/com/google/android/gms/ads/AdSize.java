// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.ads;

/** Size of an ad slot in dp. */
public final class AdSize {
    public AdSize(int width, int height) {
    }
}
