// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

/** Metadata of a local file; nothing is ever trashed, the created date is the last-modified time. */
public class Metadata {
    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public boolean isTrashed() {
        return false;
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }

    public String getOriginalFilename() {
        return file.getName();
    }

    public Date getCreatedDate() {
        return new Date(file.lastModified());
    }

    public String getFileExtension() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
