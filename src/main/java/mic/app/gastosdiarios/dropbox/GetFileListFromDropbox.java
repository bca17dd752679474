/*
 * Lists the app's Dropbox folder on a background thread and keeps only entries whose extension is
 * "db", building a row for each with a date and a type taken from its name. It sorts those rows
 * newest first and deletes automatic backups beyond the first eight, both from Dropbox and from
 * the list. The constructor shows a progress dialog right away. On success, onPostExecute hands
 * the list to FragmentBackupDropbox and closes everything through onCancelled. On failure the
 * error stays in the dialog, and if the error text points to a bad token, the stored token is
 * cleared.
 */
package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.fragments.FragmentBackupDropbox;
import mic.app.gastosdiarios.rows.RowFileBackup;
import mic.app.gastosdiarios.utils.Function;

/**
 * DropBox list of database backups
 *
 */
public class GetFileListFromDropbox extends AsyncTask<Void, Long, Boolean> {

    /**
     * Preference key removed by clearKeyToken when Dropbox rejects the token.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    private Context context;
    private DbxClientV2 client;
    private Function func;
    /**
     * Filled by doInBackground on the worker thread and read by onPostExecute after it finishes;
     * the adapter and the fragment receive this same list object.
     */
    private List<RowFileBackup> listFiles = new ArrayList<>();

    //App folder
    private String dropboxDir;

    private Dialog dlgProgress;
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button buttonClose;
    /**
     * Set only when doInBackground fails; onPostExecute shows it in the dialog.
     */
    private String message;


    /**
     * Runs on the caller's thread, so the dialog is built and shown before execute() starts the
     * background work.
     */
    public GetFileListFromDropbox(Context context, DbxClientV2 dbxClient) {
        this.context = context;
        client = dbxClient;
        func = new Function(context);

        //Configure Dropbox
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";
        // Replaces the calling thread's StrictMode policy with one that permits all operations, so
        // disk or network access on that thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        //Dialog
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection_dropbox);
        
        progressAction = (ProgressBar) dlgProgress.findViewById(R.id.progressAction);
        textMessage = (TextView) dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_progress_07);

        buttonClose = (Button) dlgProgress.findViewById(R.id.buttonClose);
        // Hidden while the listing runs; onPostExecute makes it visible.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runs the same teardown as a successful listing: dismiss the dialog and finish
                // the login activity.
                onCancelled();
            }
        });

        dlgProgress.show();
    }


    @Override
    protected Boolean doInBackground(Void... arg0) {
        Boolean result;

        try {
            //Files in the app folder
            ListFolderResult dropboxList = client.files().listFolder(dropboxDir);

            for (Metadata metadata : dropboxList.getEntries()) {
                String fileName = metadata.getName();

                //Only database backup...
                if (getExtension(fileName).equals("db")) {
                    // Names that are not 22 characters long get an empty date, and they keep their
                    // own name as the type unless they are "database.db".
                    listFiles.add(new RowFileBackup(fileName, getFileDate(fileName), "", getFileType(fileName)));
                }
            }
            // Sorting must come first because cleanBackupFolder spares list positions 0 to 7,
            // which after sorting are the eight newest by date text.
            sortList(listFiles);
            cleanBackupFolder(listFiles);

            result = true;
        } catch (DbxException e) {
            message = func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();

            // Either phrase in the combined message causes the stored token to be dropped, so the
            // next connection has to authorise again.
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
            AdapterFileBackup adapter = new AdapterFileBackup(context, listFiles, 2);
            // Static calls, so the fragment must be able to accept the list without an instance
            // reference.
            FragmentBackupDropbox.setAdapterListBackups(adapter, listFiles);
            FragmentBackupDropbox.showView(FragmentBackupDropbox.VIEW_FILE_LIST);

            // After success the dialog is already dismissed here, so the button shown below
            // belongs to a closed dialog; only on failure does the user see it next to the error.
            onCancelled();
        } else {
            textMessage.setText(message);
        }

        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        dlgProgress.dismiss();
        killActivityLogin();
    }



    /**
     * Compares the date strings case-insensitively in ascending order and then reverses the list.
     * Empty dates sort before any text, so after the reverse they come last. The result is
     * chronological only if every date string has the same width with the most significant field
     * first.
     */
    private void sortList(List<RowFileBackup> listFiles) {
        Collections.sort(listFiles, new Comparator<RowFileBackup>() {
            public int compare(RowFileBackup item1, RowFileBackup item2) {
                String date1 = item1.getFileDate();
                String date2 = item2.getFileDate();
                return date1.compareToIgnoreCase(date2);
            }
        });
        Collections.reverse(listFiles);
    }


    /**
     * Index 0 to 7 are always kept. From index 8 on, each row of the automatic type is deleted
     * remotely and removed from the list, while user rows stay. The i-- rechecks the slot the next
     * row shifted into. With ten automatic rows, index 8 is removed twice and eight rows remain. A
     * row leaves the list even if its remote delete failed.
     */
    private void cleanBackupFolder(List<RowFileBackup> listFiles) {
        for (int i = 0; i < listFiles.size(); i++) {
            RowFileBackup row = listFiles.get(i);
            if (i > 7) {
                String type = row.getType();
                if (type.equals(func.getstr(R.string.automatic))) {
                    deleteFile(row.getFileName());
                    listFiles.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Looks up the metadata to get the lower-cased path used for the delete. Errors are only
     * printed, so one failed delete does not stop the cleanup loop.
     */
    private void deleteFile(String fileName) {
        try {
            String fileInput = (dropboxDir + fileName);

            Metadata metadata = client.files().getMetadata(fileInput);
            client.files().delete(metadata.getPathLower());
            Log.i("GastosDiarios", "The file: " + fileName + " was succesefully deleted!");
        } catch (DbxException e) {
            e.printStackTrace();
        }
    }


    /**
     * lastIndexOf gives -1 when there is no dot, and adding 1 turns that into 0, so the whole name
     * is returned; a trailing dot gives "".
     */
    private String getExtension(String fileName) {
        int start = fileName.lastIndexOf(".") + 1;
        int end = fileName.length();
        return fileName.substring(start, end);
    }

    private String getFileDate(String fileName) {
        String date = "";
        // substring(9, 19) takes the 10 characters at indexes 9 to 18 of a 22-character .db name.
        if (fileName.length() == 22 && getExtension(fileName).equals("db")) {
            date = fileName.substring(9, 19);
        }
        return date;
    }

    /**
     * "database.db" maps to the user label and any 22-character .db name to the automatic label.
     * Any other name is returned unchanged, and null is returned as null.
     */
    private String getFileType(String fileName) {
        if (fileName != null) {
            if (fileName.equals("database.db")) {
                fileName = func.getstr(R.string.user);
            } else if (fileName.length() == 22 && getExtension(fileName).equals("db")) {
                fileName = func.getstr(R.string.automatic);
            }
        }
        return fileName;
    }

    private void killActivityLogin() {
        // The static instance may be null when the login activity is not running, hence the check.
        Activity activity = ActivityLogin.getInstance();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Sets "dropbox" to 0 and removes the token key in two separate edits, each applied
     * asynchronously.
     */
    private void clearKeyToken() {
        SharedPreferences prefs = func.getSharedPreferences();
        prefs.edit().putInt("dropbox", 0).apply();
        prefs.edit().remove(ACCESS_TOKEN).apply();
    }

}
