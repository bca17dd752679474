package mic.app.gastosdiarios;

import android.app.Dialog;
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

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Exports of the movement list and of a report to .xls and .csv files, saved on the device. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /** Presses Send in the share dialog on screen; returns the file named by the "saved" dialog that follows. */
    static File send() {
        return send(ShadowDialog.getLatestDialog());
    }

    static File send(Dialog share) {
        share.findViewById(R.id.buttonSend).performClick();
        Dialog saved = ShadowDialog.getLatestDialog();
        System.out.println(((TextView) saved.findViewById(R.id.textLine1)).getText());
        return new File(((TextView) saved.findViewById(R.id.textLine2)).getText().toString());
    }

    static void dump(File file) throws Exception {
        if (file.getName().endsWith(".xls")) {
            Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
            for (int r = 0; r < sheet.getRows(); r++) {
                StringBuilder b = new StringBuilder();
                for (int c = 0; c < sheet.getColumns(); c++) b.append(sheet.getCell(c, r).getContents()).append(" | ");
                System.out.println(b);
            }
        } else {
            System.out.println(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void movementListOfAMonthExportsToXlsAndCsv() throws Exception {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+09:00"));
        ActivityMain main = AppStartTest.start();
        ReportsTest.seed();
        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        ReportsTest.open(main, 2);
        ActivityMain.actionButtonMenu.performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        File file = send();
        System.out.println(file);
        dump(file);
        ActivityMain.actionButtonMenu.performClick();
        menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.spinnerFormat).performClick();
        ListView formats = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        formats.performItemClick(null, 1, 1);
        file = send(share);
        System.out.println(file);
        dump(file);
    }

    @Test
    public void reportByCategoryExportsItsCategoriesAndTotals() throws Exception {
        ActivityMain main = AppStartTest.start();
        ReportsTest.seed();
        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        ReportsTest.open(main, 8);
        ActivityMain.actionButtonShare.performClick();
        File file = send();
        dump(file);
    }
}
