// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

/**
 * Drive on a local folder: new File(context.getFilesDir(), "drive"), or the folder named by the system
 * property gastosdiarios.drive.dir. A DriveId is a path in it.
 */
public class DriveApi {

    public DriveFolder getRootFolder(GoogleApiClient client) {
        String dir = System.getProperty("gastosdiarios.drive.dir");
        File root = dir != null ? new File(dir) : new File(client.getContext().getFilesDir(), "drive");
        root.mkdirs();
        return new DriveFolder(root);
    }

    public DriveFolder getFolder(GoogleApiClient client, DriveId driveId) {
        return new DriveFolder(driveId.file);
    }

    public DriveFile getFile(GoogleApiClient client, DriveId driveId) {
        return new DriveFile(driveId.file);
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult(new DriveContents(null)));
    }

    public static class MetadataBufferResult implements Result {
        private final MetadataBuffer buffer;

        MetadataBufferResult(MetadataBuffer buffer) {
            this.buffer = buffer;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }

        @Override
        public Status getStatus() {
            return new Status(buffer != null ? 0 : 8);
        }
    }

    public static class DriveContentsResult implements Result {
        private final DriveContents contents;

        DriveContentsResult(DriveContents contents) {
            this.contents = contents;
        }

        public DriveContents getDriveContents() {
            return contents;
        }

        @Override
        public Status getStatus() {
            return new Status(0);
        }
    }
}
