package mic.app.gastosdiarios;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.rows.RowSimpleText;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.fail;

/** Steps a user takes on the screens, shared by the tests of the PRO screens and the frequent records. */
public class ProSteps {

    public static Function func() {
        return new Function(RuntimeEnvironment.getApplication());
    }

    /** Starts the app, then gives it the result the licence check writes for a PRO user, and opens a drawer row. */
    public static ActivityMain startPro(int drawerRow) {
        ActivityMain main = AppStartTest.start();
        func().getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        drawer(main, drawerRow);
        return main;
    }

    public static void drawer(ActivityMain main, int row) {
        ((ListView) main.findViewById(R.id.listSliderMenu)).performItemClick(null, row, row);
        AppStartTest.idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void click(View view) {
        view.performClick();
        AppStartTest.idle();
    }

    public static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    public static void text(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    /** Text of a list item (RowImageText or RowSimpleText). */
    public static String itemText(Object item) {
        return item instanceof RowImageText ? ((RowImageText) item).getText() : ((RowSimpleText) item).getText();
    }

    /** Taps the row of the list with that text (or at that position when text is null), with its real row view. */
    public static void pick(AdapterView<?> list, String text, int position) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text == null ? i == position : text.equals(itemText(list.getAdapter().getItem(i)))) {
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppStartTest.idle();
                return;
            }
        }
        fail("no row " + text + " in the list");
    }

    /** Taps the row with that text in the latest dialog's list. */
    public static void pick(String text) {
        pick((AdapterView<?>) dialog().findViewById(R.id.listView), text, -1);
    }

    public static void waitMs(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Opens the add page (0 income, 1 expense, 2 transfer) as the floating button or a toolbar button does. */
    public static ActivityAddRecords openAddPage(int page, Intent intent) {
        func().getSharedPreferences().edit().putInt("pager_index", page).putBoolean("tour_add_expense", false).apply();
        ActivityAddRecords add = Robolectric.buildActivity(ActivityAddRecords.class, intent).setup().get();
        AppStartTest.idle();
        return add;
    }

    public static View page(ActivityAddRecords add, Class<?> type) {
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type);
    }

    /** Sets the date field through its calendar dialog; date is dd/MM/yyyy. */
    public static void date(View dateField, String date) {
        click(dateField);
        String[] d = date.split("/");
        Dialog dlg = dialog();
        ((DatePicker) dlg.findViewById(R.id.datePicker)).updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
        click(dlg, R.id.buttonOk);
    }

    /** Writes an income (page 0) or an expense (page 1) on the add page; date null keeps today. */
    public static void addRecord(int pageIndex, String account, String category, String amount, String date) {
        ActivityAddRecords add = openAddPage(pageIndex, null);
        View page = page(add, pageIndex == 0 ? mic.app.gastosdiarios.fragments.FragmentAddIncome.class
                : mic.app.gastosdiarios.fragments.FragmentAddExpense.class);
        TextView spinnerAccount = page.findViewById(R.id.spinnerAccount);
        if (!account.equals(spinnerAccount.getText().toString())) {
            click(spinnerAccount);
            pick(account);
        }
        click(page.findViewById(R.id.spinnerCategory));
        if (dialog().findViewById(R.id.listView) == null) {
            click(dialog(), R.id.buttonOk); // the account has no categories yet: create them
            click(page.findViewById(R.id.spinnerCategory));
        }
        pick(category);
        ((TextView) page.findViewById(R.id.editAmount)).setText(amount);
        if (date != null) {
            date(page.findViewById(R.id.textDate), date);
        }
        click(ActivityAddRecords.actionButtonSave);
        waitMs(1000);
    }

    /** Taps the accounts screen's transfer button and moves the amount on the transfer page; date null keeps today. */
    public static void transfer(ActivityMain main, String from, String to, String amount, String date) {
        click(ActivityMain.actionButtonTransfer);
        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        org.junit.Assert.assertEquals(ActivityAddRecords.class.getName(), next.getComponent().getClassName());
        ActivityAddRecords add = openAddPage(func().getSharedPreferences().getInt("pager_index", -1), next);
        View page = page(add, mic.app.gastosdiarios.fragments.FragmentTransfer.class);
        click(page.findViewById(R.id.spinnerSource));
        pick(from);
        click(page.findViewById(R.id.spinnerTarget));
        pick(to);
        ((TextView) page.findViewById(R.id.editAmount)).setText(amount);
        if (date != null) {
            date(page.findViewById(R.id.textDate), date);
        }
        click(ActivityAddRecords.actionButtonSave);
        waitMs(1000);
    }
}
