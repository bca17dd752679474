// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.auth;

import android.content.Intent;

/** A sign-in failure the user can fix through the intent. */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
