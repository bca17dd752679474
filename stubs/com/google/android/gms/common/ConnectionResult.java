// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** Outcome of a failed connection; the stand-in client never fails, so nothing is resolvable. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
