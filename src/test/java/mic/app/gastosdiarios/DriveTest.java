/*
 * Robolectric tests that drive the backup screen, the movement list and the Drive upload, list and
 * download activities, then check the results in a Drive folder under the app's private files
 * directory. The helper follow takes the next activity the app asked to start, asserts its class,
 * and builds it from that same intent. So every action that starts a Drive activity must be
 * followed by one follow call, in the same order. The helper search selects the Drive tab and
 * presses its search button, and shareToDrive works on whatever dialog opened last. The helper
 * breakDrive replaces the Drive root directory with a plain file, so that later Drive work there
 * fails and shows the Drive error message.
 */
package mic.app.gastosdiarios;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import mic.app.gastosdiarios.activities.ActivityBackups;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.drive.DownloadFileFromDrive;
import mic.app.gastosdiarios.drive.GetFileListFromDrive;
import mic.app.gastosdiarios.drive.UploadBackupToDrive;
import mic.app.gastosdiarios.drive.UploadFileToDrive;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.fragments.FragmentBackupDrive;
import mic.app.gastosdiarios.fragments.FragmentBackupDropbox;
import mic.app.gastosdiarios.utils.Function;

import static mic.app.gastosdiarios.DatabaseScreenTest.addExpense;
import static mic.app.gastosdiarios.DatabaseScreenTest.openDatabaseScreen;
import static mic.app.gastosdiarios.DatabaseScreenTest.pick;
import static mic.app.gastosdiarios.DatabaseScreenTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google Drive (the local-folder stand-in): automatic backup, list and prune, restore, share a file. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    /** Starts the activity that the app asked for, as Android would, and lets its Drive calls run. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes one pending start, so repeated calls see later starts.
        // If nothing was started, intent is null and the next line fails with a
        // NullPointerException rather than an assertion message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes the app's extras to the activity. setup runs
        // the whole create-start-resume sequence before idling.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppStartTest.idle();
        return activity;
    }

    /**
     * The Drive folder is files/drive/<app folder name>. breakDrive works on its parent, the
     * files/drive directory itself.
     */
    static File driveFolder(Context context) {
        return new File(context.getFilesDir(), "drive/" + context.getString(R.string.app_folder));
    }

    /**
     * The is_pro preference is what the PRO gate in these tests depends on. apply writes to disk
     * later, but the in-memory value is visible at once to later reads of the same preferences.
     */
    static void setPro(Context context) {
        new Function(context).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
    }

    /** Opens the Drive tab and taps its search button. */
    static View search(ActivityBackups screen) {
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The tab selection is idled before the lookup so the Drive fragment is attached and has a
        // view to search in.
        AppStartTest.idle();
        View tab = DatabaseScreenTest.fragmentView(screen, FragmentBackupDrive.class);
        tab.findViewById(R.id.buttonSearch).performClick();
        return tab;
    }

    /** In the share dialog shown last, chooses Google Drive and sends. */
    static void shareToDrive() {
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.spinnerSendTo).performClick();
        pick(3);
        share.findViewById(R.id.buttonSend).performClick();
    }

    /**
     * Reads the status text that the Drive activities show. The failure tests compare it with
     * message_drive_03.
     */
    static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textMessage)).getText().toString();
    }

    /** Drive can no longer be searched: a plain file stands where its folder was. */
    static void breakDrive(Context context) throws Exception {
        // The parent is files/drive. Deleting it and creating a file at the same path means
        // nothing can be listed or created beneath it. The assertion also proves that the tree
        // removal succeeded, because createNewFile returns false if the path still exists.
        File drive = driveFolder(context).getParentFile();
        deleteTree(drive);
        assertTrue(drive.createNewFile());
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file or a missing path, which ends the recursion. Results of delete are
     * ignored.
     */
    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    @Test
    public void automaticBackupToDriveLandsInTheDriveFolder() throws Exception {
        // The first screen only saves the choices: Drive as destination and the first connection
        // option. The automatic upload is expected only when the screen is opened again.
        ActivityMain main = AppStartTest.start();
        addExpense(main, "10");
        addExpense(main, "20");
        setPro(main);
        ActivityBackups screen = openDatabaseScreen(main, true);
        screen.findViewById(R.id.spinnerSendTo).performClick();
        pick(1);
        screen.findViewById(R.id.spinnerConnection).performClick();
        pick(1);
        // Confirms that the first pick on the send-to spinner landed on Google Drive.
        assertEquals("Google Drive", ((TextView) screen.findViewById(R.id.spinnerSendTo)).getText().toString());
        // The screen is finished so the next open builds a fresh screen, and that fresh screen is
        // the one expected to start the automatic upload.
        screen.finish();

        screen = openDatabaseScreen(main, true);
        UploadBackupToDrive upload = follow(screen, UploadBackupToDrive.class);
        // A finishing upload activity marks success. The broken-Drive test asserts the opposite,
        // where the activity stays open with its error.
        assertTrue(upload.isFinishing());
        String name = "database-" + DatabaseScreenTest.today() + ".db";
        // The dated local backup and the file that reached the Drive folder must be identical byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(new File(DatabaseScreenTest.appFolder(main), name).toPath()),
                Files.readAllBytes(new File(driveFolder(main), name).toPath()));
        Function func = new Function(main);
        assertEquals("Last backup: " + func.getDate() + " -> Google Drive", new FileManager(main, main).getInfoLastBackup());
    }

    @Test
    public void automaticBackupToDriveWithNoRecordsStartsNoUpload() {
        ActivityMain main = AppStartTest.start();
        setPro(main);
        ActivityBackups screen = openDatabaseScreen(main, true);
        screen.findViewById(R.id.spinnerSendTo).performClick();
        pick(1);
        screen.findViewById(R.id.spinnerConnection).performClick();
        pick(1);
        screen.finish();
        // Starts requested by the first screen are dropped, so the null check below sees only what
        // the second open asked for.
        shadowOf(screen).clearNextStartedActivities();

        screen = openDatabaseScreen(main, true);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Without records, no dated database file is written locally either.
        assertFalse(new File(DatabaseScreenTest.appFolder(main), "database-" + DatabaseScreenTest.today() + ".db").exists());
    }

    @Test
    public void leavingTheDatabaseScreenReleasesItsDriveAndDropboxTabs() {
        ActivityMain main = AppStartTest.start();
        // The storage permission is granted before the backup screen is built directly, without
        // going through the main screen's menu.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ActivityBackups> controller = Robolectric.buildActivity(ActivityBackups.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        AppStartTest.idle();
        WeakReference<View> drive = new WeakReference<>(DatabaseScreenTest.fragmentView(controller.get(), FragmentBackupDrive.class));
        WeakReference<View> dropbox = new WeakReference<>(DatabaseScreenTest.fragmentView(controller.get(), FragmentBackupDropbox.class));
        assertNotNull(drive.get());
        assertNotNull(dropbox.get());
        controller.pause().stop().destroy();
        // Dropping the controller removes the test's last strong path to the destroyed activity.
        // Otherwise the activity, and the views through it, would stay reachable.
        controller = null;
        // System.gc is only a request, so it is repeated up to five times and stops early once
        // both weak references are clear.
        for (int i = 0; i < 5 && (drive.get() != null || dropbox.get() != null); i++) {
            System.gc();
        }
        assertNull(drive.get());
        assertNull(dropbox.get());
    }

    @Test
    public void searchListsTheBackupsNewestFirstAndKeepsEight() throws Exception {
        ActivityMain main = AppStartTest.start();
        File folder = driveFolder(main);
        folder.mkdirs();
        // day is 86,400,000 ms. base is noon, in the default zone, on the day of the first file.
        long day = 24L * 3600 * 1000, base = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2024-03-01 12:00").getTime();
        for (int i = 1; i <= 10; i++) {
            File file = new File(folder, String.format(Locale.US, "database-2024-03-%02d.db", i));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file holds one byte, its own index, so no two files have the same content.
                out.write(i);
            }
            // File i gets base plus i-1 days. File 10 is therefore the newest, nine days after
            // file 1.
            file.setLastModified(base + (i - 1) * day);
        }
        ActivityBackups screen = openDatabaseScreen(main, true);
        View tab = search(screen);
        // Without is_pro, the search shows the PRO dialog instead of starting the list activity,
        // and the search button stays visible.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.buttonAboutPRO) != null);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.buttonSearch).getVisibility());

        setPro(main);
        search(screen);
        follow(screen, GetFileListFromDrive.class);
        ListView list = (ListView) tab.findViewById(R.id.listBackups);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Ten dated files and a limit of eight leave eight rows in the list.
        assertEquals(8, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Dated backups are labelled Automatic. The first row is the file with the latest
        // modification time.
        assertEquals("Automatic", ((TextView) first.findViewById(R.id.textBackup)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.textDate)).getText().toString().startsWith("2024-03-10"));
        String[] left = folder.list();
        // folder.list has no defined order, so the names are sorted first. The files of days 1 and
        // 2, the two oldest, must have been deleted.
        Arrays.sort(left);
        assertEquals("[database-2024-03-03.db, database-2024-03-04.db, database-2024-03-05.db, database-2024-03-06.db, "
                + "database-2024-03-07.db, database-2024-03-08.db, database-2024-03-09.db, database-2024-03-10.db]", Arrays.toString(left));
    }

    @Test
    public void restoreOfTheBackupListedOnDriveBringsBackItsRecords() {
        ActivityMain main = AppStartTest.start();
        addExpense(main, "10");
        addExpense(main, "20");
        addExpense(main, "30");
        setPro(main);
        ActivityBackups screen = openDatabaseScreen(main, true);
        // Menu entry 0 opens the share dialog for the database, and shareToDrive then sends it to
        // Drive.
        DatabaseScreenTest.menu(screen, 0);
        shareToDrive();
        assertTrue(follow(screen, UploadFileToDrive.class).isFinishing());
        // A backup sent by hand keeps the plain name database.db, with no date.
        assertTrue(new File(driveFolder(main), "database.db").exists());
        addExpense(main, "40");
        addExpense(main, "50");

        View tab = search(screen);
        follow(screen, GetFileListFromDrive.class);
        ListView list = (ListView) tab.findViewById(R.id.listBackups);
        // The undated database.db is labelled User, unlike the dated automatic backups.
        assertEquals("User", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textBackup)).getText().toString());
        deleteTree(new File(DatabaseScreenTest.appFolder(main), "temp")); // cleared by hand: the restore makes it again
        list.performItemClick(null, 0, 0);
        DownloadFileFromDrive download = follow(screen, DownloadFileFromDrive.class);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.message_question_04), DatabaseScreenTest.text(confirm, R.id.textBody));
        // Before OK, the table still holds all five rows, so the download alone changes nothing.
        assertEquals(5, rows(main, "movimientos"));
        confirm.findViewById(R.id.buttonOk).performClick();
        assertEquals(main.getString(R.string.message_information_02), ((TextView) download.findViewById(R.id.textMessage)).getText().toString());
        // After OK, the table holds exactly the three rows that existed when the backup was
        // uploaded.
        assertEquals(3, rows(main, "movimientos"));
    }

    @Test
    public void exportedListSharedToDriveHasTheSameBytes() throws Exception {
        ActivityMain main = AppStartTest.start();
        addExpense(main, "12.50");
        setPro(main);
        ((ListView) main.findViewById(R.id.listSliderMenu)).performItemClick(null, 2, 2);
        AppStartTest.idle();
        ActivityMain.actionButtonShare.performClick();
        // The name shown in the share dialog is used both for the temp copy and for the uploaded
        // file.
        String name = DatabaseScreenTest.text(ShadowDialog.getLatestDialog(), R.id.textFileName);
        assertTrue(name.endsWith(".xls"));
        shareToDrive();
        follow(main, UploadFileToDrive.class);
        byte[] exported = Files.readAllBytes(new File(DatabaseScreenTest.appFolder(main), "temp/" + name).toPath());
        assertTrue(exported.length > 0);
        assertArrayEquals(exported, Files.readAllBytes(new File(driveFolder(main), name).toPath()));
    }

    @Test
    public void backupDatesReadRightInAZoneWithAFourLetterName() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        try {
            ActivityMain main = AppStartTest.start();
            File backup = new File(driveFolder(main), "database-2024-03-10.db");
            backup.getParentFile().mkdirs();
            assertTrue(backup.createNewFile());
            // The modification time is noon local time, so the listed date must show that same
            // calendar day.
            backup.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2024-03-10 12:00").getTime());
            setPro(main);
            ActivityBackups screen = openDatabaseScreen(main, true);
            // The list view is taken before the listing activity runs. That same view object is
            // filled by the listing.
            ListView list = (ListView) search(screen).findViewById(R.id.listBackups);
            follow(screen, GetFileListFromDrive.class);
            assertEquals("2024-03-10", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textDate)).getText().toString().substring(0, 10));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void whenDriveCannotBeSearchedTheListAndTheRestoreSaySoAndStop() throws Exception {
        ActivityMain main = AppStartTest.start();
        addExpense(main, "10");
        setPro(main);
        ActivityBackups screen = openDatabaseScreen(main, true);
        DatabaseScreenTest.menu(screen, 0);
        shareToDrive();
        follow(screen, UploadFileToDrive.class);
        ListView list = (ListView) search(screen).findViewById(R.id.listBackups);
        follow(screen, GetFileListFromDrive.class);
        // Drive is broken only after the list has been filled, so tapping a listed entry reaches
        // the download with a missing folder.
        breakDrive(main);
        String error = main.getString(R.string.message_drive_03);
        list.performItemClick(null, 0, 0);
        assertEquals(error, message(follow(screen, DownloadFileFromDrive.class)));
        search(screen);
        GetFileListFromDrive listing = follow(screen, GetFileListFromDrive.class);
        assertEquals(error, message(listing));
        // On failure the listing activity stays open so its error message remains visible.
        assertFalse(listing.isFinishing());
    }

    @Test
    public void whenDriveCannotBeSearchedNoUploadIsShownAsDone() throws Exception {
        ActivityMain main = AppStartTest.start();
        setPro(main);
        addExpense(main, "10");
        // Drive is broken before any upload, so both the manual and the automatic upload meet the
        // failure.
        breakDrive(main);
        String error = main.getString(R.string.message_drive_03);
        ActivityBackups screen = openDatabaseScreen(main, true);
        DatabaseScreenTest.menu(screen, 0);
        shareToDrive();
        assertEquals(error, message(follow(screen, UploadFileToDrive.class)));
        screen.findViewById(R.id.spinnerSendTo).performClick();
        pick(1);
        screen.findViewById(R.id.spinnerConnection).performClick();
        pick(1);
        screen.finish();

        UploadBackupToDrive upload = follow(openDatabaseScreen(main, true), UploadBackupToDrive.class);
        assertEquals(error, message(upload));
        assertFalse(upload.isFinishing());
        // A failed upload must not record Google Drive as the destination of the last backup.
        assertFalse("Google Drive".equals(new Function(main).getSharedPreferences().getString("upload_last_backup", "")));
    }
}
