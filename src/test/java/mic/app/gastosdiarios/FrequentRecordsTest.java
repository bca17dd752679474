/*
 * Tests the frequent-records screen and the posting of due records when the app starts, driving
 * the UI through the ProSteps helpers. addFrequent fills and saves the add dialog, while rows and
 * movements read back the two screens' lists as strings. Expected dates come from day, relative to
 * the clock at run time. The first test covers a monthly record posted once at the next start,
 * then edited and deleted. The second covers every missed weekly date being posted while a daily
 * record starting tomorrow waits.
 */
package mic.app.gastosdiarios;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;

import static mic.app.gastosdiarios.ProSteps.*;
import static org.junit.Assert.assertEquals;

/** Frequent (scheduled) records: the screen, and their posting at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FrequentRecordsTest {

    /**
     * Returns the date moved by offset units of the Calendar field, as day/month/year with
     * two-digit day and month; month gets +1 because Calendar counts months from 0, and Locale.US
     * keeps the digits ASCII. For the 5th of the 3rd month of a year Y, day(0, Calendar.DATE)
     * gives "05/03/Y".
     */
    private static String day(int offset, int field) {
        Calendar c = Calendar.getInstance();
        c.add(field, offset);
        return String.format(Locale.US, "%02d/%02d/%d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    /**
     * Reads every adapter item of that list through itemText, in adapter order, so an empty list
     * prints as "[]".
     */
    private static List<String> rows(ActivityMain main, int listId) {
        ListView list = main.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(itemText(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** Category, amount and detail of each row of the movements screen. */
    private static List<String> movements(ActivityMain main) {
        // Drawer entry 2 is opened first so the list read is the one on the movements screen.
        drawer(main, 2);
        ListView list = main.findViewById(R.id.listMovements);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to recycle, so the texts come from a new bind
            // of that position.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textCategory)).getText() + " " + ((TextView) row.findViewById(R.id.textAmount)).getText()
                    + " " + ((TextView) row.findViewById(R.id.textDetail)).getText());
        }
        return rows;
    }

    /**
     * Expects the frequent screen to be open already. A null period or date leaves the dialog's
     * own value; the first test shows these default to Monthly and today.
     */
    private static void addFrequent(String amount, String category, String period, String date, String detail) {
        click(ActivityMain.actionButtonAdd);
        Dialog edit = dialog();
        text(edit, R.id.editAmount, amount);
        click(edit, R.id.spinnerCategory);
        pick(category);
        if (period != null) {
            click(edit, R.id.spinnerPeriod);
            pick(period);
        }
        if (date != null) {
            date(edit.findViewById(R.id.textDate), date);
        }
        text(edit, R.id.editDetail, detail);
        click(edit, R.id.buttonSave);
    }

    @Test
    public void monthlyRecordFromTodayIsPostedOnceAtTheNextStartAndIsEditedAndDeleted() {
        ActivityMain main = AppStartTest.start();
        drawer(main, 11);
        click(ActivityMain.actionButtonAdd);
        text(dialog(), R.id.editAmount, "30");
        click(dialog(), R.id.buttonSave);
        // Saving with an amount but no category is refused with this toast.
        assertEquals("Choose a category.", ShadowToast.getTextOfLatestToast());
        // The refused dialog is closed by hand before the record is added properly.
        dialog().dismiss();
        addFrequent("30", "Home", null, null, "Rent");
        // A row shows category and amount, then account, period and next date, then the detail;
        // the next date is today because no date was picked.
        assertEquals("[Home 30.00\nCash · Monthly · next: " + day(0, Calendar.DATE) + "\nRent]", rows(main, R.id.listFrequent).toString());
        // Nothing is posted during the run in which the record is created.
        assertEquals("[]", movements(main).toString());

        main = AppStartTest.start();
        // The next start posts the record due today as one movement.
        assertEquals("[Home 30.00 Rent]", movements(main).toString());
        main = AppStartTest.start();
        // A further start posts nothing more, as the record's next date has moved on.
        assertEquals("[Home 30.00 Rent]", movements(main).toString());

        drawer(main, 11);
        // After posting, the monthly record's next date is one month from today.
        String next = day(1, Calendar.MONTH);
        assertEquals("[Home 30.00\nCash · Monthly · next: " + next + "\nRent]", rows(main, R.id.listFrequent).toString());
        ListView list = main.findViewById(R.id.listFrequent);
        // A tap on row 0 opens its menu, where Edit is then chosen.
        pick(list, null, 0);
        pick(main.getString(R.string.function_edit));
        text(dialog(), R.id.editAmount, "45");
        click(dialog(), R.id.buttonSave);
        // Editing changes the amount but keeps the next date already moved forward.
        assertEquals("[Home 45.00\nCash · Monthly · next: " + next + "\nRent]", rows(main, R.id.listFrequent).toString());
        pick(list, null, 0);
        pick(main.getString(R.string.function_delete));
        click(dialog(), R.id.buttonOk);
        assertEquals("[]", rows(main, R.id.listFrequent).toString());
        // Deleting the record leaves the 30.00 movement already posted, and a fresh start posts
        // nothing more.
        assertEquals("[Home 30.00 Rent]", movements(AppStartTest.start()).toString());
    }

    @Test
    public void everyMissedDateIsPostedAtTheStartAndAFutureRecordWaits() {
        ActivityMain main = AppStartTest.start();
        drawer(main, 11);
        // A weekly record starting 14 days ago has three due dates up to today: -14, -7 and 0.
        addFrequent("5", "Transport", main.getString(R.string.weekly), day(-14, Calendar.DATE), "Bus");
        addFrequent("8", "Phone", main.getString(R.string.daily), day(1, Calendar.DATE), "Plan");
        // The scheduled list holds only what is due, so the daily record starting tomorrow is
        // absent.
        click(ActivityMain.actionButtonSheduled);
        ListView due = dialog().findViewById(R.id.listView);
        assertEquals(1, due.getAdapter().getCount());
        assertEquals(true, itemText(due.getAdapter().getItem(0)).startsWith("Transport 5.00"));
        // Cancel closes the list without posting, so all posting here comes from the next start.
        click(dialog(), R.id.buttonCancel);
        AppStartTest.start();
        // Reads the table directly; ordering by fecha_idx lists the posted movements by date.
        Cursor c = new Database(main).getCursor("SELECT fecha, categoria FROM movimientos ORDER BY fecha_idx");
        List<String> posted = new ArrayList<>();
        while (c.moveToNext()) {
            posted.add(c.getString(0) + " " + c.getString(1));
        }
        c.close();
        assertEquals("[" + day(-14, Calendar.DATE) + " Transport, " + day(-7, Calendar.DATE) + " Transport, "
                + day(0, Calendar.DATE) + " Transport]", posted.toString());
        // Ordered by _id, the first row is the weekly record, now due 7 days ahead, and the second
        // the daily one, unchanged at tomorrow.
        c = new Database(main).getCursor("SELECT fecha FROM automaticas ORDER BY _id");
        c.moveToFirst();
        assertEquals(day(7, Calendar.DATE), c.getString(0));
        c.moveToNext();
        assertEquals(day(1, Calendar.DATE), c.getString(0));
        c.close();
    }
}
