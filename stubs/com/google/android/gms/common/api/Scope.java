// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.common.api;

/** An OAuth scope a client asks for (nothing is checked). */
public final class Scope {
    public Scope(String scopeUri) {
    }
}
