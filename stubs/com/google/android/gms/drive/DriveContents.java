// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Contents of a file: reads come from the file, writes are kept until commit or createFile. */
public class DriveContents {
    private final File file;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    DriveContents(File file) {
        this.file = file;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        return new PendingResult<>(new Status(write(file) ? 0 : 8));
    }

    /** Drops the contents unsaved; nothing is held open here. */
    public void discard(GoogleApiClient client) {
    }

    boolean write(File target) {
        try (OutputStream output = new FileOutputStream(target)) {
            out.writeTo(output);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
