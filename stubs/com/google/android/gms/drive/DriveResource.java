// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

/** A file or folder of the local Drive folder. */
public class DriveResource {
    final File file;

    DriveResource(File file) {
        this.file = file;
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        return new PendingResult<>(new Status(file.delete() ? 0 : 8));
    }
}
