/*
 * Shows a progress dialog from the constructor and downloads on AsyncTask's background thread.
 * Then, on the UI thread, it either dismisses the dialog and starts the restore or turns the
 * dialog into an error report. A failure whose text points to a bad token also clears the saved
 * Dropbox login.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Function;

/**
 * DropBox download of a backup from the app folder into a local file, which is then restored the
 * way a backup on the device is (FileManager asks before overwriting the database).
 */
public class DownloadFile extends AsyncTask<Void, Long, Boolean> {

    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    private Context context;
    private Activity activity;
    private DbxClientV2 client;
    private Function func;
    private File fileOutput;
    private String fileInput;

    private Dialog dlgProgress;
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button buttonClose;
    private String message;

    public DownloadFile(Context context, Activity activity, DbxClientV2 dbxClient, File file, String fileName) {
        this.context = context;
        this.activity = activity;
        client = dbxClient;
        fileOutput = file;
        func = new Function(context);
        // The remote path is the app folder under the Dropbox root, e.g. folder X and fileName
        // a.db give /X/a.db.
        fileInput = "/" + func.getstr(R.string.app_folder) + "/" + fileName;

        //Dialog
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection_dropbox);

        progressAction = (ProgressBar) dlgProgress.findViewById(R.id.progressAction);
        textMessage = (TextView) dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_dropbox_02);

        buttonClose = (Button) dlgProgress.findViewById(R.id.buttonClose);
        // Hidden while the download runs; onPostExecute shows it only on failure.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlgProgress.dismiss();
            }
        });

        // The dialog is shown before execute, so the constructor must run on the UI thread.
        dlgProgress.show();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        // FileOutputStream creates or empties fileOutput before the request; the stream is closed
        // on success and on failure.
        try (OutputStream outputStream = new FileOutputStream(fileOutput)) {
            client.files().download(fileInput).download(outputStream);
            return true;
        } catch (DbxException | IOException e) {
            // message is set on the background thread and read in onPostExecute, which runs after
            // doInBackground returns.
            message = func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();

            // Either phrase in the exception text clears the token and the dropbox flag.
            if (message.contains("token is malformed") || message.contains("oauth2-access-token")) {
                clearKeyToken();
            }

            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            dlgProgress.dismiss();
            // The progress dialog is closed before the downloaded file is handed on.
            new FileManager(context, activity).restoreDatabase(fileOutput, "device");
        } else {
            textMessage.setText(message);
            // The spinner is hidden and the close button shown, so the error stays until the user
            // closes it.
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the "dropbox" flag to 0 and drops the stored token.
     */
    private void clearKeyToken() {
        SharedPreferences prefs = func.getSharedPreferences();
        // Two separate editors, each applied on its own, so the flag and the token removal are not
        // one write.
        prefs.edit().putInt("dropbox", 0).apply();
        prefs.edit().remove(ACCESS_TOKEN).apply();
    }
}
