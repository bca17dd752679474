/*
 * Describes one backup file for display. It is built either from a local File, whose name and
 * last-modified time fill the fields, or from name, date and time strings given directly,
 * optionally with a DriveId. Only the File constructor sets file, and only the five-argument
 * constructor sets driveId; the others leave them null.
 */
package mic.app.gastosdiarios.rows;

import com.google.android.gms.drive.DriveId;

import java.io.File;
import java.sql.Date;
import java.sql.Time;

public class RowFileBackup {
    /**
     * The "user" default is always replaced, because every constructor assigns type.
     */
    private String type = "user";
    private String fileName;
    private String fileDate;
    private String fileTime;

    private DriveId driveId;
    private File file;

    public RowFileBackup(File file, String type) {
        // lastModified gives milliseconds since the epoch; java.sql.Date and Time format it as
        // yyyy-mm-dd and hh:mm:ss in the default time zone, and a missing file gives 0, which
        // formats as the epoch.
        Date date = new Date(file.lastModified());
        Time time = new Time(file.lastModified());

        this.file = file;
        this.fileName = file.getName();
        this.fileDate = date.toString();
        this.fileTime = time.toString();
        this.type = type;
    }

    public RowFileBackup(String fileName, String fileDate, String fileTime, String type) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileTime = fileTime;
        this.type = type;
    }

    public RowFileBackup(String fileName, String fileDate, String fileTime, String type, DriveId driverId) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileTime = fileTime;

        this.driveId = driverId;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFileTime() {
        return fileTime;
    }

    public File getFile() {
        return file;
    }

    public String getType() {
        return type;
    }

    public DriveId getDriveId() {
        return driveId;
    }

}
