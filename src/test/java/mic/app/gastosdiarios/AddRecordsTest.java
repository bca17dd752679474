/*
 * Robolectric tests of the add screen opened from the main screen: expense, income and transfer
 * pages, their checks and the balance limit in PRO mode. Each test starts the app with
 * AppStartTest.start, adds accounts or movements straight through Database where setup needs them,
 * then follows the started intent with open, fills a page through the static helpers below and
 * saves with the action button. Results are compared with rows, which prints every movement in
 * insertion order, and with the latest toast or dialog.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: adding an expense, an income and a transfer from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AddRecordsTest {

    @Test
    public void expenseIncomeAndTransferAreSavedWithTheirDateAndTimeAndShownOnHome() {
        ActivityMain main = AppStartTest.start();
        ContentValues bank = new ContentValues();
        bank.put("cuenta", "Bank");
        // A second account is inserted directly so a transfer target exists.
        new Database(main).getWritableDatabase().insert("cuentas", null, bank);

        // A new user: the tour opens the expense page from the floating button
        ActivityMain.floatingActionButton.performClick();
        AppCompatActivity add = open(main);
        View page = page(add, FragmentAddExpense.class);
        assertTrue(hasText(add.getWindow().getDecorView(), add.getString(R.string.tutor_add_expenses_title_02)));
        ((EditText) page.findViewById(R.id.editAmount)).setText("12.50");
        pick(page, R.id.spinnerCategory, "Food");
        ((EditText) page.findViewById(R.id.editDetail)).setText("lunch");
        // Months are given 1-based here; chooseDate converts them for DatePicker.
        chooseDate(page, 2025, 3, 3);
        chooseTime(page, 9, 15);
        add.findViewById(R.id.actionButtonSave).performClick();
        assertEquals(add.getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        // Each row prints as account, category, amount as a double, sign, detail, date and time,
        // so the typed 12.50 reads back as 12.5.
        assertEquals("[Cash|Food|12.5|-|lunch|03/03/2025|09:15:00]", rows(main));
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.textGotIt).performClick();
        idle(200);
        // Once the tutorial dialog is dismissed and 200 ms pass, the amount is empty again: a
        // saved page resets for the next entry.
        assertEquals("", ((EditText) page.findViewById(R.id.editAmount)).getText().toString());
        add.finish();

        // The income from the buttons card of the home
        home(main);
        main.findViewById(R.id.textAddIncome).performClick();
        add = open(main);
        page = page(add, FragmentAddIncome.class);
        // Free users get the ad slot; the stand-in loads nothing, so the card hides
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.layoutAds)).getChildCount());
        assertEquals(View.GONE, page.findViewById(R.id.cardAds).getVisibility());
        ((EditText) page.findViewById(R.id.editAmount)).setText("100");
        pick(page, R.id.spinnerCategory, "Salary");
        chooseDate(page, 2025, 3, 2);
        chooseTime(page, 20, 0);
        add.findViewById(R.id.actionButtonSave).performClick();
        idle(200);
        add.finish();

        // The transfer from Cash to Bank
        home(main);
        main.findViewById(R.id.textTransfer).performClick();
        add = open(main);
        page = page(add, FragmentTransfer.class);
        ((EditText) page.findViewById(R.id.editAmount)).setText("20");
        pick(page, R.id.spinnerSource, "Cash");
        pick(page, R.id.spinnerTarget, "Bank");
        chooseDate(page, 2025, 3, 4);
        chooseTime(page, 18, 30);
        add.findViewById(R.id.actionButtonSave).performClick();
        idle(200);
        add.finish();
        String transfer = main.getString(R.string.dialog_transfer);
        String detail = " (" + transfer + " " + main.getString(R.string.account_text_05) + " Cash -> "
                + main.getString(R.string.account_text_06) + " Bank)";
        // A transfer writes two rows with the transfer category, the same detail, date and time: a
        // minus row on the source and a plus row on the target; the income with no detail shows an
        // empty field.
        assertEquals("[Cash|Food|12.5|-|lunch|03/03/2025|09:15:00, Cash|Salary|100.0|+||02/03/2025|20:00:00, "
                + "Cash|" + transfer + "|20.0|-|" + detail + "|04/03/2025|18:30:00, "
                + "Bank|" + transfer + "|20.0|+|" + detail + "|04/03/2025|18:30:00]", rows(main));

        // Back on the home, the last records of Cash, newest first
        home(main);
        List<String> shown = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            // The home items are found by names layoutItem1 to layoutItem10 through getIdentifier,
            // and only visible ones are collected.
            View row = main.findViewById(main.getResources().getIdentifier("layoutItem" + i, "id", main.getPackageName()));
            if (row.getVisibility() == View.VISIBLE) {
                shown.add(((TextView) row.findViewById(main.getResources().getIdentifier("textCategory" + i, "id", main.getPackageName()))).getText()
                        + " " + ((TextView) row.findViewById(main.getResources().getIdentifier("textAmount" + i, "id", main.getPackageName()))).getText());
            }
        }
        // The order follows date and time, not insertion: the transfer is latest, then the
        // expense, then the income; Bank's row is absent because the home shows Cash.
        assertEquals("[" + transfer + " 20.00, Food 12.50, Salary 100.00]", shown.toString());
    }

    @Test
    public void expensePageRefusesMissingFieldsAndHelpsToFillThem() {
        ActivityMain main = AppStartTest.start();
        ContentValues bank = new ContentValues();
        bank.put("cuenta", "Bank");
        new Database(main).getWritableDatabase().insert("cuentas", null, bank);
        ActivityMain.floatingActionButton.performClick();
        AppCompatActivity add = open(main);
        View page = page(add, FragmentAddExpense.class);
        EditText amount = page.findViewById(R.id.editAmount);

        add.findViewById(R.id.actionButtonSave).performClick();
        assertEquals(add.getString(R.string.message_attention_01), ShadowToast.getTextOfLatestToast());
        // Zero is refused with the same message as an empty amount, and nothing is written.
        amount.setText("0");
        add.findViewById(R.id.actionButtonSave).performClick();
        assertEquals(add.getString(R.string.message_attention_01), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", rows(main));

        // The calculator writes its result into the amount field
        page.findViewById(R.id.imageCalculator).performClick();
        Dialog calculator = ShadowDialog.getLatestDialog();
        for (int key : new int[]{R.id.button7, R.id.buttonMultiply, R.id.button3}) {
            calculator.findViewById(key).performClick();
        }
        // The calculator shows the expression, and OK writes its result 7 * 3 = 21 into the amount
        // and closes.
        assertEquals("7*3", ((TextView) calculator.findViewById(R.id.textResult)).getText().toString());
        calculator.findViewById(R.id.buttonOk).performClick();
        assertEquals("21", amount.getText().toString());
        assertFalse(calculator.isShowing());

        add.findViewById(R.id.actionButtonSave).performClick();
        // With an amount but no category chosen, a different message appears and nothing is
        // written.
        assertEquals(add.getString(R.string.message_attention_11), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", rows(main));

        // An account without categories offers to create the default ones
        pick(page, R.id.spinnerAccount, "Bank");
        page.findViewById(R.id.spinnerCategory).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) create.findViewById(R.id.textMessage)).getText().toString().contains("Bank"));
        // Confirming creates the default categories for Bank, from which Pets is then picked.
        create.findViewById(R.id.buttonOk).performClick();
        pick(page, R.id.spinnerCategory, "Pets");
        add.findViewById(R.id.actionButtonSave).performClick();
        idle(200);
        // Characters 1 to 17 skip the list's opening bracket and cover account, category, amount,
        // sign and the empty detail; date and time are left out.
        assertEquals("Bank|Pets|21.0|-|", rows(main).substring(1, 18));
    }

    @Test
    public void transferRefusesOneAccountTwiceAndMoreThanTheSourceBalance() {
        ActivityMain main = AppStartTest.start();
        Database database = new Database(main);
        ContentValues bank = new ContentValues();
        bank.put("cuenta", "Bank");
        database.getWritableDatabase().insert("cuentas", null, bank);
        database.writeMovement(0, "Cash", "Salary", "100", "+", "", "01/03/2025", "10:00:00");
        database.writeMovement(0, "Cash", "Food", "60", "-", "", "02/03/2025", "10:00:00");
        home(main);
        main.findViewById(R.id.textTransfer).performClick();
        AppCompatActivity add = open(main);
        View page = page(add, FragmentTransfer.class);

        ((EditText) page.findViewById(R.id.editAmount)).setText("30");
        pick(page, R.id.spinnerSource, "Cash");
        // The same account as source and target is refused.
        pick(page, R.id.spinnerTarget, "Cash");
        add.findViewById(R.id.actionButtonSave).performClick();
        assertEquals(add.getString(R.string.message_attention_18), ShadowToast.getTextOfLatestToast());

        // Cash holds 100 - 60 = 40
        pick(page, R.id.spinnerTarget, "Bank");
        ((EditText) page.findViewById(R.id.editAmount)).setText("50");
        add.findViewById(R.id.actionButtonSave).performClick();
        assertEquals(add.getString(R.string.message_attention_32), ShadowToast.getTextOfLatestToast());
        // 50 exceeds Cash's 40, so the refusal leaves only the two setup rows.
        assertEquals(2, database.getCount("movimientos", "rows"));

        ((EditText) page.findViewById(R.id.editAmount)).setText("40");
        add.findViewById(R.id.actionButtonSave).performClick();
        idle(200);
        assertEquals(add.getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        // Exactly the balance is allowed, and a transfer adds two rows, so the count goes from 2
        // to 4.
        assertEquals(4, database.getCount("movimientos", "rows"));
    }

    /** PRO only: the check writes is_pro false at the start; the test gives the app the PRO result. */
    @Test
    public void proExpenseBeyondTheNegativeLimitOfTheAccountWarns() {
        ActivityMain main = AppStartTest.start();
        Database database = new Database(main);
        ContentValues limit = new ContentValues();
        limit.put("limite_negativo", "si");
        limit.put("maximo_negativo", 50);
        // Cash gets a negative limit of 50.
        database.getWritableDatabase().update("cuentas", limit, "cuenta = ?", new String[]{"Cash"});
        database.writeMovement(0, "Cash", "Salary", "100", "+", "", "01/03/2025", "10:00:00");
        home(main);
        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        main.findViewById(R.id.textAddExpense).performClick();
        AppCompatActivity add = open(main);
        View page = page(add, FragmentAddExpense.class);

        // 100 - 130 = -30 stays within the limit of 50
        ((EditText) page.findViewById(R.id.editAmount)).setText("130");
        pick(page, R.id.spinnerCategory, "Food");
        add.findViewById(R.id.actionButtonSave).performClick();
        // Within the limit no warning opens: the latest dialog has no textLine1 view.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.textLine1));
        idle(200);

        // -30 - 40 = -70 goes beyond it
        ((EditText) page.findViewById(R.id.editAmount)).setText("40");
        pick(page, R.id.spinnerCategory, "Food");
        add.findViewById(R.id.actionButtonSave).performClick();
        idle(200);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(add.getString(R.string.message_attention_26), ((TextView) warning.findViewById(R.id.textLine1)).getText().toString());
        // The second line carries the balance the expense would reach, 70.00, and the expense is
        // still written: salary plus two expenses make 3 rows.
        assertTrue(((TextView) warning.findViewById(R.id.textLine2)).getText().toString().contains("70.00"));
        assertEquals(3, database.getCount("movimientos", "rows"));
    }

    /** PRO only: the limit checked is that of the account chosen on the page, not of the one it opened on. */
    @Test
    public void proExpenseOnTheAccountChosenOnThePageIsCheckedAgainstThatAccountsLimit() {
        ActivityMain main = AppStartTest.start();
        Database database = new Database(main);
        ContentValues bank = new ContentValues();
        bank.put("cuenta", "Bank");
        bank.put("limite_negativo", "si");
        bank.put("maximo_negativo", 50);
        database.getWritableDatabase().insert("cuentas", null, bank);
        // Bank gets its own categories so Food can be picked after switching to it.
        database.createCategories("Bank");
        home(main);
        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        main.findViewById(R.id.textAddExpense).performClick();
        AppCompatActivity add = open(main);
        View page = page(add, FragmentAddExpense.class);

        // Cash has no limit; Bank's is 50 and an expense of 80 goes beyond it
        pick(page, R.id.spinnerAccount, "Bank");
        ((EditText) page.findViewById(R.id.editAmount)).setText("80");
        pick(page, R.id.spinnerCategory, "Food");
        add.findViewById(R.id.actionButtonSave).performClick();
        idle(200);
        TextView line1 = ShadowDialog.getLatestDialog().findViewById(R.id.textLine1);
        assertTrue(line1 != null && line1.getText().toString().equals(add.getString(R.string.message_attention_26)));
        // Bank starts empty, so 80 takes it to -80, past its limit of 50.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textLine2)).getText().toString().contains("80.00"));
    }

    /** Follows the intent the main screen started into ActivityAddRecords. */
    static AppCompatActivity open(Activity from) {
        // getNextStartedActivity returns the intent the main screen fired; it is checked to target
        // ActivityAddRecords, then the activity is built with setup and the looper drained.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityAddRecords.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity add = Robolectric.buildActivity(ActivityAddRecords.class, intent).setup().get();
        AppStartTest.idle();
        return add;
    }

    /**
     * Returns the view of the first fragment of that type, failing the test when none is attached.
     */
    static View page(AppCompatActivity add, Class<?> type) {
        for (Fragment fragment : add.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Taps the chooser and the row with that text in the list dialog it opens. */
    static void pick(View page, int chooser, String text) {
        // Items are cast to RowImageText, so this works only for choosers whose list holds those
        // rows; after the click the chooser must show the text, and an unlisted text fails the
        // test.
        page.findViewById(chooser).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RowImageText) list.getAdapter().getItem(i)).getText().equals(text)) {
                list.performItemClick(null, i, i);
                assertEquals(text, ((TextView) page.findViewById(chooser)).getText().toString());
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    static void chooseDate(View page, int year, int month, int day) {
        page.findViewById(R.id.textDate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    static void chooseTime(View page, int hour, int minute) {
        page.findViewById(R.id.textTime).performClick();
        AppStartTest.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The TimePicker is found by walking the dialog's view tree, and the looper is drained
        // both before and after so the dialog opens and the picked time lands on the page.
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStartTest.idle();
    }

    static <T> T find(View view, Class<T> type) {
        // Depth-first search returning the first match in child order, or null.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        // The text must match exactly, not merely be contained.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void idle(long millis) {
        // Advances the main looper by simulated time, running tasks posted with delays up to that
        // point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The main screen comes back to the front, as after the add screen is left, and is laid out. */
    static void home(ActivityMain main) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming makes the home refresh as after leaving the add screen; a fixed 480
        // by 6000 measure and layout gives every home item a size.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        AppStartTest.idle();
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 6000);
    }

    static String rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        // Ordered by _id, so rows appear in insertion order regardless of date.
        Cursor c = new Database(activity).getCursor("SELECT cuenta, categoria, cantidad, signo, detalle, fecha, hora FROM movimientos ORDER BY _id");
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getDouble(2) + "|" + c.getString(3) + "|"
                    + c.getString(4) + "|" + c.getString(5) + "|" + c.getString(6));
        }
        c.close();
        return rows.toString();
    }
}
