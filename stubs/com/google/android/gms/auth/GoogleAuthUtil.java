// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/** Sign-in stand-in for GoogleAccountCredential: every account gets the same local token. */
public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        return "local-token";
    }

    public static void invalidateToken(Context context, String token) {
    }
}
