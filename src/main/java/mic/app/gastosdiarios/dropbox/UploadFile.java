/*
 * Uploads a local file to the app's Dropbox folder under its own name, overwriting any file
 * already at that path, on a background thread. Unlike UploadBackup, it updates no backup dates
 * and changes no StrictMode policy. The result stays in the dialog until the user presses the
 * close button, which dismisses the dialog and finishes the login activity. Token-related failures
 * clear the stored token.
 */
package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

/**
 * DropBox upload file
 *
 */
public class UploadFile extends AsyncTask<Void, Long, Boolean> {

    /**
     * Preference key removed by clearKeyToken.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    private DbxClientV2 client;
    private Function func;
    /**
     * Its name becomes the remote file name under the app folder.
     */
    private File fileInput;

    //App folder
    private String dropboxDir;

    private Dialog dlgProgress;
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button buttonClose;
    private String message;

    /**
     * Runs on the caller's thread and shows the dialog before the upload starts.
     */
    public UploadFile(Context context, DbxClientV2 dbxClient, File file) {
        client = dbxClient;
        fileInput = file;
        func = new Function(context);

        //Configure Dropbox
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        //Dialog
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection_dropbox);

        progressAction = (ProgressBar) dlgProgress.findViewById(R.id.progressAction);
        textMessage = (TextView) dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_dropbox_01);

        buttonClose = (Button) dlgProgress.findViewById(R.id.buttonClose);
        // Hidden while uploading; onPostExecute shows it in both outcomes.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The only path that closes this dialog: dismisses it and finishes the login
                // activity.
                onCancelled();
            }
        });

        dlgProgress.show();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Boolean result;

        // The stream is closed in both outcomes. A missing local file throws an IOException and is
        // reported like a Dropbox error.
        try (InputStream inputStream = new FileInputStream(fileInput)) {
            String fileOutput = dropboxDir + fileInput.getName();

            UploadBuilder builder = client.files().uploadBuilder(fileOutput);
            // OVERWRITE replaces an existing file at the same path.
            builder.withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);

            result = true;
        } catch (DbxException | IOException e) {
            message = func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();

            // Either phrase clears the stored token so the next connection must authorise again.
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
        } else {
            textMessage.setText(message);
        }

        // The dialog stays open after both success and failure until the close button is pressed.
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        dlgProgress.dismiss();
        killActivityLogin();
    }


    private void killActivityLogin() {
        // The static instance may be null if the login activity is not running.
        Activity activity = ActivityLogin.getInstance();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Sets "dropbox" to 0 and removes the token key, each edit applied asynchronously.
     */
    private void clearKeyToken() {
        SharedPreferences prefs = func.getSharedPreferences();
        prefs.edit().putInt("dropbox", 0).apply();
        prefs.edit().remove(ACCESS_TOKEN).apply();
    }

}
