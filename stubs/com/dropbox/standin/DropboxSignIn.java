// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.dropbox.standin;

/** Dropbox sign-in stand-in: the token of the local stand-in server (system property gastosdiarios.dropbox.token). */
public final class DropboxSignIn {
    public static String getToken() {
        return System.getProperty("gastosdiarios.dropbox.token", "local-token");
    }
}
