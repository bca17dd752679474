package mic.app.gastosdiarios;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;

/** Trends of chosen categories month by month, and projections of the coming months, with their exports. */
@RunWith(RobolectricTestRunner.class)
public class TrendsProjectionsTest {

    static final int LAST_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 1;

    /** Expenses of January, February and March of last year: food 100, 150, 50; transport 40, -, 60; home -, -, 300. */
    static void seed() {
        Database database = new Database(RuntimeEnvironment.getApplication());
        database.writeMovement(0, "Cash", "Food", "100", "-", "", "04/01/" + LAST_YEAR, "10:00:00");
        database.writeMovement(0, "Cash", "Transport", "40", "-", "", "20/01/" + LAST_YEAR, "10:00:00");
        database.writeMovement(0, "Cash", "Food", "150", "-", "", "14/02/" + LAST_YEAR, "10:00:00");
        database.writeMovement(0, "Cash", "Food", "50", "-", "", "02/03/" + LAST_YEAR, "10:00:00");
        database.writeMovement(0, "Cash", "Transport", "60", "-", "", "09/03/" + LAST_YEAR, "10:00:00");
        database.writeMovement(0, "Cash", "Home", "300", "-", "", "30/03/" + LAST_YEAR, "10:00:00");
    }

    @Test
    public void trendsShowEachChosenCategoryPerMonth() {
        ActivityMain main = AppStartTest.start();
        seed();
        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        ReportsTest.open(main, 9);
        System.out.println(((TextView) ActivityMain.toolbar.findViewById(R.id.textTitle)).getText() + " " + main.findViewById(R.id.spinnerCategories) + " " + new Function(main).isPRO());
        main.findViewById(R.id.frameContainer).findViewById(R.id.spinnerCategories).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) dialog.findViewById(R.id.listView);
        System.out.println(ReportsTest.rows(choices));
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            String text = ReportsTest.rows(choices).get(i);
            if (text.equals("Food") || text.equals("Transport")) choices.performItemClick(null, i, i);
        }
        dialog.findViewById(R.id.buttonOk).performClick();
        main.findViewById(R.id.buttonLeft).performClick();
        System.out.println(((TextView) main.findViewById(R.id.textPeriod)).getText());
        System.out.println(ReportsTest.rows((ListView) main.findViewById(R.id.listTrends)));
        ActivityMain.actionButtonShare.performClick();
        System.out.println(ExportTest.send());
    }

    @Test
    public void projectionsFollowTheRecordedAverage() {
        ActivityMain main = AppStartTest.start();
        seed();
        ReportsTest.open(main, 12);
        System.out.println(((TextView) main.findViewById(R.id.textAverage)).getText());
        System.out.println(ReportsTest.rows((ListView) main.findViewById(R.id.listProjections)));
        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        ActivityMain.actionButtonSave.performClick();
        System.out.println(ExportTest.send());
    }
}
