/*
 * Uploads a local file to the app's Dropbox folder under the same file name, replacing any file
 * already at that path. A progress dialog is shown from the constructor and dismissed in
 * onPostExecute whatever the outcome. On success, the backup date, the upload target and the
 * daily, weekly and monthly automatic-backup markers are written to shared preferences. If the
 * failure text mentions a malformed or missing OAuth2 token, the stored token is cleared so a new
 * login is needed.
 */
package mic.app.gastosdiarios.dropbox;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * DropBox upload file
 *
 */
public class UploadBackup extends AsyncTask<Void, Long, Boolean> {

    /**
     * Log tag used by saveAutomaticBackup.
     */
    private static final String TAG = "GastosDiarios";
    /**
     * Preference key removed by clearKeyToken.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    private DbxClientV2 client;
    private Function func;
    /**
     * Read in doInBackground; its name becomes the remote file name.
     */
    private File fileInput;

    //App folder
    private String dropboxDir;

    private Dialog dlgProgress;
    private ProgressBar progressAction;
    private TextView textMessage;
    /**
     * Set only on failure and shown just before the dialog is dismissed.
     */
    private String message;

    /**
     * Runs on the caller's thread, so the dialog appears before the upload starts.
     */
    public UploadBackup(Context context, DbxClientV2 dbxClient, File file) {
        client = dbxClient;
        fileInput = file;
        func = new Function(context);

        //Configure Dropbox
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";
        // Permits all operations under StrictMode for the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //Dialog
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_progress);

        // Theme styles the dialog's content view; the main layout gets the dialog background
        // drawable.
        Theme theme = new Theme(context, dlgProgress.findViewById(android.R.id.content));
        LinearLayout layoutMain = theme.setLayoutMain(R.id.layoutMain);
        layoutMain.setBackgroundDrawable(theme.getDialogBackgroundDrawable());

        progressAction = (ProgressBar) dlgProgress.findViewById(R.id.progressAction);
        textMessage = (TextView) dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.database_uploading_dropbox);

        dlgProgress.show();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Boolean result;

        // try-with-resources closes the stream after both success and failure. A missing file
        // raises FileNotFoundException, an IOException, so it lands in the catch below.
        try (InputStream inputStream = new FileInputStream(fileInput)) {
            String fileOutput = dropboxDir + fileInput.getName();

            UploadBuilder builder = client.files().uploadBuilder(fileOutput);
            // OVERWRITE replaces an existing file at the same Dropbox path rather than keeping
            // both.
            builder.withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);

            result = true;
        } catch (DbxException | IOException e) {
            message = func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();

            // Either phrase clears the stored token, forcing a new authorisation next time.
            if (message.contains("token is malformed")) {
                clearKeyToken();
            }
            if (message.contains("oauth2-access-token")) {
                clearKeyToken();
            }

            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            textMessage.setText(func.getstr(R.string.message_dropbox_05));
            // Only a successful upload updates the backup dates that the automatic-backup schedule
            // reads.
            saveAutomaticBackup();
        } else {
            textMessage.setText(message);
        }

        progressAction.setVisibility(View.GONE);
        // Dismissed in both branches, so the result text set above is only on screen until the
        // dialog closes.
        dlgProgress.dismiss();
    }



    /**
     * Stores the same current date as the last backup date and the daily marker, and derives the
     * weekly and monthly markers from it. All of them go in one editor with a single apply().
     */
    private void saveAutomaticBackup() {
        Log.i(TAG, "saveAutomaticBackup()");
        String date = func.getDate();

        //Save date current backup
        SharedPreferences prefs = func.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("date_last_backup", date);
        editor.putString("upload_last_backup", "Dropbox");

        //Automatic backup configure
        editor.putString("daily_automatic_backup", date);
        editor.putString("weekly_automatic_backup", func.getWeek(date));
        editor.putString("monthly_automatic_backup", func.getMonth(date));
        editor.apply();
    }

    /**
     * Sets "dropbox" to 0 and removes the token key in two separate asynchronous edits.
     */
    private void clearKeyToken() {
        SharedPreferences prefs = func.getSharedPreferences();
        prefs.edit().putInt("dropbox", 0).apply();
        prefs.edit().remove(ACCESS_TOKEN).apply();
    }

}
