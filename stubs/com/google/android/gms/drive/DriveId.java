// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive;

import java.io.File;

/** Identifies a file or folder of the local Drive folder by its path. */
public class DriveId {
    final File file;

    DriveId(File file) {
        this.file = file;
    }
}
