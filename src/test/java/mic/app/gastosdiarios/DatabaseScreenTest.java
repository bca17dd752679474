/*
 * Drives the database screen the way a user would and checks the results in SQLite, the backup
 * folder on external storage, shared preferences, dialogs and toasts. The static helpers start the
 * app through AppStartTest, add expenses through the add-records screen and reach ActivityBackups
 * from the slider menu and settings list. They also answer the storage permission request and tap
 * the toolbar popup. Steps that post work are followed by AppStartTest.idle or a looper run. A
 * screen is finished and reopened whenever a test needs it rebuilt from the current files and
 * preferences.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityBackups;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentBackupDevice;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The database screen: backups on the device, restore, details, automatic backup, reset, test mode, permission. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseScreenTest {

    /** Adds an expense of the first category through the add screen, as a user would. */
    static void addExpense(ActivityMain main, String amount) {
        // The button is a static field, and its click only records the started intent. The add
        // screen is then built from that intent and taken through its lifecycle by setup.
        ActivityMain.floatingActionButton.performClick();
        ActivityAddRecords add = Robolectric.buildActivity(ActivityAddRecords.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View view = fragmentView(add, FragmentAddExpense.class);
        ((EditText) view.findViewById(R.id.editAmount)).setText(amount);
        // Opening the category spinner shows a list dialog, and pick(0) taps its first row, so
        // every expense added here goes to the same category.
        view.findViewById(R.id.spinnerCategory).performClick();
        pick(0);
        ActivityAddRecords.actionButtonSave.performClick();
        // Runs the posted and delayed UI work so the save has finished before the screen is
        // closed.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        add.finish();
    }

    /**
     * Returns the view of the first attached support fragment of the given type, or null when none
     * is attached.
     */
    static View fragmentView(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    /** Taps a row of the list dialog shown last. */
    static void pick(int position) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    /** Settings' "Database" row; a storage permission request is answered with grant, if given. */
    static ActivityBackups openDatabaseScreen(ActivityMain main, Boolean grant) {
        ((ListView) main.findViewById(R.id.listSliderMenu)).performItemClick(null, 13, 13);
        // Slider row 13 shows the settings list, whose row 6 then starts the database screen.
        AppStartTest.idle();
        ((ListView) main.findViewById(R.id.listSettings)).performItemClick(null, 6, 6);
        // getNextStartedActivity removes the intent from the recorded queue, so each started
        // activity can be read only once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityBackups.class.getName(), intent.getComponent().getClassName());
        ActivityBackups screen = Robolectric.buildActivity(ActivityBackups.class, intent).setup().get();
        AppStartTest.idle();
        // With grant null the request is left pending for the caller to answer. When no request
        // was made, nothing is answered.
        if (grant != null && shadowOf(screen).getLastRequestedPermission() != null) answerPermission(screen, grant);
        return screen;
    }

    /** Answers the pending permission request the way Android's permission screen does. */
    static void answerPermission(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE]", Arrays.toString(request.requestedPermissions));
        // Granting on the application shadow first makes later permission checks report granted,
        // matching the result delivered below.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // 0 and -1 are the PackageManager codes for granted and denied.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? 0 : -1});
        // Delivers the result under the platform's request key, so the activity receives it as a
        // permission result.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    /** Taps a row of the toolbar menu: 0 backup, 1 reset, 2 details. */
    static void menu(ActivityBackups screen, int position) {
        // The toolbar button shows a popup window whose content is a ListView, and tapping one of
        // its rows by position picks the action.
        screen.findViewById(R.id.actionButtonMenu).performClick();
        ((ListView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, position, position);
        AppStartTest.idle();
    }

    static int rows(android.content.Context context, String table) {
        return new Database(context).getCount(table, "rows");
    }

    static File appFolder(android.content.Context context) {
        // Backups are written to this folder at the root of external storage, named by the
        // app_folder string.
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String today() {
        // Gives today's date in the yyyy-MM-dd form used both in automatic backup file names and
        // at the start of the dates in the backup list.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    @Test
    public void backupNowIsListedWithItsDateAndItsRestoreLeavesTheThreeRecords() {
        ActivityMain main = AppStartTest.start();
        addExpense(main, "10");
        addExpense(main, "20");
        addExpense(main, "30");
        ActivityBackups screen = openDatabaseScreen(main, true);
        menu(screen, 0);
        // Backup now opens a dialog whose send button writes the copy. The result dialog then
        // shows its path, database.db inside the app folder.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSend).performClick();
        assertEquals(new File(appFolder(main), "database.db").toString(), text(ShadowDialog.getLatestDialog(), R.id.textLine2));
        screen.finish();

        screen = openDatabaseScreen(main, true);
        ListView list = (ListView) fragmentView(screen, FragmentBackupDevice.class).findViewById(R.id.listBackups);
        assertEquals(View.VISIBLE, list.getVisibility());
        int user = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The row is found by its User label rather than by position, since the folder can
            // also hold automatic backups.
            if (((TextView) row.findViewById(R.id.textBackup)).getText().toString().equals("User")) {
                user = i;
                assertTrue(((TextView) row.findViewById(R.id.textDate)).getText().toString().startsWith(today()));
            }
        }
        assertTrue(user >= 0);
        addExpense(main, "40");
        addExpense(main, "50");
        // Two more expenses after the backup give five rows, so the restore must drop back to the
        // three held in the copy.
        assertEquals(5, rows(main, "movimientos"));

        list.performItemClick(null, user, user);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.message_question_04), text(confirm, R.id.textBody));
        confirm.findViewById(R.id.buttonOk).performClick();
        assertEquals(main.getString(R.string.message_information_02), text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        // Only the three backed-up expenses remain, and their cash expense total is 10 + 20 + 30 =
        // 60.
        assertEquals(3, rows(main, "movimientos"));
        assertEquals(60.0, new Function(main).getSum(main.getString(R.string.cash), "-"), 0.001);
    }

    @Test
    public void detailsShowTheTablesAndThreeTapsOnTheVersionOfAnEmptyDatabaseFillSampleData() {
        ActivityMain main = AppStartTest.start();
        ActivityBackups screen = openDatabaseScreen(main, true);
        menu(screen, 2);
        Dialog details = ShadowDialog.getLatestDialog();
        // On a fresh start the details dialog reports no movements and as many categories as the
        // defaults created.
        assertEquals("0", text(details, R.id.database_row_1));
        assertEquals(String.valueOf(rows(main, "categorias")), text(details, R.id.database_row_2));
        assertEquals("13", text(details, R.id.database_col_1));
        assertEquals("Database version 1", text(details, R.id.textVersion));
        // Three taps on the version line of an empty database close the details dialog and ask for
        // confirmation before sample data is written.
        for (int i = 0; i < 3; i++) details.findViewById(R.id.textVersion).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(details.isShowing());
        confirm.findViewById(R.id.buttonOk).performClick();
        AppStartTest.idle();
        int filled = rows(main, "movimientos");
        assertTrue(filled > 0);

        menu(screen, 2);
        details = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(filled), text(details, R.id.database_row_1));
        // Once movements exist, a single tap shows the attention message instead, and the row
        // count stays the same.
        details.findViewById(R.id.textVersion).performClick();
        assertEquals(main.getString(R.string.message_attention_20), text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        assertEquals(filled, rows(main, "movimientos"));

        // After the screen is closed, slider row 2 shows the movement list, which must now hold
        // the sample rows.
        screen.finish();
        ((ListView) main.findViewById(R.id.listSliderMenu)).performItemClick(null, 2, 2);
        AppStartTest.idle();
        ListView movements = (ListView) main.findViewById(R.id.listMovements);
        assertTrue(movements.getAdapter().getCount() > 0);
    }

    @Test
    public void resetLeavesTheDefaultsAndTheNextStartOffersToRecoverTheBackup() {
        ActivityMain main = AppStartTest.start();
        int categories = rows(main, "categorias");
        addExpense(main, "10");
        addExpense(main, "20");
        addExpense(main, "30");
        ActivityBackups screen = openDatabaseScreen(main, true);
        // With the permission granted, opening the screen has already left a backup named with
        // today's date.
        assertTrue(new File(appFolder(main), "database-" + today() + ".db").exists());
        menu(screen, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        AppStartTest.idle();
        // The reset clears the movements but rebuilds the categories, so the count matches the one
        // taken after the first start.
        assertEquals(main.getString(R.string.message_toast_04), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(main, "movimientos"));
        assertEquals(categories, rows(main, "categorias"));
        screen.finish();

        // The next start shows a recovery dialog with a do-not-show-again box. Accepting it and
        // then the confirmation that follows brings back the three movements.
        main = AppStartTest.start();
        Dialog recover = ShadowDialog.getLatestDialog();
        assertTrue(recover.isShowing() && recover.findViewById(R.id.checkDontShow) != null);
        recover.findViewById(R.id.buttonOk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(3, rows(main, "movimientos"));
    }

    @Test
    public void automaticBackupOfTheChosenPeriodIsMadeAtTheNextStart() {
        ActivityMain main = AppStartTest.start();
        ActivityBackups screen = openDatabaseScreen(main, true);
        screen.findViewById(R.id.spinnerBackup).performClick();
        // Row 2 of the period list is Weekly, which shows the send-to choice and hides the
        // connection choice.
        pick(2);
        assertEquals("Weekly", ((TextView) screen.findViewById(R.id.spinnerBackup)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutSendTo).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layoutConnection).getVisibility());
        screen.findViewById(R.id.spinnerSendTo).performClick();
        // Choosing Device as destination shows a dialog with the about-PRO button, yet the spinner
        // keeps the choice.
        pick(1);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.buttonAboutPRO) != null);
        assertEquals("Device", ((TextView) screen.findViewById(R.id.spinnerSendTo)).getText().toString());
        screen.finish();
        addExpense(main, "10");
        addExpense(main, "20");
        File backup = new File(appFolder(main), "database-" + today() + ".db");
        // Choosing the period makes no backup at once, so no dated file exists until the next
        // start.
        assertFalse(backup.exists());

        main = AppStartTest.start();
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(copy, "movimientos"));
        copy.close();
        Function func = new Function(main);
        // The weekly marker is set to the current week. When the marker already equals the current
        // week, the backup is skipped, as the later test shows.
        assertEquals(func.getWeek(func.getDate()), func.getSharedPreferences().getString("weekly_automatic_backup", ""));
        FileManager fileManager = new FileManager(main, main);
        assertEquals("Last backup: " + func.getDate() + " -> Device", fileManager.getInfoLastBackup());
        assertEquals("Last backup: " + func.getDate(), fileManager.getDateLastBackup());
        // Reading getDateLastBackup in between leaves the text from getInfoLastBackup unchanged.
        assertEquals("Last backup: " + func.getDate() + " -> Device", fileManager.getInfoLastBackup());
    }

    @Test
    public void categoryMigrationAtStartDropsDuplicatesAndKeepsTheIcons() {
        ActivityMain main = AppStartTest.start();
        Database database = new Database(main);
        // Inserts a second Food expense category in the cash account and sets selecto to si for
        // Salary. This gives the migration a duplicate to drop and a selection to keep.
        database.writeCategory(0, "Food", "symbol_01", "-", main.getString(R.string.cash), "no");
        database.selectAllCategories("si", "categoria = 'Salary'");
        int categories = rows(main, "categorias");
        // Setting verify_categories to no makes the next start run the category check again.
        new Function(main).getSharedPreferences().edit().putString("verify_categories", "no").apply();

        main = AppStartTest.start();
        // There is one row fewer because the duplicate Food is gone. The rows that remain keep the
        // icono and selecto values asserted below.
        assertEquals(categories - 1, rows(main, "categorias"));
        android.database.Cursor c = new Database(main).getCursor("SELECT categoria, icono, selecto FROM categorias WHERE categoria IN ('Food', 'Salary') ORDER BY categoria");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Food symbol_01 no", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        c.moveToNext();
        assertEquals("Salary symbol_15 si", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        c.close();
    }

    @Test
    public void automaticBackupFollowsPeriodMarkerAndTheProGate() {
        ActivityMain main = AppStartTest.start();
        addExpense(main, "10");
        Function func = new Function(main);
        SharedPreferences preferences = func.getSharedPreferences();
        FileManager fileManager = new FileManager(main, main);
        File backup = new File(appFolder(main), "database-" + today() + ".db");

        // Period 0 makes no backup. Period 2 is skipped because the weekly marker already holds
        // the current week. Period 1 with send-to 1 and connection 1 writes no local file and
        // starts no activity.
        preferences.edit().putInt("backup_period", 0).apply();
        fileManager.createAutomaticBackup();
        preferences.edit().putInt("backup_period", 2).putString("weekly_automatic_backup", func.getWeek(func.getDate())).apply();
        fileManager.createAutomaticBackup();
        preferences.edit().putInt("backup_period", 1).putInt("backup_send_to", 1).putInt("backup_connection", 1).apply();
        fileManager.createAutomaticBackup();
        assertFalse(backup.exists());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Period 3 with send-to 0 and a monthly marker that differs from the current month writes
        // today's file and moves the marker to the current month.
        preferences.edit().putInt("backup_period", 3).putInt("backup_send_to", 0).putString("monthly_automatic_backup", "0").apply();
        fileManager.createAutomaticBackup();
        assertTrue(backup.exists());
        assertEquals(func.getMonth(func.getDate()), preferences.getString("monthly_automatic_backup", ""));
    }

    @Test
    public void startKeepsTheEightNewestEntriesOfTheBackupFolder() throws Exception {
        ActivityMain main = AppStartTest.start();
        File folder = appFolder(main);
        // File i gets a modification time of 1 March 12:00 plus i - 1 days, so the file for the
        // tenth is the newest.
        long day = 24L * 3600 * 1000, base = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2024-03-01 12:00").getTime();
        for (int i = 1; i <= 10; i++) {
            File file = new File(folder, String.format(Locale.US, "database-2024-03-%02d.db", i));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(i);
            }
            file.setLastModified(base + (i - 1) * day);
        }
        // Restarting trims the folder. Ten files plus the temp folder make eleven entries, and the
        // three oldest, 1 to 3 March, are removed to leave eight.
        main = AppStartTest.start();
        String[] left = folder.list();
        Arrays.sort(left);
        assertEquals("[database-2024-03-04.db, database-2024-03-05.db, database-2024-03-06.db, database-2024-03-07.db, "
                + "database-2024-03-08.db, database-2024-03-09.db, database-2024-03-10.db, temp]", Arrays.toString(left));

        ActivityBackups screen = openDatabaseScreen(main, true);
        ListAdapter list = ((ListView) fragmentView(screen, FragmentBackupDevice.class).findViewById(R.id.listBackups)).getAdapter();
        // The list has seven rows, one per backup file, with temp not listed. The newest file
        // comes first, labelled Automatic.
        assertEquals(7, list.getCount());
        View first = list.getView(0, null, null);
        assertEquals("Automatic", ((TextView) first.findViewById(R.id.textBackup)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.textDate)).getText().toString().startsWith("2024-03-10"));
    }

    @Test
    public void storagePermissionIsAskedAndADenialExplained() {
        ActivityMain main = AppStartTest.start();
        // Passing null leaves the permission request pending, so the test denies it itself.
        ActivityBackups screen = openDatabaseScreen(main, null);
        answerPermission(screen, false);
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing() && explanation.findViewById(R.id.buttonResolve) != null);
        // The default of true means a false result proves the preference was written as false.
        assertFalse(new Function(main).getSharedPreferences().getBoolean("permission_to_create_files", true));
        screen.finish();

        // The screen asks again when reopened. Until permission is granted, the device fragment
        // shows the face image and a message in place of the list.
        screen = openDatabaseScreen(main, null);
        View device = fragmentView(screen, FragmentBackupDevice.class);
        assertEquals(View.VISIBLE, device.findViewById(R.id.imageFace).getVisibility());
        assertEquals(View.GONE, device.findViewById(R.id.listBackups).getVisibility());
        TextView message = device.findViewById(R.id.textMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("The storage permission is needed to make and restore backups.", message.getText().toString());
        answerPermission(screen, true);
        assertEquals(main.getString(R.string.message_toast_12), ShadowToast.getTextOfLatestToast());
        // The default of false means a true result proves the grant was stored.
        assertTrue(new Function(main).getSharedPreferences().getBoolean("permission_to_create_files", false));
        screen.finish();

        screen = openDatabaseScreen(main, null);
        // A new activity's shadow starts with no recorded request, so null means the screen did
        // not ask once permission was stored.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertTrue(new Function(main).getSharedPreferences().getBoolean("permission_to_create_files", false));
        assertTrue(new File(appFolder(main), "temp").isDirectory());
    }
}
