/*
 * Robolectric tests that drive the movement list of ActivityMain through its widgets and check
 * what it shows. Records are written straight into Database, and the list is opened from the
 * drawer. A month and a year are then chosen in spinner dialogs. Rows are read back by building
 * each adapter row view and collecting its TextView texts. Each helper that clicks calls
 * AppStartTest.idle afterwards, so work posted to the main looper has run before the next
 * assertion.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityHelp;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The movement list from the drawer: period, search, category filter, edit and delete of records. */
@RunWith(RobolectricTestRunner.class)
public class MovementListTest {

    /** Starts the app as a new user, writes five expenses of March and April 2023 and opens "Movements". */
    static ActivityMain startWithRecords() {
        // The records are written after startup and before the drawer opens the list, so the list
        // built on opening includes all five.
        ActivityMain main = AppStartTest.start();
        Database db = new Database(main);
        // A "-" sign marks an expense. The five amounts add to 20+12+30.5+8+40 = 110.50, which the
        // last test expects as "-110.50" with filters off.
        db.writeMovement(0, "Cash", "Food", "20", "-", "bread and milk", "10/03/2023", "09:15:00");
        db.writeMovement(0, "Cash", "Transport", "12", "-", "bus ticket", "12/03/2023", "08:00:00");
        db.writeMovement(0, "Cash", "Food", "30.5", "-", "milk powder", "20/03/2023", "18:30:00");
        db.writeMovement(0, "Cash", "Transport", "8", "-", "bus pass", "03/04/2023", "07:45:00");
        db.writeMovement(0, "Cash", "Food", "40", "-", "dinner", "15/04/2023", "21:00:00");
        drawer(main, 2);
        return main;
    }

    /**
     * The click passes a null view and uses the position as both position and id.
     */
    static void drawer(ActivityMain main, int position) {
        ((ListView) main.findViewById(R.id.listSliderMenu)).performItemClick(null, position, position);
        AppStartTest.idle();
    }

    /** Taps the row showing text in the list of the dialog shown last. */
    static void pickInDialog(String text) {
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Fails early if the latest dialog was already dismissed, instead of tapping a stale list.
        assertTrue(dlg.isShowing());
        tapRow((ListView) dlg.findViewById(R.id.listView), text);
    }

    /**
     * Rows are built with a null convertView, so no recycled state leaks in. The text must equal a
     * whole TextView text, so "milk" would not match "bread and milk". The first matching row is
     * clicked with its own view, position and adapter id, and an AssertionError is thrown when no
     * row matches.
     */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppStartTest.idle();
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /**
     * Depth-first walk. It includes TextView subclasses such as EditText and Button, and also
     * hidden views.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Category, amount and detail of each row the movement list shows. */
    static List<String> rows(ActivityMain main) {
        ListView list = (ListView) main.findViewById(R.id.listMovements);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each row becomes "category amount detail", which the tests compare as a joined list
            // string.
            out.add(text(row, R.id.textCategory) + " " + text(row, R.id.textAmount) + " " + text(row, R.id.textDetail));
        }
        return out;
    }

    /** Texts of every home card, each bound as scrolling the home shows it. */
    static List<String> homeTexts(ActivityMain main) {
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = cards.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a holder for every position mirrors what scrolling would do, so
            // cards that are not on screen are included too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(cards, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView, or NullPointerException if the
        // row has no such view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The month is picked before the year. Each spinner opens its own dialog, and the entry is
     * matched by exact text.
     */
    static void choosePeriod(ActivityMain main, String month, String year) {
        main.findViewById(R.id.spinnerMonth).performClick();
        pickInDialog(month);
        main.findViewById(R.id.spinnerYear).performClick();
        pickInDialog(year);
    }

    /** Taps the movement row showing detail and picks the action (0 edit, 1 delete) in its popup. */
    static void tapRecord(ActivityMain main, String detail, int action) {
        tapRow((ListView) main.findViewById(R.id.listMovements), detail);
        // The tapped row opens a dialog of actions. Index 2 is used as copy in a later test.
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        actions.performItemClick(null, action, action);
        AppStartTest.idle();
    }

    @Test
    public void monthsShowTheirOwnRecordsAndTotals() {
        ActivityMain main = startWithRecords();
        choosePeriod(main, "March", "2023");
        // March holds three of the five records, in date order: 20 + 12 + 30.50 = 62.50, shown as
        // an expense total.
        assertEquals("[Food 20.00 bread and milk, Transport 12.00 bus ticket, Food 30.50 milk powder]", rows(main).toString());
        assertEquals("-62.50", text(main, R.id.textTotal));

        choosePeriod(main, "April", "2023");
        // April: 8 + 40 = 48.00.
        assertEquals("[Transport 8.00 bus pass, Food 40.00 dinner]", rows(main).toString());
        assertEquals("-48.00", text(main, R.id.textTotal));

        ActivityMain.floatingActionButton.performClick();
        // getNextStartedActivity only reads the intent; the add screen is not launched here.
        assertEquals(ActivityAddRecords.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(ActivityMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void searchFindsTheDetailWordAndFilterShowsOneCategoryUntilCancelled() {
        ActivityMain main = startWithRecords();
        choosePeriod(main, "March", "2023");

        ActivityMain.actionButtonSearch.performClick();
        // Opening search with no text yet lists no rows at all.
        assertEquals("[]", rows(main).toString());
        ActivityMain.editSearch.setText("milk");
        AppStartTest.idle();
        // Both details containing the word "milk" match: 20 + 30.50 = 50.50.
        assertEquals("[Food 20.00 bread and milk, Food 30.50 milk powder]", rows(main).toString());
        assertEquals("-50.50", text(main, R.id.textTotal));
        // Cancelling the search brings back all three March rows.
        ActivityMain.imageCancelSearch.performClick();
        assertEquals(3, rows(main).size());

        ActivityMain.actionButtonMenu.performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing this menu entry is what shows the category filter layout.
        menu.performItemClick(null, 4, 4); // expenses
        AppStartTest.idle();
        assertEquals(View.VISIBLE, ActivityMain.layoutCategories.getVisibility());
        ActivityMain.spinnerCategories.performClick();
        pickInDialog("Transport");
        assertEquals("[Transport 12.00 bus ticket]", rows(main).toString());
        // Only the Transport record is left, and the total is asserted as "12.00".
        assertEquals("12.00", text(main, R.id.textTotal));

        ActivityMain.imageCancelFilter.performClick();
        AppStartTest.idle();
        assertEquals(3, rows(main).size());
        // Cancelling the filter restores the March rows and hides the filter layout again (GONE).
        assertEquals(View.GONE, ActivityMain.layoutCategories.getVisibility());
    }

    @Test
    public void editedAmountShowsInListAndHomeAndDeleteRemovesTheRecord() {
        ActivityMain main = startWithRecords();
        choosePeriod(main, "April", "2023");

        tapRecord(main, "dinner", 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog opens with the stored amount formatted to two decimals.
        assertEquals("40.00", ((EditText) edit.findViewById(R.id.editAmount)).getText().toString());
        ((EditText) edit.findViewById(R.id.editAmount)).setText("45.25");
        edit.findViewById(R.id.buttonSave).performClick();
        AppStartTest.idle();
        assertEquals("[Transport 8.00 bus pass, Food 45.25 dinner]", rows(main).toString());
        // 8 + 45.25 = 53.25.
        assertEquals("-53.25", text(main, R.id.textTotal));

        tapRecord(main, "bus pass", 1);
        // The confirm button deletes the record. The looper is then advanced two seconds so
        // delayed work can refresh the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("[Food 45.25 dinner]", rows(main).toString());
        assertEquals("-45.25", text(main, R.id.textTotal));
        // Five rows were written and one was deleted, so the table keeps 4.
        assertEquals(4, new Database(RuntimeEnvironment.getApplication()).getCount("movimientos", "rows"));

        drawer(main, 1);
        List<String> home = homeTexts(main);
        // The home cards must show the edited amount and not the old one.
        assertTrue(home.toString(), home.contains("45.25"));
        assertTrue(!home.contains("40.00"));
    }

    @Test
    public void aRowViewReusedAfterATransferShowsTheCategoryIcon() {
        ActivityMain main = AppStartTest.start();
        Database db = new Database(main);
        db.writeMovement(0, "Cash", "Transfer", "25.00", "-", "to savings", "05/04/2023", "10:00:00");
        db.writeMovement(0, "Cash", "Food", "40", "-", "dinner", "15/04/2023", "21:00:00");
        drawer(main, 2);
        choosePeriod(main, "April", "2023");
        ListView list = (ListView) main.findViewById(R.id.listMovements);
        // The transfer row hides its category icon.
        View transfer = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, transfer.findViewById(R.id.imageCategory).getVisibility()); // no icon of its own
        // The transfer row's view is passed as convertView, so the Food row must set its own
        // detail and make the icon visible again.
        View food = list.getAdapter().getView(1, transfer, list);
        assertEquals("dinner", text(food, R.id.textDetail));
        assertEquals(View.VISIBLE, food.findViewById(R.id.imageCategory).getVisibility());
    }

    @Test
    public void editingCopyingOrDeletingOneHalfOfATransferKeepsThePair() {
        ActivityMain main = AppStartTest.start();
        Database db = new Database(main);
        db.writeMovement(0, "Cash", "Transfer", "25.00", "-", "to savings", "05/04/2023", "10:00:00");
        // The two halves of one transfer share the amount, detail, date and time; Cash carries the
        // "-" and Bank the "+".
        db.writeMovement(0, "Bank", "Transfer", "25.00", "+", "to savings", "05/04/2023", "10:00:00");
        drawer(main, 2);
        choosePeriod(main, "April", "2023");
        // Before "All" is chosen, only one half is listed.
        assertEquals("[Transfer 25.00 to savings]", rows(main).toString());

        tapRecord(main, "to savings", 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The amount of a transfer cannot be edited; only the detail is changed.
        assertTrue(!edit.findViewById(R.id.editAmount).isEnabled());
        ((EditText) edit.findViewById(R.id.editDetail)).setText("to savings box");
        edit.findViewById(R.id.buttonSave).performClick();
        AppStartTest.idle();
        ActivityMain.actionButtonAccount.performClick();
        tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "All");
        // With every account shown, both halves carry the new detail, so editing one half updated
        // the pair. -25 + 25 = 0.00.
        assertEquals("[Transfer 25.00 to savings box, Transfer 25.00 to savings box]", rows(main).toString());
        assertEquals("0.00", text(main, R.id.textTotal));

        tapRecord(main, "to savings box", 2); // copy
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editDetail)).setText("copied");
        edit.findViewById(R.id.buttonSave).performClick();
        AppStartTest.idle();
        // Saving the copy under a new detail leaves the two original halves unchanged.
        assertEquals(2, java.util.Collections.frequency(rows(main), "Transfer 25.00 to savings box"));

        tapRecord(main, "to savings box", 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Deleting one half removes both rows from the list and from the table.
        assertEquals("[]", rows(main).toString());
        assertEquals(0, db.getCount("movimientos", "rows"));
    }

    @Test
    public void withFiltersTurnedOffInHelpTheListShowsEveryRecordAndItsTotal() {
        ActivityMain main = startWithRecords();
        drawer(main, 13);
        ((ListView) main.findViewById(R.id.listSettings)).performItemClick(null, 13, 13);
        AppStartTest.idle();
        // The settings tap starts ActivityHelp; that intent is used to build and set up the help
        // activity.
        Activity help = Robolectric.buildActivity(ActivityHelp.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 3; i++) {
            help.findViewById(R.id.text_movement_list).performClick();
        }
        // The button labelled "Disable" turns the list filters off.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick(); // "Disable"
        drawer(main, 2);
        // Without filters, all five records from both months are listed, totalling -110.50.
        assertEquals(5, rows(main).size());
        assertEquals("-110.50", text(main, R.id.textTotal));
    }
}
