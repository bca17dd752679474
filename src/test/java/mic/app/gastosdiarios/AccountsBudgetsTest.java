package mic.app.gastosdiarios;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.rows.RowImageText;

import static mic.app.gastosdiarios.ProSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts and budgets, PRO rows of the drawer, tried behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class AccountsBudgetsTest {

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
        pick((GridView) dialog().findViewById(R.id.gridView), null, 3);
        ((CheckBox) edit.findViewById(R.id.checkLimit)).setChecked(true);
        text(edit, R.id.editLimit, "200");
        click(edit, R.id.buttonSave);
        assertEquals("[Cash\nBalance: 0.00, Bank\nBalance: 0.00\nNegative limit: 200.00]", accountRows(main).toString());
        RowImageText bank = (RowImageText) ((ListView) main.findViewById(R.id.listAccounts)).getAdapter().getItem(1);
        assertEquals(R.drawable.cat_symbol_03, bank.getResource());

        addRecord(0, "Cash", "Salary", "100", null);
        addRecord(1, "Bank", "Food", "25", null);   // Bank is offered by the page's account chooser

        click(ActivityMain.actionButtonTransfer);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAddRecords.class.getName(), next.getComponent().getClassName());
        ActivityAddRecords add = openAddPage(func().getSharedPreferences().getInt("pager_index", -1), next);
        View transfer = page(add, FragmentTransfer.class);
        click(transfer.findViewById(R.id.spinnerSource));
        pick("Cash");
        click(transfer.findViewById(R.id.spinnerTarget));
        pick("Bank");
        ((TextView) transfer.findViewById(R.id.editAmount)).setText("40");
        click(ActivityAddRecords.actionButtonSave);
        waitMs(1000);

        drawer(main, 4);
        assertEquals("[Cash\nBalance: 60.00, Bank\nBalance: 15.00\nNegative limit: 200.00]", accountRows(main).toString());
    }
}
