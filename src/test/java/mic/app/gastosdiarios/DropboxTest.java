/*
 * Tests that run the app's Dropbox features against a local DropboxServer, which keeps files in a
 * temporary folder and accepts one token. The system property gastosdiarios.dropbox.host points
 * the app at that server. It is set in setUp and cleared in tearDown, so each test gets a fresh
 * server. Most tests start the app with is_pro set and one movement, turn Dropbox on from
 * settings, and then run the sign-in activity that this starts. After that they back up, share,
 * list and prune, restore, or check that a refused token logs the app out. Results are checked by
 * reading the server's folder and the shared preferences.
 */
package mic.app.gastosdiarios;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dropbox.standin.DropboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import mic.app.gastosdiarios.activities.ActivityBackups;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.dropbox.ActivityLogin;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentBackupDropbox;
import mic.app.gastosdiarios.rows.RowFileBackup;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dropbox (PRO, tried behind the gate) through the real SDK against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    /**
     * The folder is created before each test and deleted after it, so every server starts from an
     * empty root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DropboxServer server;
    private File folder;
    /**
     * app and func are created again for each test instance and share the application's
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Function func = new Function(app);

    @Before
    public void setUp() throws Exception {
        // The server root is tmp/dropbox, and it accepts local-token. The first test expects that
        // same token to be stored under ACCESS_KEY after sign-in.
        server = new DropboxServer(tmp.newFolder("dropbox"), "local-token");
        // This is where the server keeps the app folder. Tests seed files here and read uploads
        // here directly.
        folder = new File(tmp.getRoot(), "dropbox/" + app.getString(R.string.app_folder));
        // The property must be set before any app code contacts Dropbox. tearDown clears it so it
        // cannot leak into other test classes in the same JVM.
        System.setProperty("gastosdiarios.dropbox.host", server.url());
        // Granted because the exports and local backups these tests read are under external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("gastosdiarios.dropbox.host");
    }

    /** Starts the app, then gives it the check's PRO result and a movement of today. */
    static ActivityMain startPro() {
        ActivityMain main = AppStartTest.start();
        Function func = new Function(main);
        func.getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        // One movement dated today with the description lunch. The restore test looks for that
        // description after the download.
        new Database(main).writeMovement(0, main.getString(R.string.cash), "Food", "12.5", "-", "lunch", func.getDate(), "12:00:00");
        return main;
    }

    private static ListView settings(ActivityMain main) {
        ((ListView) main.findViewById(R.id.listSliderMenu)).performItemClick(null, 13, 13);
        AppStartTest.idle();
        return (ListView) main.findViewById(R.id.listSettings);
    }

    /** Settings → Dropbox → enabled, then the sign-in it starts. */
    private static void enableDropbox(ActivityMain main) {
        // Settings row 5 opens the Dropbox dialog. Checking Enabled is expected to start the
        // sign-in activity.
        settings(main).performItemClick(null, 5, 5);
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioDropbox)).check(R.id.radioEnabled);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        // Building the sign-in activity from the captured intent runs the login against the local
        // server.
        Robolectric.buildActivity(ActivityLogin.class, login).setup();
    }

    private static ActivityBackups openBackups(ActivityMain main) {
        // Settings row 6 asks for the backup screen, which is built from that exact intent.
        settings(main).performItemClick(null, 6, 6);
        return Robolectric.buildActivity(ActivityBackups.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void choose(View spinner, int position) {
        // A spinner click opens a dialog holding a list, and the entry is picked by its position
        // in that list.
        spinner.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    /** Movements → share button → way at the given row → Send; returns the exported file. */
    static File shareMovements(ActivityMain main, int way) {
        ((ListView) main.findViewById(R.id.listSliderMenu)).performItemClick(null, 2, 2);
        AppStartTest.idle();
        ActivityMain.actionButtonShare.performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        String name = ((TextView) share.findViewById(R.id.textFileName)).getText().toString();
        choose(share.findViewById(R.id.spinnerSendTo), way);
        share.findViewById(R.id.buttonSend).performClick();
        AppStartTest.idle();
        // The export is written to <external storage>/<app folder>/temp/<name>. Callers compare it
        // with the copy on the server.
        return new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_folder) + "/temp/" + name);
    }

    private static String latestDialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
    }

    @Test
    public void enablingLogsInThenAutomaticBackupLandsOnDropboxAndDisablingForgetsTheToken() throws Exception {
        ActivityMain main = startPro();
        enableDropbox(main);
        assertEquals("local-token", func.getSharedPreferences().getString("ACCESS_KEY", null));
        assertEquals(1, func.getSharedPreferences().getInt("dropbox", 0));

        ActivityBackups backups = openBackups(main);
        // Send-to row 2 selects Dropbox, and connection row 1 selects the first connection option.
        choose(backups.findViewById(R.id.spinnerSendTo), 2);
        choose(backups.findViewById(R.id.spinnerConnection), 1);
        // A second, fresh backup screen is built. Its creation is what starts the automatic
        // backup, and the idle lets the upload finish.
        Robolectric.buildActivity(ActivityBackups.class).setup();
        AppStartTest.idle();

        String today = func.getDate();
        // The test reads getDate as day, month and year at offsets 0, 3 and 6 and rebuilds them as
        // year-month-day. For example, day 05 and month 03 become ...-03-05 in the file name.
        String name = "database-" + today.substring(6) + "-" + today.substring(3, 5) + "-" + today.substring(0, 2) + ".db";
        File local = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder) + "/" + name);
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(folder, name).toPath()));
        assertEquals("Dropbox", func.getSharedPreferences().getString("upload_last_backup", ""));
        // The date of today's automatic backup is recorded in daily_automatic_backup.
        assertEquals(today, func.getSharedPreferences().getString("daily_automatic_backup", ""));

        settings(main).performItemClick(null, 5, 5);
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioDropbox)).check(R.id.radioDisabled);
        // Disabling removes the key entirely. The default of 1 in the next check makes a missing
        // dropbox value fail.
        assertFalse(func.getSharedPreferences().contains("ACCESS_KEY"));
        assertEquals(0, func.getSharedPreferences().getInt("dropbox", 1));
    }

    @Test
    public void anExportedFileSharedToDropboxLandsWithTheSameBytes() throws Exception {
        ActivityMain main = startPro();
        enableDropbox(main);
        File exported = shareMovements(main, 2);
        // message_dropbox_05 is the dialog shown after a successful Dropbox upload.
        assertEquals(app.getString(R.string.message_dropbox_05), latestDialogText());
        assertTrue(exported.getName().endsWith(".xls"));
        assertArrayEquals(Files.readAllBytes(exported.toPath()), Files.readAllBytes(new File(folder, exported.getName()).toPath()));
    }

    @Test
    public void searchListsBackupsNewestFirstAndPrunesAutomaticOnesBeyondEight() throws Exception {
        folder.mkdirs();
        for (int day = 1; day <= 10; day++) {
            Files.write(new File(folder, String.format("database-2024-01-%02d.db", day)).toPath(), new byte[]{(byte) day});
        }
        // A user backup and an exported sheet sit beside the ten dated backups. Neither counts
        // toward the limit on automatic backups.
        Files.write(new File(folder, "database.db").toPath(), new byte[]{0});
        Files.write(new File(folder, "List_1.xls").toPath(), new byte[]{0});
        ActivityMain main = startPro();
        enableDropbox(main);
        ListView list = search(openBackups(main));

        assertEquals(View.VISIBLE, list.getVisibility());
        // Eight kept automatic backups plus the one user backup make 9 rows. The .xls file is not
        // listed.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("database-2024-01-10.db", ((RowFileBackup) list.getAdapter().getItem(0)).getFileName());
        assertEquals("database-2024-01-03.db", ((RowFileBackup) list.getAdapter().getItem(7)).getFileName());
        // The user backup comes last, after the eight automatic ones.
        assertEquals(app.getString(R.string.user), ((RowFileBackup) list.getAdapter().getItem(8)).getType());
        String[] left = folder.list();
        Arrays.sort(left);
        // Only the two oldest dated backups are deleted. The user backup and the .xls file remain.
        assertEquals("[List_1.xls, database-2024-01-03.db, database-2024-01-04.db, database-2024-01-05.db, database-2024-01-06.db, "
                + "database-2024-01-07.db, database-2024-01-08.db, database-2024-01-09.db, database-2024-01-10.db, database.db]", Arrays.toString(left));
    }

    private static ListView search(ActivityBackups backups) {
        ((android.support.design.widget.TabLayout) backups.findViewById(R.id.tabLayout)).getTabAt(2).select();
        AppStartTest.idle();
        View tab = null;
        // The view of the last Dropbox fragment found is used. If there is none, tab stays null
        // and the click below throws.
        for (Fragment fragment : backups.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentBackupDropbox) tab = fragment.getView();
        }
        tab.findViewById(R.id.buttonSearch).performClick();
        AppStartTest.idle();
        return (ListView) tab.findViewById(R.id.listBackups);
    }

    @Test
    public void tappingTheListedBackupDownloadsAndRestoresItsRecords() throws Exception {
        ActivityMain main = startPro();
        enableDropbox(main);
        ActivityBackups backups = openBackups(main);
        folder.mkdirs();
        // The live database, still holding the lunch movement, is uploaded as a user backup before
        // the table is emptied, so only a restore can bring the movement back.
        Files.copy(app.getDatabasePath("database").toPath(), new File(folder, "database.db").toPath());
        Database database = new Database(app);
        database.delete("movimientos", null);
        assertTrue(database.isEmpty("movimientos"));

        ListView list = search(backups);
        list.performItemClick(null, 0, 0);
        AppStartTest.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_question_04), ((TextView) confirm.findViewById(R.id.textBody)).getText().toString());
        confirm.findViewById(R.id.buttonOk).performClick();

        // After OK, the movement from the downloaded copy is back in the table.
        android.database.Cursor c = new Database(app).getCursor("SELECT detalle FROM movimientos");
        assertTrue(c.moveToFirst());
        assertEquals("lunch", c.getString(0));
        c.close();
    }

    @Test
    public void aTokenTheServerRefusesIsClearedByTheNextUpload() throws Exception {
        ActivityMain main = startPro();
        enableDropbox(main);
        // The server now rejects the token the app stored at sign-in, so the next upload is
        // refused.
        server.token = "another-token";
        shareMovements(main, 2);
        assertTrue(latestDialogText().startsWith(app.getString(R.string.message_dropbox_04)));
        assertFalse(func.getSharedPreferences().contains("ACCESS_KEY"));
        // The refusal clears the stored key and sets the dropbox setting back to 0, as disabling
        // does.
        assertEquals(0, func.getSharedPreferences().getInt("dropbox", 1));
    }
}
