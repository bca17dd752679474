/*
 * Seeds six expenses in the first quarter of last year and checks two report screens opened
 * through ReportsTest.open. The first is the trends list, which shows chosen categories month by
 * month. The second is the projections list, built from the average monthly expense. The exported
 * sheets from the share and save actions are read back through ExportTest. The expected dates and
 * years are derived from the clock when the tests run, so the assertions hold in any year.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;

/** Trends of chosen categories month by month, and projections of the coming months, with their exports. */
@RunWith(RobolectricTestRunner.class)
public class TrendsProjectionsTest {

    /**
     * Evaluated once when the class loads. Trends reach this year with a single buttonLeft tap.
     */
    static final int LAST_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 1;

    /** Expenses of January, February and March of last year: food 100, 150, 50; transport 40, -, 60; home -, -, 300. */
    static void seed() {
        Database database = new Database(RuntimeEnvironment.getApplication());
        // All six records are "-" expenses in Cash. Monthly totals are January 140, February 150
        // and March 410, which sum to 700. By category, Food is 300, Transport 100 and Home 300.
        database.writeMovement(0, "Cash", "Food", "100", "-", "", "04/01/" + LAST_YEAR, "10:00:00");
        database.writeMovement(0, "Cash", "Transport", "40", "-", "", "20/01/" + LAST_YEAR, "10:00:00");
        database.writeMovement(0, "Cash", "Food", "150", "-", "", "14/02/" + LAST_YEAR, "10:00:00");
        database.writeMovement(0, "Cash", "Food", "50", "-", "", "02/03/" + LAST_YEAR, "10:00:00");
        database.writeMovement(0, "Cash", "Transport", "60", "-", "", "09/03/" + LAST_YEAR, "10:00:00");
        database.writeMovement(0, "Cash", "Home", "300", "-", "", "30/03/" + LAST_YEAR, "10:00:00");
    }

    @Test
    public void trendsShowEachChosenCategoryPerMonth() throws Exception {
        ActivityMain main = AppStartTest.start();
        seed();
        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        ReportsTest.open(main, 9);
        main.findViewById(R.id.frameContainer).findViewById(R.id.spinnerCategories).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) dialog.findViewById(R.id.listView);
        List<String> categories = ReportsTest.rows(choices);
        // Positions are looked up by row text, so the order of the category list does not matter.
        // Both rows are checked before OK.
        choices.performItemClick(null, categories.indexOf("Food"), 0);
        choices.performItemClick(null, categories.indexOf("Transport"), 0);
        dialog.findViewById(R.id.buttonOk).performClick();
        main.findViewById(R.id.frameContainer).findViewById(R.id.buttonLeft).performClick();
        assertEquals(String.valueOf(LAST_YEAR), ReportsTest.text(main, R.id.textPeriod));

        List<String> rows = ReportsTest.rows((ListView) main.findViewById(R.id.listTrends));
        // Twelve months for each of the two chosen categories, so Transport starts at index 12.
        // Months without records still appear with 0.00.
        assertEquals(24, rows.size());
        assertEquals("[Food, January|100.00, Food, February|150.00, Food, March|50.00, Food, April|0.00]", rows.subList(0, 4).toString());
        assertEquals("[Transport, January|40.00, Transport, February|0.00, Transport, March|60.00]", rows.subList(12, 15).toString());

        ActivityMain.actionButtonShare.performClick();
        List<String> sheet = ExportTest.sheet(ExportTest.send());
        assertEquals("|Category|Amount", sheet.get(4));
        assertEquals("February " + LAST_YEAR + "|Food|150.00", sheet.get(6));
        assertEquals("March " + LAST_YEAR + "|Transport|60.00", sheet.get(19));
        // The grand total is 400.00, that is Food 300 plus Transport 100. Home's 300 is left out
        // because Home was not chosen.
        assertEquals("||400.00", sheet.get(30));
    }

    @Test
    public void projectionsFollowTheRecordedAverage() throws Exception {
        ActivityMain main = AppStartTest.start();
        seed();
        Function func = new Function(main);
        ReportsTest.open(main, 12);
        // 700 spent over three recorded months
        assertEquals("Average per month: -233.33", ReportsTest.text(main, R.id.textAverage));
        List<String> rows = ReportsTest.rows((ListView) main.findViewById(R.id.listProjections));
        // One row per coming month, with the subtotal accumulating. Three months give -700.00.
        // Twelve give -2,800.00, not 12 × -233.33 = -2,799.96, so the subtotal is built from the
        // unrounded average of -700/3. The screen uses grouping commas, while the sheet shows
        // -2800.00 without them.
        assertEquals(12, rows.size());
        assertEquals("1|" + func.getCompleteDate(coming(1)) + "|-233.33|-233.33", rows.get(0));
        assertEquals("3|" + func.getCompleteDate(coming(3)) + "|-233.33|-700.00", rows.get(2));
        assertEquals("12|" + func.getCompleteDate(coming(12)) + "|-233.33|-2,800.00", rows.get(11));

        // The projections are shown without "is_pro". The flag is set only before the save action.
        func.getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        ActivityMain.actionButtonSave.performClick();
        List<String> sheet = ExportTest.sheet(ExportTest.send());
        assertEquals("Period|Date|Average|Amount", sheet.get(4));
        assertEquals("1|" + coming(1) + "|-233.33|-233.33", sheet.get(5));
        assertEquals("12|" + coming(12) + "|-233.33|-2800.00", sheet.get(16));
    }

    /** Today's day (or the month's last day) in the month that many months ahead, as dd/MM/yyyy. */
    private static String coming(int months) {
        Calendar today = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        // Moving to day 1 before adding months keeps add() from spilling past a short month. The
        // day is then limited to that month's length. For example, on 31 January, coming(1) gives
        // 28/02 (or 29/02 in a leap year).
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        int day = Math.min(today.get(Calendar.DAY_OF_MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return String.format(Locale.US, "%02d/%02d/%d", day, c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }
}
