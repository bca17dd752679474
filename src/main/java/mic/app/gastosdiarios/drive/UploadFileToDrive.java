/*
 * Runs a chain of asynchronous Drive API calls, each started from the ResultCallback of the one
 * before: find the app folder under the root or create it, then find the file inside it and either
 * overwrite it or create a new one. Only one request is pending at a time. Every step ends the
 * chain on failure by showing its own message in textMessage. The file title, local path and MIME
 * type are read from shared preferences in onCreate and used by the later steps.
 */
package mic.app.gastosdiarios.drive;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.TextView;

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

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;

/**
 * Uploads the shared file named by "file_device" to Drive as "file_drive", inside the root folder
 * titled app_folder, the way UploadBackupToDrive does, but records no backup dates.
 */
public class UploadFileToDrive extends GoogleDriveApi {

    private final static String TAG = "GastosDiarios";

    private TextView textMessage;
    private String fileName;
    private String fileSource;
    private String mimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value falls back to its default when the pref is missing; with no prefs set, a file
        // named database.db is uploaded as database.db with type text/plain.
        SharedPreferences preferences = new Function(this).getSharedPreferences();
        fileName = preferences.getString("file_drive", "database.db");
        fileSource = preferences.getString("file_device", "database.db");
        mimeType = preferences.getString("file_mime_type", "text/plain");
        // No layout is set in this method, so textMessage is found only in a layout already set
        // before this call; updateMessage uses it.
        textMessage = (TextView) findViewById(R.id.textMessage);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // Entry point of the chain; nothing is uploaded until this callback runs.
        searchFolderOnRoot(getString(R.string.app_folder));
    }

    private Query queryTitle(String title) {
        // Exact title match; more than one child can share a title, so callers pick from the
        // results.
        return new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, title)).build();
    }

    private void searchFolderOnRoot(final String folderName) {
        // Only direct children of the root are queried, so a folder of that name nested deeper is
        // not found.
        final DriveFolder root = Drive.DriveApi.getRootFolder(getGoogleApiClient());
        root.queryChildren(getGoogleApiClient(), queryTitle(folderName)).setResultCallback(
                new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
                        if (!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_03);
                            return;
                        }

                        MetadataBuffer metadata = result.getMetadataBuffer();
                        for (int i = 0; i < metadata.getCount(); i++) {
                            Metadata file = metadata.get(i);
                            // The first folder not in the trash is used, and other items with that
                            // title are skipped. The buffer is released on both exits.
                            if (file.isFolder() && !file.isTrashed()) {
                                searchFileOnFolder(file.getDriveId());
                                metadata.release();
                                return;
                            }
                        }
                        metadata.release();
                        // No usable folder: one is made and the file search is skipped, since a
                        // new folder holds no file.
                        createFolder(folderName, root);
                    }
                });
    }

    private void createFolder(String folderName, DriveFolder root) {
        MetadataChangeSet metadata = new MetadataChangeSet.Builder().setTitle(folderName).build();
        root.createFolder(getGoogleApiClient(), metadata).setResultCallback(
                new ResultCallback<DriveFolder.DriveFolderResult>() {
                    @Override
                    public void onResult(@NonNull DriveFolder.DriveFolderResult result) {
                        if (!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_04);
                            return;
                        }

                        // The id of the new folder goes straight to newFileInFolder.
                        newFileInFolder(result.getDriveFolder().getDriveId());
                    }
                });
    }

    private void searchFileOnFolder(final DriveId folderId) {
        DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), folderId);
        folder.queryChildren(getGoogleApiClient(), queryTitle(fileName)).setResultCallback(
                new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
                        if (!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_05);
                            return;
                        }

                        MetadataBuffer metadata = result.getMetadataBuffer();
                        // The first item not in the trash is overwritten; if there is none, a new
                        // file is added to the folder.
                        for (int i = 0; i < metadata.getCount(); i++) {
                            if (!metadata.get(i).isTrashed()) {
                                overwriteFileInFolder(metadata.get(i).getDriveId());
                                metadata.release();
                                return;
                            }
                        }
                        metadata.release();
                        newFileInFolder(folderId);
                    }
                });
    }

    private void newFileInFolder(final DriveId folderId) {
        Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(
                new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
                        if (!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_06);
                            return;
                        }

                        // The bytes go into the new contents before createFile; if reading fails,
                        // no file is created and message_drive_09 is already showing.
                        if (uploadOutputStream(result.getDriveContents().getOutputStream())) {
                            DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), folderId);
                            // createFile's result is not waited for: success is shown and the
                            // activity finished as soon as the request is made.
                            folder.createFile(getGoogleApiClient(), createMetadata(), result.getDriveContents());
                            updateMessage(R.string.message_drive_10);
                            finish();
                        }
                    }
                });
    }

    private void overwriteFileInFolder(DriveId fileId) {
        DriveFile fileDrive = Drive.DriveApi.getFile(getGoogleApiClient(), fileId);
        // The listener argument is null, so no progress is reported while opening.
        fileDrive.open(getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null).setResultCallback(
                new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
                        if (!result.getStatus().isSuccess()) {
                            updateMessage(R.string.message_drive_07);
                            return;
                        }

                        if (uploadOutputStream(result.getDriveContents().getOutputStream())) {
                            // Here success waits for commit's Status; a failed commit shows
                            // message_drive_08 and leaves the activity open.
                            result.getDriveContents().commit(getGoogleApiClient(), createMetadata())
                                    .setResultCallback(new ResultCallback<Status>() {
                                        @Override
                                        public void onResult(@NonNull Status status) {
                                            if (!status.isSuccess()) {
                                                updateMessage(R.string.message_drive_08);
                                            } else {
                                                updateMessage(R.string.message_drive_10);
                                                finish();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Copies the local file into the Drive contents; false, with message_drive_09 shown, when it
     * cannot be read.
     */
    private boolean uploadOutputStream(OutputStream out) {
        try {
            // try-with-resources closes the source even if a read or write throws; out is left
            // open, and the caller passes its contents to createFile or commit afterwards.
            try (InputStream in = new FileInputStream(fileSource)) {
                // Copies 256 bytes at a time and writes only the len bytes read, e.g. a 600-byte
                // file goes as 256, 256 and 88.
                byte[] buf = new byte[256];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            // A missing source file lands here as well, since FileNotFoundException is an
            // IOException.
            Log.i(TAG, e.getMessage());
            updateMessage(R.string.message_drive_09);
        }
        return false;
    }

    private MetadataChangeSet createMetadata() {
        // Used for new and overwritten files alike, so an overwrite also sets the title, MIME type
        // and starred flag again.
        return new MetadataChangeSet.Builder()
                .setTitle(fileName)
                .setMimeType(mimeType)
                .setStarred(true)
                .build();
    }

    private void updateMessage(int message) {
        // message is a string resource id, resolved by setText(int).
        textMessage.setText(message);
    }
}
