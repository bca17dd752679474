/*
 * Tests that export the movement list and a category report through the share dialog into the
 * DailyExpenses folder on external storage. The .xls files are read back with JExcelAPI and the
 * .csv file as UTF-8 text. send presses Send and takes the path printed in the saved dialog. sheet
 * flattens the first sheet into one pipe-joined string per row. Without is_pro, Send shows the PRO
 * dialog and nothing but the temp folder is written.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import jxl.Cell;
import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exports of the movement list and of a report to .xls and .csv files, saved on the device behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /** Presses Send in the share dialog; returns the file named by the "saved" dialog that follows. */
    static File send(Dialog share) {
        share.findViewById(R.id.buttonSend).performClick();
        Dialog saved = ShadowDialog.getLatestDialog();
        // textLine2 of the saved dialog holds the full path of the written file.
        assertEquals("The file was saved.", ((TextView) saved.findViewById(R.id.textLine1)).getText().toString());
        File file = new File(((TextView) saved.findViewById(R.id.textLine2)).getText().toString());
        // Every saved export must sit directly in DailyExpenses, not in its temp subfolder.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DailyExpenses"), file.getParentFile());
        return file;
    }

    /**
     * Used only when no other dialog has opened since the share dialog.
     */
    static File send() {
        return send(ShadowDialog.getLatestDialog());
    }

    /** The sheet's rows, cells joined by "|" without trailing empty cells; dates as dd/MM/yyyy, times as HH:mm:ss. */
    static List<String> sheet(File file) throws Exception {
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < sheet.getRows(); r++) {
            StringBuilder row = new StringBuilder();
            for (Cell cell : sheet.getRow(r)) {
                String text = cell.getContents();
                // The formatted contents are used only to tell a time from a date, by looking for
                // a colon. The cell's Date is then formatted in GMT, so the text does not depend
                // on the default zone, which a later test changes.
                if (cell instanceof DateCell) {
                    SimpleDateFormat format = new SimpleDateFormat(text.contains(":") ? "HH:mm:ss" : "dd/MM/yyyy");
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    text = format.format(((DateCell) cell).getDate());
                }
                row.append(text).append("|");
            }
            // Trailing separators are stripped. For example, "3|d|20:00:00|Cash|Food|0.00|20.00||"
            // becomes "3|d|20:00:00|Cash|Food|0.00|20.00", so an empty description leaves no
            // trace.
            rows.add(row.toString().replaceAll("\\|+$", ""));
        }
        return rows;
    }

    private static void openListMenuShare() {
        ActivityMain.actionButtonMenu.performClick();
        // The menu opens as a popup window whose content is a list. Row 0 is the share entry.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
    }

    @Test
    public void movementListOfAMonthExportsToXlsAndCsv() throws Exception {
        ActivityMain main = AppStartTest.start();
        ReportsTest.seed();
        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        ReportsTest.open(main, 2);
        openListMenuShare();
        File file = send();
        assertEquals(true, file.getName().endsWith(".xls"));
        String day = ReportsTest.day(0, 5);
        List<String> rows = sheet(file);
        assertEquals("Movements", rows.get(0));
        assertEquals("|Date|Time|Account|Category|Income|Expense|Description", rows.get(4));
        assertEquals("1|" + day + "|08:00:00|Cash|Salary|500.00|0.00", rows.get(5));
        assertEquals("2|" + day + "|10:00:00|Cash|Home|0.00|200.00|Rent", rows.get(6));
        assertEquals("3|" + day + "|20:00:00|Cash|Food|0.00|20.00", rows.get(7));
        // The totals row holds income 500.00 and expenses 200.00 + 20.00 = 220.00.
        assertEquals("|||||500.00|220.00", rows.get(9));

        // Exported at 15:xx local time, the file is named with the hour of the day, 15, not 03.
        TimeZone zone = TimeZone.getDefault();
        // The offset makes the local hour 15 and stays between -12 and 11. If the GMT hour is 3,
        // then (15 - 3 + 36) % 24 - 12 = -12, and 3 - 12 wraps to 15. If the GMT hour is 20, the
        // offset is 7 - 12 = -5, giving 15. Adding 36 keeps the operand of % positive.
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "test"));
        try {
            // Only opening the share dialog runs in the shifted zone, so the time stamp in the
            // name is taken there.
            openListMenuShare();
        } finally {
            TimeZone.setDefault(zone);
        }
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.spinnerFormat).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        file = send(share);
        // The name has eight digits, then an hour of 15 or 16 (16 if the clock passes the hour in
        // between), then four more digits.
        assertTrue(file.getName(), file.getName().matches("List_\\d{8}1[56]\\d{4}\\.csv"));
        // In the CSV, every field is quoted and followed by a comma, lines end with CRLF, and a
        // zero amount is written empty, whereas the sheet shows 0.00.
        assertEquals("Movements\r\n\r\n\"\",\"Date\",\"Time\",\"Account\",\"Category\",\"Income\",\"Expense\",\"Description\",\r\n"
                + "\"1\",\"" + day + "\",\"08:00:00\",\"Cash\",\"Salary\",\"500.00\",\"\",\"\",\r\n"
                + "\"2\",\"" + day + "\",\"10:00:00\",\"Cash\",\"Home\",\"\",\"200.00\",\"Rent\",\r\n"
                + "\"3\",\"" + day + "\",\"20:00:00\",\"Cash\",\"Food\",\"\",\"20.00\",\"\",\r\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void reportByCategoryExportsBehindTheLicenceCheckAndNotWhenEmpty() throws Exception {
        ActivityMain main = AppStartTest.start();
        ReportsTest.seed();
        ReportsTest.open(main, 8);
        ActivityMain.actionButtonShare.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSend).performClick();
        // Without is_pro, Send shows the PRO dialog instead of saving.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonAboutPRO));
        File folder = new File(Environment.getExternalStorageDirectory(), "DailyExpenses");
        // Only temp exists in the folder, so the refused export wrote nothing there.
        assertEquals("[temp]", java.util.Arrays.toString(folder.list()));

        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        ActivityMain.actionButtonShare.performClick();
        List<String> rows = sheet(send());
        assertEquals("Reports by category - " + ReportsTest.text(main, R.id.textPeriod), rows.get(0));
        assertEquals("|Category|Amount", rows.get(4));
        assertEquals("[1|Home|-200.00, 2|Food|-20.00, 3|Salary|500.00]", rows.subList(5, 8).toString());
        // The balance is 500.00 - 200.00 - 20.00 = 280.00, the same as the total shown on screen.
        assertEquals("||280.00", rows.get(9));
        assertEquals("Balance: 280.00", ReportsTest.text(main, R.id.textTotal));

        // The right button moves the report to a period without the seeded records. Sharing then
        // reports that there are no records instead of writing a file.
        main.findViewById(R.id.frameContainer).findViewById(R.id.buttonRight).performClick();
        ActivityMain.actionButtonShare.performClick();
        assertEquals("There are no records.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textLine1)).getText().toString());
    }
}
