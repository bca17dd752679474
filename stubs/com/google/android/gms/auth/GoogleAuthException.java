// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.auth;

/** A sign-in failure. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
