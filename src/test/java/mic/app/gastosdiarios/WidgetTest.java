package mic.app.gastosdiarios;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.widgets.WidgetBalance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget shows the current account's income, expense and balance of the month. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Database database = new Database(RuntimeEnvironment.getApplication());
    private final String today = new Function(RuntimeEnvironment.getApplication()).getDate();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));

    @Test
    public void reopeningTheAppUpdatesAPlacedWidgetWithTheNewRecords() {
        AppStartTest.start();
        int id = widgets.createWidget(WidgetBalance.class, R.layout.widget_balance);
        assertEquals("[0.00, 0.00, 0.00]", shown(id));

        database.writeMovement(0, "Cash", "Salary", "1000", "+", "", today, "09:00:00");
        database.writeMovement(0, "Cash", "Food", "250.5", "-", "", today, "10:00:00");
        AppStartTest.start();
        assertEquals("[1,000.00, 250.50, 749.50]", shown(id));
    }

    @Test
    public void aWidgetPlacedLaterCountsTheCurrentAccountsMonthAndAllLeavesTransfersOut() {
        ActivityMain main = AppStartTest.start();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        database.writeMovement(0, "Cash", "Salary", "800", "+", "", today, "09:00:00");
        database.writeMovement(0, "Cash", "Food", "300", "-", "", today, "10:00:00");
        database.writeMovement(0, "Cash", "Food", "70", "-", "", String.format("15/%02d/%d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)), "10:00:00");
        database.writeMovement(0, "Bank", "Food", "40", "-", "", today, "10:00:00");
        database.writeMovement(0, "Cash", "Transfer", "100", "-", "", today, "11:00:00");
        database.writeMovement(0, "Bank", "Transfer", "100", "+", "", today, "11:00:00");
        int id = widgets.createWidget(WidgetBalance.class, R.layout.widget_balance);
        assertEquals("[800.00, 400.00, 400.00]", shown(id));

        main.findViewById(R.id.cardCurrentAccount).performClick();
        ListView accounts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int all = accounts.getCount() - 1;
        assertEquals("All", ((RowImageText) accounts.getItemAtPosition(all)).getText());
        accounts.performItemClick(null, all, all);
        AppStartTest.start();
        assertEquals("[800.00, 340.00, 460.00]", shown(id));
    }

    private String shown(int id) {
        View view = widgets.getViewFor(id);
        List<String> texts = new ArrayList<>();
        for (int textId : new int[]{R.id.textIncome, R.id.textExpense, R.id.textBalance}) {
            texts.add(((TextView) view.findViewById(textId)).getText().toString());
        }
        return texts.toString();
    }
}
