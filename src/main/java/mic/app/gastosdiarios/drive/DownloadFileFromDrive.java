/*
 * Restores the local database from a Drive backup once the Drive client connects. It finds the app
 * folder in the Drive root, then database.db inside it, downloads that file to a temporary file on
 * external storage, and asks before copying it over the app database. Each step runs inside the
 * previous step's Drive result callback, so the order is fixed. A failed query or an empty lookup
 * stops the chain with a message. updateMessage is the common exit: it shows the status text and
 * the close button, which finishes the activity.
 */
package mic.app.gastosdiarios.drive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;

/**
 * The layout and view fields are set in onConnected, so those fields stay null until the Drive
 * client has connected.
 */
public class DownloadFileFromDrive extends GoogleDriveApi{

    private static final String TAG = "GastosDiarios";

    /**
     * Read by updateMessage; while it is false, a status update ends the progress display.
     */
    private boolean update = false;

    //Context
    private Context context;
    private Button buttonClose;
    private Function func;
    private ProgressBar progressAction;
    private TextView textMessage;


    @Override
    public void onConnected(Bundle connectionHint) {
        // The parent's connection handling runs before this class starts querying Drive.
        super.onConnected(connectionHint);

        setContentView(R.layout.dialog_connection_drive);

        context = this;
        func = new Function(this);
        progressAction = findViewById(R.id.progressAction);
        textMessage = findViewById(R.id.textMessage);

        buttonClose = findViewById(R.id.buttonClose);
        // Hidden while the chain runs; updateMessage reveals it as the way out after a result or
        // an error.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts the lookup chain with the app folder name taken from string resources.
        searchFolderOnRoot(func.getstr(R.string.app_folder));
    }

    /**
     * Looks for a non-trashed folder titled searchFolder among the root's children and passes its
     * DriveId to searchFileOnFolder.
     */
    private void searchFolderOnRoot(String searchFolder){
        DriveFolder rootFolder = Drive.DriveApi.getRootFolder(getGoogleApiClient());

        //Builds Query
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, searchFolder)).build();

        rootFolder.queryChildren(getGoogleApiClient(), query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
            @Override
            public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
                // A failed query ends the chain here with an error message.
                if (!result.getStatus().isSuccess()) {
                    updateMessage(R.string.message_drive_03);
                    return;
                }

                DriveId folderId = null;
                boolean exist = false;

                //Case: Folder is exist
                MetadataBuffer metadata = result.getMetadataBuffer();
                // A title match may be a plain file or a trashed item, so the first live folder
                // wins and later duplicates are ignored.
                for(int i = 0; i<metadata.getCount(); i++) {
                    Metadata file = metadata.get(i);
                    if(file.isFolder() && !file.isTrashed()) {
                        folderId = metadata.get(i).getDriveId();
                        exist = true;
                        break;
                    }
                }
                // Released only after the DriveId has been read out of the buffer.
                metadata.release();

                if(exist) {
                    searchFileOnFolder(folderId);
                }else{
                    Log.i(TAG, "Folder doesn't exist, there is not backup!");
                    updateMessage(R.string.message_drive_11);
                }
            }
        });
    }

    /**
     * Queries the folder for children titled database.db and downloads the first one that is not
     * trashed; isFolder is not checked here.
     */
    private void searchFileOnFolder(DriveId folderId) {
        Log.i(TAG, "Folder exist, App will search backup");
        final DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), folderId);
        String backupFile = "database.db";

        //Builds Query
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, backupFile)).build();

        folder.queryChildren(getGoogleApiClient(), query).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
            @Override
            public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
                if(!result.getStatus().isSuccess()) {
                    updateMessage(R.string.message_drive_05);
                    return;
                }

                DriveId fileId = null;
                boolean exist = false;

                MetadataBuffer metadata = result.getMetadataBuffer();
                for(int i = 0; i<metadata.getCount(); i++) {
                    Metadata file = metadata.get(i);
                    if(!file.isTrashed() && !exist) {
                        fileId = metadata.get(i).getDriveId();
                        exist = true;
                        break;
                    }
                }
                metadata.release();

                if(exist) {
                    startDownload(fileId);
                }else{
                    Log.i(TAG, "File doesn't exist, there is not backup!");
                    updateMessage(R.string.message_drive_11);
                }
            }
        });
    }

    private void startDownload(DriveId fileId) {
        DriveFile fileDrive = Drive.DriveApi.getFile(getGoogleApiClient(), fileId);
        // Opens the contents read-only with no progress listener; the result arrives in the
        // callback below.
        fileDrive.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
            @Override
            public void onResult(@NonNull DriveApi.DriveContentsResult result) {
                if (!result.getStatus().isSuccess()) {
                    updateMessage(R.string.message_drive_07);
                    return;
                }
                try {

                    // The download lands in a temporary file first, so the live database is
                    // overwritten only after the user confirms in dialogConfirm.
                    File tmpBackup = getTempBackup();
                    File database = new File(context.getDatabasePath("database").toString());

                    InputStream input = result.getDriveContents().getInputStream();
                    OutputStream output = new FileOutputStream(tmpBackup);

                    // A complete copy leads to the confirmation dialog; a failed copy is reported
                    // and the temp file is left on storage.
                    if(downloadOutputSream(input, output)){
                        updateMessage(R.string.message_drive_12);
                        dialogConfirm(tmpBackup, database);
                    }else{
                        updateMessage(R.string.message_drive_09);
                    }

                } catch (IOException e) {
                    // An IOException here, for example when the temp file cannot be opened for
                    // writing, shows the error and closes the activity.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    finish();
                }
                // Runs after the try and catch in both outcomes, releasing the opened Drive
                // contents without committing anything.
                result.getDriveContents().discard(getGoogleApiClient());
            }
        });
    }

    /**
     * Copies in 256-byte chunks until read returns -1 at end of stream. Returns true only in that
     * case; on an IOException it shows a message and returns false. Both streams are closed.
     */
    private boolean downloadOutputSream(InputStream input, OutputStream output){
        boolean ok = false;
        try {
            byte[] buffer = new byte[256];

            int bytesRead;
            // Writes only bytesRead bytes because the last read can fill the buffer partly; a
            // 600-byte file is copied as 256 + 256 + 88.
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            ok = true;

        }catch (IOException e){
            updateMessage(R.string.message_drive_09);
            e.printStackTrace();
        }finally {
            try {
                input.close();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Builds <external storage>/<app_folder>/temp/database.db, creating the app folder and its
     * temp folder first when they are absent. Every download reuses this path, and the
     * FileOutputStream in startDownload truncates any earlier copy.
     */
    private File getTempBackup(){
        File sd = Environment.getExternalStorageDirectory();
        File dirApp = new File(sd, "/" + func.getstr(R.string.app_folder));
        if (!dirApp.exists()) {
            // A failed mkdir only shows a message; the method still goes on to build the path.
            if (!dirApp.mkdir())
                updateMessage(R.string.message_attention_05);
        }
        new File(dirApp, "temp").mkdir();

        File tmpBackup = new File(sd, "/" + func.getstr(R.string.app_folder)+"/temp/database.db");
        try {
            tmpBackup.createNewFile();
        } catch (IOException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return tmpBackup;
    }

    /**
     * Asks whether to replace the database; source is the downloaded temp file and dest is the app
     * database path.
     */
    private void dialogConfirm(final File source, final File dest){
        CustomDialog dialog = new CustomDialog(this, this);
        // No dialog is built once the activity is finishing, for instance after the user closed it
        // while the download ran.
        if(!isFinishing()){
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(func.getstr(R.string.message_question_04));
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    // The activity stays open after the copy, so the result message and the close
                    // button remain visible.
                    if(copyFile(source, dest)) {
                        updateMessage(R.string.message_information_02);
                    }else{
                        updateMessage(R.string.message_attention_04);
                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    // Declining leaves the local database untouched and closes the activity; the
                    // temp file stays on storage.
                    finish();
                }
            });

            dlg.show();
        }
    }

    /**
     * Overwrites destFile with all of sourceFile through file channels. Returns false with a toast
     * when external storage is not writable or any exception is thrown.
     */
    public boolean copyFile(File sourceFile, File destFile) {
        boolean ok = true;
        try{
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                if (!destFile.exists()) {
                    destFile.createNewFile();
                }

                // FileOutputStream truncates destFile, so a shorter backup leaves no stale tail;
                // try-with-resources closes both channels even if the transfer throws.
                try (FileChannel src = (new FileInputStream(sourceFile)).getChannel();
                     FileChannel dst = (new FileOutputStream(destFile)).getChannel()) {
                    // Copies src.size() bytes to position 0 of dst, which is the entire source.
                    dst.transferFrom(src, 0, src.size());
                }

            }else{
                showToast(R.string.message_attention_07);
                ok = false;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
            ok = false;
        }
        return ok;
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
}
