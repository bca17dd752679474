package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.standin.DropboxSignIn;

import mic.app.gastosdiarios.utils.Function;

/**
 * Dropbox sign-in: keeps the account's token under pref "ACCESS_KEY" and finishes. The tasks that
 * call getInstance() finish it too, which does nothing once it is gone.
 */
public class ActivityLogin extends Activity {

    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    private static Activity activityLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityLogin = this;
        new Function(this).getSharedPreferences().edit().putString(ACCESS_TOKEN, DropboxSignIn.getToken()).apply();
        finish();
    }

    public static Activity getInstance() {
        return activityLogin;
    }
}
