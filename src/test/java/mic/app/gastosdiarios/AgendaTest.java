/*
 * Tests the agenda screen, which shows each day of the month with its income, expense and running
 * balance, both as a list and as a month grid. Records are added on chosen days before the drawer
 * opens the screen. days() builds the list row and grid cell for each requested day, turns each
 * into "day|income|expense|balance" text, requires the two to match and returns the joined text.
 * The first test moves between months, opens a day's movements and exports CSV. The second
 * switches the account button between single accounts and all of them.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.rows.RowReportSimple;

import static mic.app.gastosdiarios.ProSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agenda, a PRO row of the drawer, tried behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /** Day, income, expense and balance shown for those days of the month on screen, the same in the list and the grid. */
    private static String days(ActivityMain main, int... days) {
        // The list holds one row per day starting at day 1, so a day's row sits at position day
        // minus one; each row is built fresh through getView rather than read from the screen.
        ListView list = main.findViewById(R.id.listAgenda);
        StringBuilder shown = new StringBuilder(), grid = new StringBuilder();
        for (int day : days) {
            shown.append(texts(list.getAdapter().getView(day - 1, null, list)));
            grid.append(texts(cell(main, day)));
        }
        // List and grid must agree character for character; an empty income or expense leaves
        // nothing between its pipes, as in "2|||50.00".
        assertEquals(shown.toString(), grid.toString());
        // Each entry ends with a space, so trim only drops the one after the last day.
        return shown.toString().trim();
    }

    private static String texts(View v) {
        // The four texts always come in the same order: day, income, expense, balance, joined by
        // pipes, with a space after the balance.
        return ((TextView) v.findViewById(R.id.textDay)).getText() + "|" + ((TextView) v.findViewById(R.id.textIncome)).getText() + "|"
                + ((TextView) v.findViewById(R.id.textExpense)).getText() + "|" + ((TextView) v.findViewById(R.id.textBalance)).getText() + " ";
    }

    /** The month grid's cell of that day. */
    private static View cell(ActivityMain main, int day) {
        ViewGroup grid = main.findViewById(R.id.gridAgenda);
        // Walks every week row and every cell in it and returns the first cell whose day label
        // equals the number; when none matches, the test fails with an AssertionError.
        for (int w = 0; w < grid.getChildCount(); w++) {
            for (int d = 0; d < ((ViewGroup) grid.getChildAt(w)).getChildCount(); d++) {
                View cell = ((ViewGroup) grid.getChildAt(w)).getChildAt(d);
                if (((TextView) cell.findViewById(R.id.textDay)).getText().toString().equals(String.valueOf(day))) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    @Test
    public void daysShowTheirRecordsWithARunningBalanceAcrossMonthsOpenAndExport() throws Exception {
        Calendar c = Calendar.getInstance();
        // Calendar months count from zero, hence the +1; Locale.US keeps the digits ASCII, and a
        // day prefix completes the text, e.g. "03" + month gives "dd/MM/yyyy".
        String month = String.format(Locale.US, "/%02d/%d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
        // Steps back one month after month was built; add also rolls the year, so in January the
        // earlier record falls in December of the year before.
        c.add(Calendar.MONTH, -1);
        ActivityMain main = startPro(3);
        // The 50 earned on the 15th of the previous month becomes this month's opening balance.
        addRecord(0, "Cash", "Salary", "50", String.format(Locale.US, "15/%02d/%d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)));
        addRecord(0, "Cash", "Salary", "100", "03" + month);
        addRecord(1, "Cash", "Food", "30", "10" + month);
        addRecord(1, "Cash", "Transport", "20", "20" + month);
        drawer(main, 3);
        // The floating button on the agenda still starts the add-records screen.
        click(ActivityMain.floatingActionButton);
        assertEquals("mic.app.gastosdiarios.activities.ActivityAddRecords", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Worked example: opening 50; +100 on day 3 gives 150; -30 on day 10 gives 120; -20 on day
        // 20 gives 100; days without records (2 and 28) keep the balance.
        assertEquals("2|||50.00 3|100.00||150.00 10||30.00|120.00 20||20.00|100.00 28|||100.00", days(main, 2, 3, 10, 20, 28));

        click(main.findViewById(R.id.buttonRight));
        // The next month has no records, so its days carry the closing 100.
        assertEquals("1|||100.00 28|||100.00", days(main, 1, 28));
        click(main.findViewById(R.id.buttonLeft));
        // Two steps left land on the previous month: 0 up to day 14, then 50 from the 15th.
        click(main.findViewById(R.id.buttonLeft));
        assertEquals("14|||0.00 15|50.00||50.00 28|||50.00", days(main, 14, 15, 28));
        click(main.findViewById(R.id.buttonRight));

        ListView list = main.findViewById(R.id.listAgenda);
        // Position 9 is day 10 by the day-minus-one rule; the dialog lists only that day's Food
        // expense.
        pick(list, null, 9);
        ListView movements = dialog().findViewById(R.id.listView);
        assertEquals(1, movements.getAdapter().getCount());
        RowReportSimple row = (RowReportSimple) movements.getAdapter().getItem(0);
        assertEquals("Food 30.0 -", row.getConcept() + " " + row.getAmount() + " " + row.getSign());
        click(dialog(), R.id.buttonCancel);
        // Tapping the grid cell of the same day opens the same movement list.
        click(cell(main, 10));
        assertTrue(dialog().isShowing());
        row = (RowReportSimple) ((ListView) dialog().findViewById(R.id.listView)).getAdapter().getItem(0);
        assertEquals("Food 30.0 -", row.getConcept() + " " + row.getAmount() + " " + row.getSign());
        click(dialog(), R.id.buttonCancel);

        click(ActivityMain.actionButtonShare);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first entry of the share popup opens the export dialog.
        pick((ListView) popup.getContentView(), null, 0);
        Dialog share = dialog();
        click(share, R.id.spinnerFormat);
        pick("CSV");
        // The file name is read before sending because the file is looked up under that name in
        // the app folder on external storage.
        String name = ((TextView) share.findViewById(R.id.textFileName)).getText().toString();
        click(share, R.id.buttonSend);
        File file = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_folder) + "/" + name);
        String csv = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // CSV rows give day, income, expense and balance in quotes, and empty amounts are written
        // as 0.00, unlike on screen.
        assertTrue(csv, csv.contains("\"3\",\"100.00\",\"0.00\",\"150.00\","));
        assertTrue(csv, csv.contains("\"10\",\"0.00\",\"30.00\",\"120.00\","));
    }

    private static void chooseAccount(ActivityMain main, String account) {
        click(ActivityMain.actionButtonAccount);
        pick((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), account, -1);
        // Once an account is chosen, the header must name it.
        assertEquals(account, ((TextView) main.findViewById(R.id.textAccountName)).getText().toString());
    }

    @Test
    public void theAccountButtonShowsOneAccountOrAllWithoutTransfers() {
        ActivityMain main = startPro(4);
        // Creates the account "Bank" through the add dialog so the transfer can use it.
        click(ActivityMain.actionButtonAdd);
        Dialog edit = dialog();
        text(edit, R.id.editAccount, "Bank");
        click(edit, R.id.buttonSave);
        String month = String.format(Locale.US, "/%02d/%d", Calendar.getInstance().get(Calendar.MONTH) + 1,
                Calendar.getInstance().get(Calendar.YEAR));
        addRecord(0, "Cash", "Salary", "100", "01" + month);
        transfer(main, "Cash", "Bank", "40", "02" + month);

        drawer(main, 3);
        // Cash alone: the transfer of 40 counts as an expense, so 100 - 40 = 60.
        assertEquals("1|100.00||100.00 2||40.00|60.00", days(main, 1, 2));
        chooseAccount(main, "Bank");
        // Bank alone counts the same transfer as income, starting from 0.
        assertEquals("1|||0.00 2|40.00||40.00", days(main, 1, 2));
        chooseAccount(main, main.getString(R.string.all));
        // With all accounts, the transfer appears in neither column, so day 2 shows no amounts and
        // the balance stays 100.
        assertEquals("1|100.00||100.00 2|||100.00", days(main, 1, 2));
    }
}
