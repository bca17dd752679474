package mic.app.gastosdiarios.utils;

import android.content.Context;

/**
 * Built first by the launcher; holds nothing.
 */
public class KeyStore {

    public KeyStore(Context context) {
    }
}
