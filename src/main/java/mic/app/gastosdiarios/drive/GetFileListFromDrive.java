/*
 * Runs the Drive backup listing through the activity lifecycle. onResume builds the
 * GoogleApiClient once and connects it on every resume, and onStop disconnects it; each connection
 * starts the chain from the root folder search to createListFromFolder. A connection failure that
 * Play services can resolve goes through startResolutionForResult and comes back in
 * onActivityResult, which reconnects on success. resolvingError keeps a second failure from
 * starting another resolution in the meantime. Any error ends in updateMessage, which shows the
 * text with a close button.
 */
package mic.app.gastosdiarios.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.fragments.FragmentBackupDrive;
import mic.app.gastosdiarios.rows.RowFileBackup;
import mic.app.gastosdiarios.utils.Function;

/**
 * Dialog-style activity that connects to Drive and lists the .db backups in the app folder. It
 * deletes old automatic backups, hands the sorted list to FragmentBackupDrive, then finishes.
 */
public class GetFileListFromDrive extends Activity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{


    private static final String TAG = "GastosDiarios";
    /**
     * Request code shared by startResolutionForResult and onActivityResult so the resolution's
     * answer can be recognized.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Set while a resolution or error dialog is pending, so onConnectionFailed does not start
     * another.
     */
    private boolean resolvingError = false;
    private boolean update = false;

    private GoogleApiClient mGoogleApiClient;
    private Context context;
    private Button buttonClose;
    private Function func;

    private ProgressBar progressAction;
    private TextView textMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection_drive);

        context = this;
        func = new Function(this);
        progressAction = findViewById(R.id.progressAction);
        textMessage = findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_progress_07);

        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built once per activity instance and reused on later resumes; only the connect call
        // repeats.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // Each resume reconnects because onStop disconnects, and every connection calls
        // onConnected again, which reruns the folder search.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connection) {
        // Through updateMessage this already reveals the close button and hides the progress bar
        // while the search runs.
        updateMessage(getstr(R.string.message_drive_01));
        searchFolderOnRoot(getstr(R.string.app_folder));
    }

    @Override
    public void onConnectionSuspended(int cause) {
        updateMessage(getstr(R.string.message_drive_02));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Further failures are ignored while a resolution is pending.
        if (!resolvingError) {
            if (result.hasResolution()) {
                try {
                    resolvingError = true;
                    // The user's answer arrives in onActivityResult under REQUEST_RESOLVE_ERROR.
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    resolvingError = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // With no resolution available, resolvingError stays true so later failures are
                // ignored, and the Play services error dialog and the error code are shown.
                resolvingError = true;
                GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0).show();
                buttonClose.setText(R.string.button_close);
                updateMessage(getstr(R.string.message_drive_13) + " " + result.getErrorCode());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESOLVE_ERROR && resultCode == RESULT_OK) {
            resolvingError = false;
            // Connects only when no attempt is already running or done, so connect is not called
            // twice.
            if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        } else {
            // Covers both an unrelated request code and a cancelled resolution; a user cancel
            // shows "Error: requestCode=1001, resultCode=0".
            updateMessage("Error: requestCode=" + requestCode + ", resultCode=" + resultCode);
        }
    }

    @Override
    protected void onStop() {
        // Null when the activity stops before onResume has built the client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Finds the first non-trashed folder with the given title in the Drive root and lists it; a
     * failed query or a missing folder ends with a message.
     */
    public void searchFolderOnRoot(String folderName) {
        DriveFolder rootFolder = Drive.DriveApi.getRootFolder(getGoogleApiClient());
        //Builds Query
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, folderName)).build();
        //Search items in the root
        rootFolder.queryChildren(getGoogleApiClient(), query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
            @Override
            public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
                if(!result.getStatus().isSuccess()) {
                    updateMessage(R.string.message_drive_03);
                    return;
                }

                DriveId folderId = null;
                boolean exist = false;

                //Case: Folder is exist
                MetadataBuffer metadata = result.getMetadataBuffer();
                // Only a live folder qualifies; files or trashed items with the same title are
                // skipped.
                for(int i = 0; i<metadata.getCount(); i++) {
                    Metadata file = metadata.get(i);
                    if (file.isFolder() && !file.isTrashed()) {
                        folderId = metadata.get(i).getDriveId();
                        exist = true;
                        break;
                    }
                }
                metadata.release();
                if(exist) {
                    createListFromFolder(folderId);
                }else{
                    updateMessage(R.string.message_drive_11);
                }
            }
        });
    }

    /**
     * Reads through the context set in onCreate, so it cannot run before onCreate.
     */
    private String getstr(int idMessage){
        return context.getResources().getString(idMessage);
    }

    //Get Google Api Client
    public GoogleApiClient getGoogleApiClient(){
        return mGoogleApiClient;
    }

    //Final step
    private void createListFromFolder(DriveId folderId) {
        // Lists every child of the backup folder and keeps the non-trashed .db files as rows. It
        // then sorts them newest first and prunes old automatic backups. Finally it passes the
        // list to FragmentBackupDrive's static methods and closes this activity.
        Log.i(TAG, "Folder exist, App will search backup");
        final DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), folderId);
        folder.listChildren(getGoogleApiClient()).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
            @Override
            public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
                if(!result.getStatus().isSuccess()) {
                    updateMessage(R.string.message_drive_05);
                    return;
                }

                List<RowFileBackup> listFiles = new ArrayList<>();
                MetadataBuffer buffer = result.getMetadataBuffer();
                // Each Metadata is read inside the loop, before buffer.release below invalidates
                // the buffer.
                for(Metadata file : buffer) {
                    String fileName = file.getOriginalFilename();
                    // Date and time are cut from the Date.toString text by fixed character
                    // positions in getDate and getTime.
                    String date = getDate(file.getCreatedDate().toString());
                    String time = getTime(file.getCreatedDate().toString());
                    String typeFile = getFileType(fileName);
                    DriveId driveId = file.getDriveId();

                    // Only the extension and the trash state decide membership; the type computed
                    // above does not filter rows.
                    if(file.getFileExtension().equals("db") && !file.isTrashed()){
                        listFiles.add(new RowFileBackup(fileName, date, time, typeFile, driveId));
                    }
                }
                buffer.release();
                //Sort List
                sortList(listFiles);
                //Delete automatic backups beyond the eight most recent
                cleanBackupFolder(listFiles);
                //Add adapter to list
                AdapterFileBackup adapter = new AdapterFileBackup(context, listFiles, 1);
                // The fragment receives the sorted, pruned list, and this activity then finishes.
                FragmentBackupDrive.setAdapterListBackups(adapter, listFiles);
                FragmentBackupDrive.showView(FragmentBackupDrive.VIEW_FILE_LIST);
                finish();
            }
        });
    }

    /**
     * Turns Date.toString() text into year-month-day. For "Wed Mar 09 00:36:57 GMT 2016", day is
     * chars 8–10 "09", "Mar" is month index 2+1 = 3, and the last four chars give "2016", whatever
     * the length of the zone name. An unknown month gives index 0.
     */
    private String getDate(String originalDate){
        String date = "";
        if(!originalDate.isEmpty()) {
            //Example: Wed Mar 09 00:36:57 GMT 2016
            List<String> listMonths = new ArrayList<>(Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"));
            String day = originalDate.substring(8,10);
            String m = originalDate.substring(4,7);
            String year = originalDate.substring(originalDate.length() - 4);

            int index = listMonths.indexOf(m) + 1;
            String month = func.doubleDigit(index);

            date = date + year +"-"+ month +"-"+ day;
        }
        return date;
    }

    /**
     * Takes characters 11 to 19 of the Date.toString text, e.g. "00:36:57" from "Wed Mar 09
     * 00:36:57 GMT 2016"; empty input gives an empty string.
     */
    private String getTime(String originalDate){
        String time = "";
        if(!originalDate.isEmpty()) {
            time = originalDate.substring(11,19);
        }
        return time;
    }

    /**
     * Sorts on the year-month-day text, which orders like the dates themselves, then reverses to
     * newest first. Time is not compared: same-day rows keep their listing order in the stable
     * sort and are then flipped by the reverse.
     */
    private void sortList(List<RowFileBackup> listFiles){
        Collections.sort(listFiles, new Comparator<RowFileBackup>() {
            @Override
            public int compare(RowFileBackup item1, RowFileBackup item2) {
                String date1 = item1.getFileDate();
                String date2 = item2.getFileDate();
                return date1.compareToIgnoreCase(date2);
            }
        });
        Collections.reverse(listFiles);
    }

    /**
     * Relies on newest-first order. Rows 0–7 are kept whatever their type; from index 8 on, only
     * rows typed automatic are deleted, from Drive and from listFiles, so user backups are never
     * removed here.
     */
    private void cleanBackupFolder(List<RowFileBackup> listFiles){
        //Delete the automatic backups after the first eight items
        for(int i=0; i < listFiles.size(); i++){
            RowFileBackup row = listFiles.get(i);
            // Indices 0 to 7 are the eight newest rows and are kept.
            if(i > 7){
                String type = row.getType();
                if(type.equals(func.getstr(R.string.automatic))){
                    deleteFile(row.getDriveId(), row.getFileName());
                    // Removal shifts the next row into index i, and the decrement makes the loop
                    // check that row instead of skipping it. The Drive delete runs asynchronously,
                    // but the list change is immediate.
                    listFiles.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Deletes the file on Drive and logs only on success; a failed delete is silent, and the row
     * is already gone from the list.
     */
    private void deleteFile(DriveId driveId, final String fileName) {
        DriveFile driveFile = Drive.DriveApi.getFile(getGoogleApiClient(), driveId);
        driveFile.delete(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                if(status.isSuccess()){
                    Log.i(TAG, "The file: "+ fileName +" was succesefully deleted!");
                }
            }
        });
    }

    /**
     * Maps a name to its type label: exactly "database.db" becomes user, another 22-character name
     * ending in db becomes automatic, and any other name is returned unchanged.
     */
    private String getFileType(String currentName){
        Function func = new Function(this);
        if(currentName != null){
            if(currentName.equals("database.db")){
                currentName = func.getstr(R.string.user);
            }else if(currentName.length()==22 && getExtension(currentName).equals("db")){
                currentName = func.getstr(R.string.automatic);
            }
        }
        return currentName;
    }

    /**
     * Returns the text after the last dot, e.g. "a.b.db" gives "db". Without a dot, lastIndexOf
     * gives -1, start becomes 0 and the whole name comes back.
     */
    private String getExtension(String currentName){
        int start = currentName.lastIndexOf(".") + 1;
        int end = currentName.length();

        return currentName.substring(start, end);
    }

    /**
     * Sets the status text. While update is false, as it starts, it also reveals the close button
     * and hides the progress bar.
     */
    private void updateMessage(int message){
        textMessage.setText(message);

        if(!update){
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        }else{
            update = true;
        }
    }

    /**
     * Same as the resource version, but for composed text such as error codes.
     */
    private void updateMessage(String messageError){
        textMessage.setText(messageError);

        if(!update){
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        }else{
            update = true;
        }
    }
}
