/*
 * Robolectric tests of the accounts and budgets pages, each started through startPro on drawer
 * page 4 or 5. They create, edit and delete through the same dialogs and rows a user taps, add
 * records and transfers, then read the rendered lists back as text and compare them with exact
 * strings. accountRows and budgetRows are the readers; tapBudget finds a budget row by its
 * category and opens its edit or delete action.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;

import static mic.app.gastosdiarios.ProSteps.*;
import static org.junit.Assert.assertEquals;

/** Accounts and budgets, PRO rows of the drawer, tried behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class AccountsBudgetsTest {

    /**
     * Each row's adapter item goes through itemText, so expected strings carry the newlines
     * between name, balance and limit.
     */
    private static List<String> accountRows(ActivityMain main) {
        ListView list = main.findViewById(R.id.listAccounts);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(itemText(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    @Test
    public void newAccountIsListedChosenOnTheAddPagesAndItsBalanceFollowsRecordsAndTransfers() {
        ActivityMain main = startPro(4);
        click(ActivityMain.actionButtonAdd);
        Dialog edit = dialog();
        text(edit, R.id.editAccount, "Bank");
        click(edit, R.id.imageIcon);
        // Position 3 of the icon grid is expected to become cat_symbol_03 on the new account.
        pick((GridView) dialog().findViewById(R.id.gridView), null, 3);
        ((CheckBox) edit.findViewById(R.id.checkLimit)).setChecked(true);
        text(edit, R.id.editLimit, "200");
        click(edit, R.id.buttonSave);
        assertEquals("[Cash\nBalance: 0.00, Bank\nBalance: 0.00\nNegative limit: 200.00]", accountRows(main).toString());
        RowImageText bank = (RowImageText) ((ListView) main.findViewById(R.id.listAccounts)).getAdapter().getItem(1);
        assertEquals(R.drawable.cat_symbol_03, bank.getResource());

        addRecord(0, "Cash", "Salary", "100", null);
        addRecord(1, "Bank", "Food", "25", null);   // Bank is offered by the page's account chooser

        // Balances after this: Cash 100 - 40 = 60, Bank -25 + 40 = 15, so the transfer moves money
        // between the two rows.
        transfer(main, "Cash", "Bank", "40", null);

        drawer(main, 4);
        assertEquals("[Cash\nBalance: 60.00, Bank\nBalance: 15.00\nNegative limit: 200.00]", accountRows(main).toString());

        ListView list = main.findViewById(R.id.listAccounts);
        pick(list, null, 1);
        pick(main.getString(R.string.function_edit));
        text(dialog(), R.id.editAccount, "Savings");
        click(dialog(), R.id.buttonSave);
        // The renamed account keeps its 15.00 balance and limit, so its records follow the new
        // name.
        assertEquals("[Cash\nBalance: 60.00, Savings\nBalance: 15.00\nNegative limit: 200.00]", accountRows(main).toString());
        pick(list, null, 1);
        pick(main.getString(R.string.function_delete));
        click(dialog(), R.id.buttonOk);
        assertEquals("[Cash\nBalance: 60.00]", accountRows(main).toString());
    }

    /** Category, spent and percentage of each budget row on screen. */
    private static List<String> budgetRows(ActivityMain main) {
        // Rows are inflated through getView with no recycled view, and read as category, amount,
        // then of and the budget text.
        ListView list = main.findViewById(R.id.listBudgets);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textCategory)).getText() + " " + ((TextView) row.findViewById(R.id.textAmount)).getText()
                    + " of " + ((TextView) row.findViewById(R.id.textBudget)).getText());
        }
        return rows;
    }

    /**
     * Matching on the category plus a space keeps Food from matching a longer name; action 0 opens
     * edit, any other value delete, and an unknown category does nothing.
     */
    private static void tapBudget(ActivityMain main, String category, int action) {
        ListView list = main.findViewById(R.id.listBudgets);
        List<String> rows = budgetRows(main);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(category + " ")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppStartTest.idle();
                pick(main.getString(action == 0 ? R.string.function_edit : R.string.function_delete));
                return;
            }
        }
    }

    @Test
    public void monthBudgetShowsWhatWasSpentThatMonthAndIsEditedAndDeleted() {
        ActivityMain main = startPro(5);
        click(ActivityMain.actionButtonAdd);
        Dialog edit = dialog();
        text(edit, R.id.editAmount, "100");
        click(edit, R.id.spinnerCategory);
        pick("Transport");
        assertEquals("Month", ((TextView) edit.findViewById(R.id.spinnerPeriod)).getText().toString());
        click(edit, R.id.buttonSave);

        addRecord(1, "Cash", "Transport", "10", null);
        addRecord(1, "Cash", "Transport", "20", null);
        drawer(main, 5);
        // Transport has spent 10 + 20 = 30 of 100, shown as 30.00 %; Food has nothing.
        assertEquals("[Food >> 0.00 % 0.00 of 500.00 month, Transport >> 30.00 % 30.00 of 100.00 month]", budgetRows(main).toString());

        tapBudget(main, "Transport", 0);
        edit = dialog();
        assertEquals(100, func().strToDouble(((TextView) edit.findViewById(R.id.editAmount)).getText().toString()), 0);
        text(edit, R.id.editAmount, "60");
        click(edit, R.id.buttonSave);
        // After editing the budget to 60, the same 30 becomes 30 / 60 = 50.00 %.
        assertEquals("[Food >> 0.00 % 0.00 of 500.00 month, Transport >> 50.00 % 30.00 of 60.00 month]", budgetRows(main).toString());

        tapBudget(main, "Food", 1);
        click(dialog(), R.id.buttonOk);
        // The deleted row is checked only after a 600 ms wait.
        waitMs(600);
        assertEquals("[Transport >> 50.00 % 30.00 of 60.00 month]", budgetRows(main).toString());
    }

    @Test
    public void spentCountsOnlyTheBudgetsCategoryInTheMonthOnScreen() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        // First day of the previous month, built from a calendar moved back one month.
        String lastMonth = String.format(Locale.US, "01/%02d/%d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
        ActivityMain main = startPro(5);   // the first start wrote a monthly budget of 500 for Food
        addRecord(1, "Cash", "Food", "12", null);
        addRecord(1, "Cash", "Transport", "7", null);
        addRecord(0, "Cash", "Salary", "40", null);
        addRecord(1, "Cash", "Food", "30", lastMonth);
        drawer(main, 5);
        // Only Food in this month counts: 12 of 500 is 2.40 %, while Transport, the income and
        // last month's 30 are left out.
        assertEquals("[Food >> 2.40 % 12.00 of 500.00 month]", budgetRows(main).toString());
        click(main.findViewById(R.id.buttonLeft));
        // The left button shows the previous month, where the 30 gives 6.00 % and the label reads
        // the month name, a comma and the year.
        assertEquals("[Food >> 6.00 % 30.00 of 500.00 month]", budgetRows(main).toString());
        assertEquals(func().getMonthName(lastMonth) + ", " + c.get(Calendar.YEAR), ((TextView) main.findViewById(R.id.textMonth)).getText().toString());
    }

    @Test
    public void budgetOffersTheCategoriesOfTheAccountChosenInItsDialog() {
        ActivityMain main = startPro(5);
        Database database = new Database(main);
        ContentValues bank = new ContentValues();
        bank.put("cuenta", "Bank");
        // Bank is inserted with only its name, and its single category Rent is added directly.
        database.getWritableDatabase().insert("cuentas", null, bank);
        database.writeCategory(0, "Rent", "symbol_03", "-", "Bank", "no");
        click(ActivityMain.actionButtonAdd);
        Dialog edit = dialog();
        click(edit, R.id.spinnerAccount);
        pick("Bank");
        click(edit, R.id.spinnerCategory);
        ListView list = dialog().findViewById(R.id.listView);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            offered.add(itemText(list.getAdapter().getItem(i)));
        }
        // The category list follows the chosen account: Bank's Rent plus the all entry, none of
        // Cash's.
        assertEquals("[Rent, " + main.getString(R.string.all) + "]", offered.toString());
    }
}
