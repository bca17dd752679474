/*
 * Uploads a local backup file to a Drive folder and records when the backup was made. onCreate
 * reads three values from shared preferences: the Drive title, the local path and the MIME type,
 * each with a default. onResume then connects the client. onConnected starts a chain of
 * asynchronous Drive calls, each run from the previous call's callback. The chain looks up the app
 * folder under root and creates it if it is missing. It then looks up the file by title inside the
 * folder, overwrites the first copy that is not trashed, or creates a new one. A successful upload
 * writes the backup dates to preferences and closes the activity. Any failed step only shows a
 * message.
 */
package mic.app.gastosdiarios.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class UploadBackupToDrive extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final static String TAG = "Backups";

    private ProgressBar progressAction;
    private TextView textMessage;
    private Context context;
    private Function func;

    /**
     * Built once in onResume and used by every Drive call in the chain, so those calls must happen
     * while it is connected.
     */
    private GoogleApiClient mGoogleApiClient;
    private boolean resolvingError = false;
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Title of the backup on Drive ("file_drive"). It is used both to search the folder and as the
     * title in the upload metadata.
     */
    private String fileName;
    /**
     * Local path read for the upload ("file_device"). With no stored value it falls back to
     * database.db as a relative path.
     */
    private String fileSource;
    private String mimeType;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        context = this;

        func = new Function(this);

        Theme appTheme = new Theme(this,getWindow().getDecorView().findViewById(android.R.id.content));
        preferences = func.getSharedPreferences();
        // Each preference falls back to a default when absent, so for example an empty preferences
        // file uploads database.db as text/plain.
        fileName = preferences.getString("file_drive","database.db");
        fileSource = preferences.getString("file_device","database.db");
        mimeType = preferences.getString("file_mime_type","text/plain");
        Log.i(TAG,"fileName: "+fileName);
        Log.i(TAG,"fileDevice: "+fileSource);

        LinearLayout layoutMain = appTheme.setLayoutMain(R.id.layoutMain);
        layoutMain.setBackgroundDrawable(appTheme.getDialogBackgroundDrawable());

        progressAction = (ProgressBar) findViewById(R.id.progressAction);
        textMessage = (TextView) findViewById(R.id.textMessage);
        textMessage.setText(R.string.database_uploading_drive);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if( mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // Connects on every resume. onStop disconnects, so returning to the screen restarts the
        // whole upload chain from onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        updateMessage(getstr(R.string.message_drive_01));
        // First link of the upload chain. Every later step is started from a result callback,
        // never from here.
        searchFolderOnRoot(getstr(R.string.app_folder));
    }

    @Override
    public void onConnectionSuspended(int cause) {
        updateMessage(getstr(R.string.message_drive_02));
    }

    private String getstr(int id){
        return context.getResources().getString(id);
    }

    public GoogleApiClient getGoogleApiClient(){
        return mGoogleApiClient;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        // The same guard as in GoogleDriveApi. A resolution screen is launched at most once until
        // an OK result, or a resolution intent that could not be sent, resets the flag.
        if (!resolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    resolvingError = true;
                    connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    resolvingError = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // Not resolvable... so show an error message.
                resolvingError = true;
                // Request code 0 is passed for the dialog. The flag stays true, so further
                // failures are ignored.
                GoogleApiAvailability.getInstance().getErrorDialog(this,connectionResult.getErrorCode(),0).show();
                updateMessage(getstr(R.string.message_drive_13)+" "+connectionResult.getErrorCode());
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESOLVE_ERROR && resultCode == RESULT_OK) {
            resolvingError = false;
            if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }else {
            updateMessage("Error: requestCode=" + requestCode + ", resultCode=" + resultCode);
        }
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Searches only the direct children of the Drive root for the given title.
     */
    private void searchFolderOnRoot(final String FOLDER_NAME){
        final DriveFolder root = Drive.DriveApi.getRootFolder(getGoogleApiClient());

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, FOLDER_NAME))
                .build();

        root.queryChildren(getGoogleApiClient(), query).setResultCallback(
                new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
                        if(!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_03);
                            return;
                        }

                        boolean exist = false;
                        DriveId folderId = null;
                        MetadataBuffer metadata = result.getMetadataBuffer();
                        // Takes the first matching folder. If several folders share the title,
                        // later ones are ignored.
                        for(int i = 0; i < metadata.getCount(); i++){
                            Metadata file = metadata.get(i);
                            if(file.isFolder() && !file.isTrashed()) {
                                folderId = file.getDriveId();
                                exist = true;
                                break;
                            }
                        }
                        // Releases the buffer on both branches before the next asynchronous step
                        // starts.
                        metadata.release();
                        if(exist)
                            searchFileOnFolder(folderId);
                        else
                            createFolder(FOLDER_NAME,root);
                    }
                });
    }

    /**
     * Runs only when no usable folder was found. The new folder cannot hold the backup yet, so the
     * code goes straight to creating the file and skips the search step.
     */
    private void createFolder(String FOLDER_NAME, DriveFolder root){
        Log.i(TAG,"Folder doesn't exist, App will create the Folder");
        MetadataChangeSet metadata = new MetadataChangeSet.Builder()
                .setTitle(FOLDER_NAME)
                .build();
        root.createFolder(getGoogleApiClient(), metadata).setResultCallback(
                new ResultCallback<DriveFolder.DriveFolderResult>() {
                    @Override
                    public void onResult(@NonNull DriveFolder.DriveFolderResult result) {
                        if(!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_04);
                            return;
                        }

                        newFileInFolder(result.getDriveFolder().getDriveId());
                    }
                });
    }

    /**
     * Looks up the backup by title inside the folder found by searchFolderOnRoot.
     */
    private void searchFileOnFolder(final DriveId folderId){
        Log.i(TAG,"Folder exist, App will create a File inside");
        final DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), folderId);

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, fileName))
                .build();

        folder.queryChildren(getGoogleApiClient(), query)
                .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
                        if(!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_05);
                            return;
                        }

                        boolean exist = false;
                        DriveId fileId = null;
                        MetadataBuffer metadata = result.getMetadataBuffer();
                        for(int i = 0; i < metadata.getCount(); i++){
                            Metadata file = metadata.get(i);
                            // Unlike the folder search, this check does not look at isFolder. The
                            // first child with this title that is not trashed is overwritten.
                            if(!file.isTrashed()){
                                fileId = file.getDriveId();
                                exist = true;
                                break;
                            }
                        }
                        metadata.release();

                        if(exist)
                            overwriteFileInFolder(fileId);
                        else
                            newFileInFolder(folderId);
                    }
                });
    }

    /**
     * Asks Drive for empty contents, fills them from the local file, and then creates the file in
     * folderId with createMetadata's title, MIME type and star.
     */
    private void newFileInFolder(final DriveId folderId){
        Log.i(TAG,"File doesn't exist, App will create the file");
        Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(
                new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
                        if(!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_06);
                            return;
                        }

                        // The contents are filled before createFile is called. If copying fails,
                        // no file is created and only message_drive_09 is shown.
                        if(uploadOutputSream(result.getDriveContents().getOutputStream())) {
                            DriveFolder folder = Drive.DriveApi.getFolder(
                                    getGoogleApiClient(), folderId);
                            folder.createFile(getGoogleApiClient(), createMetadata(fileName),
                                    result.getDriveContents());
                            updateMessage(R.string.message_drive_10);
                            saveAutomaticBackup();
                            // finish runs right after saveAutomaticBackup, so the success message
                            // is shown only briefly.
                            finish();
                        }else{
                            updateMessage(R.string.message_drive_09);
                        }
                    }
                });
    }

    /**
     * Opens the existing Drive file write-only, so the local file replaces its contents instead of
     * being appended.
     */
    private void overwriteFileInFolder(DriveId fileId){
        Log.i(TAG,"File exist, App will update the file");
        DriveFile fileDrive = Drive.DriveApi.getFile(getGoogleApiClient(), fileId);
        // The null third argument means no progress listener is attached to the open.
        fileDrive.open(getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
                        if(!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_07);
                            return;
                        }

                        if(uploadOutputSream(result.getDriveContents().getOutputStream())) {
                            // The commit also applies createMetadata. The title and MIME type are
                            // reset to the current preference values and the file is starred
                            // again.
                            result.getDriveContents().commit(getGoogleApiClient(), createMetadata(fileName))
                                    .setResultCallback(new ResultCallback<Status>() {
                                        @Override
                                        public void onResult(@NonNull Status result) {
                                            // The backup dates are saved only after Drive confirms
                                            // the commit. A failed commit leaves the preferences
                                            // unchanged.
                                            if(!result.getStatus().isSuccess())
                                                updateMessage(R.string.message_drive_08);
                                            else{
                                                updateMessage(R.string.message_drive_10);
                                                saveAutomaticBackup();
                                                finish();
                                            }
                                        }
                                    });
                        }else{
                            updateMessage(R.string.message_drive_09);
                        }
                    }
                });
    }

    /**
     * Copies the local file at fileSource into the given Drive stream and returns whether the
     * whole file was read. A missing file and a read or write error both report message_drive_09
     * and return false.
     */
    private boolean uploadOutputSream(OutputStream out){
        try {
            File file = new File(fileSource);
            // try-with-resources closes the input file. The output stream is left open for the
            // caller's createFile or commit.
            try (InputStream in = new FileInputStream(file)) {
                // Copies in 256-byte chunks. A 600-byte file is written as 256, 256 and 88 bytes,
                // and then read returns -1.
                byte[] buf = new byte[256];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            updateMessage(R.string.message_drive_09);
            Log.i(TAG,e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            updateMessage(R.string.message_drive_09);
            Log.i(TAG,e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The same metadata is used for new files and for overwrites, so both end up with the same
     * title, MIME type and starred flag.
     */
    private MetadataChangeSet createMetadata(String FILE_NAME){
        return new MetadataChangeSet.Builder()
                .setTitle(FILE_NAME)
                .setMimeType(mimeType)
                .setStarred(true)
                .build();
    }

    /**
     * Stores today's date from Function under the last-backup and daily keys. It also stores the
     * week and month that Function derives from that date, along with where the backup went.
     */
    private void saveAutomaticBackup(){
        Log.i(TAG,"saveAutomaticBackup()");
        String date = func.getDate();

        SharedPreferences.Editor pref = preferences.edit();
        pref.putString("date_last_backup", date);
        pref.putString("upload_last_backup", "Google Drive");
        pref.putString("daily_automatic_backup", date);
        pref.putString("weekly_automatic_backup", func.getWeek(date));
        pref.putString("monthly_automatic_backup", func.getMonth(date));
        // apply writes asynchronously, so finish can follow at once without blocking on the disk.
        pref.apply();
    }

    /**
     * Takes a string resource id. It logs the resolved text and shows it in place of the progress
     * text, without changing any other view.
     */
    private void updateMessage(int messageError){
        Log.i(TAG,getstr(messageError));
        textMessage.setText(messageError);
    }

    /**
     * Overload for text that is built at runtime, such as messages that include error codes.
     */
    private void updateMessage(String messageError){
        Log.i(TAG,messageError);
        textMessage.setText(messageError);
    }
}
