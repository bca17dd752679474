// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/** Entry point of the Drive stand-in, which keeps its files in a local folder (see DriveApi). */
public final class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();
}
