package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dropbox.standin.DropboxSignIn;

import mic.app.gastosdiarios.utils.Function;

/**
 * Dropbox sign-in: keeps the token under pref "ACCESS_KEY", then runs the pending "dropbox_action"
 * (2, the list of backups, whose task finishes this activity) or finishes.
 */
public class ActivityLogin extends Activity {

    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    private static final int CREATE_LIST_FILES = 2;

    private static Activity activityLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityLogin = this;

        SharedPreferences preferences = new Function(this).getSharedPreferences();
        preferences.edit().putString(ACCESS_TOKEN, DropboxSignIn.getToken()).apply();

        if (preferences.getInt("dropbox_action", 0) == CREATE_LIST_FILES) {
            new DropboxV2(this, this, CREATE_LIST_FILES, null, null);
        } else {
            finish();
        }
    }

    public static Activity getInstance() {
        return activityLogin;
    }
}
