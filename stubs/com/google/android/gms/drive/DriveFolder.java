// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A folder: its children are the entries of the local directory; titles are file names. */
public class DriveFolder extends DriveResource {

    DriveFolder(File file) {
        super(file);
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return children(query.getTitle());
    }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        return children(null);
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        File folder = new File(file, changeSet.title);
        boolean ok = folder.mkdir() || folder.isDirectory();
        return new PendingResult<>(new DriveFolderResult(new DriveFolder(folder), ok));
    }

    /** The file is written at once, before this returns. */
    public void createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        contents.write(new File(file, changeSet.title));
    }

    /** A folder that cannot be listed (missing, or not a folder) gives a failed status and no buffer. */
    private PendingResult<DriveApi.MetadataBufferResult> children(String title) {
        List<Metadata> list = new ArrayList<>();
        File[] files = file.listFiles();
        if (files == null) return new PendingResult<>(new DriveApi.MetadataBufferResult(null));
        for (File child : files) {
            if (title == null || child.getName().equals(title)) list.add(new Metadata(child));
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(new MetadataBuffer(list)));
    }

    public static class DriveFolderResult implements Result {
        private final DriveFolder folder;
        private final boolean ok;

        DriveFolderResult(DriveFolder folder, boolean ok) {
            this.folder = folder;
            this.ok = ok;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }

        @Override
        public Status getStatus() {
            return new Status(ok ? 0 : 8);
        }
    }
}
