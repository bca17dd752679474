/*
 * Tests the categories screen, reached from the add-records page or from Settings, together with
 * the database rows behind it. open() and back() move between the add page and ActivityCategories;
 * back() runs the add page's pause and resume so it shows the changes. action() taps a row and an
 * entry of its actions popup. shown() reads the screen as name:icon-resource, offered() reads the
 * expense page's category chooser, and categories() reads matching database rows as
 * name|icon|sign|account. The first test follows one category from creation to deletion, the
 * second checks when a new name is refused, and the third covers PRO selection, copy and group
 * delete.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityCategories;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: categories added, renamed, given another icon, deleted, selected and copied. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void categoryAddedRenamedReIconedAndDeletedFollowsOnTheExpensePage() {
        ActivityMain main = AppStartTest.start();
        ActivityMain.floatingActionButton.performClick();
        // AddRecordsTest supplies the add screen and the view of its expense page.
        AppCompatActivity add = AddRecordsTest.open(main);
        View page = AddRecordsTest.page(add, FragmentAddExpense.class);

        // New category "Books" with the 20th icon of the grid
        ActivityCategories categories = open(add);
        categories.findViewById(R.id.actionButtonAdd).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The image opens a second dialog with the icon grid; picking an icon leaves the edit
        // dialog open for the name.
        edit.findViewById(R.id.imageCategory).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView)).performItemClick(null, 19, 19);
        ((EditText) edit.findViewById(R.id.editCategory)).setText("Books");
        edit.findViewById(R.id.buttonSave).performClick();
        // Save closes the dialog only when the name is accepted.
        assertFalse(edit.isShowing());
        // Grid position 19 becomes cat_symbol_20 on screen and "symbol_20" in the icono column.
        assertTrue(shown(categories).contains("Books:" + R.drawable.cat_symbol_20));
        // Created from the expense page, the category gets sign "-" and the current account, Cash.
        assertEquals("[Books|symbol_20|-|Cash]", categories(main, "Books"));

        // Back on the expense page the new category is chosen, and the chooser lists it
        back(categories, add);
        // On resume the page selects the newly added category and shows its icon.
        assertEquals("Books", ((TextView) page.findViewById(R.id.spinnerCategory)).getText().toString());
        assertEquals(R.drawable.cat_symbol_20, shadowOf(((ImageView) page.findViewById(R.id.imageCategory)).getDrawable()).getCreatedFromResId());
        ((EditText) page.findViewById(R.id.editAmount)).setText("9.99");
        AddRecordsTest.pick(page, R.id.spinnerCategory, "Books");
        // Saves a 9.99 expense under Books so the rename can be checked in movimientos.
        add.findViewById(R.id.actionButtonSave).performClick();
        AddRecordsTest.idle(200);

        // Renamed to "Reading": the list, the recorded expense and the chooser follow
        categories = open(add);
        // Entry 0 opens the edit dialog filled with the current name.
        action(categories, "Books", 0);
        edit = ShadowDialog.getLatestDialog();
        assertEquals("Books", ((EditText) edit.findViewById(R.id.editCategory)).getText().toString());
        ((EditText) edit.findViewById(R.id.editCategory)).setText("Reading");
        edit.findViewById(R.id.buttonSave).performClick();
        assertTrue(shown(categories).contains("Reading:" + R.drawable.cat_symbol_20));
        assertFalse(shown(categories).toString().contains("Books"));
        // Only one movement exists, so its first row is the one just saved; the rename must reach
        // it too.
        Cursor c = new Database(main).getCursor("SELECT categoria FROM movimientos");
        assertTrue(c.moveToFirst());
        assertEquals("Reading", c.getString(0));
        c.close();

        // Another icon, picked at once from the grid
        action(categories, "Reading", 3);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView)).performItemClick(null, 4, 4);
        assertTrue(shown(categories).contains("Reading:" + R.drawable.cat_symbol_05));
        back(categories, add);
        // After resuming, the expense chooser shows the new icon.
        assertEquals(R.drawable.cat_symbol_05, offered(page, "Reading"));

        // Icon removed, then the name saved without picking one: the row stays without icon
        categories = open(add);
        action(categories, "Reading", 2);
        // Entry 2 asks for confirmation before it removes the icon.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        action(categories, "Reading", 0);
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editCategory)).setText("Reading");
        edit.findViewById(R.id.buttonSave).performClick();
        // Saving the same name afterwards keeps the icon stored as empty_image.
        assertEquals("[Reading|empty_image|-|Cash]", categories(main, "Reading"));

        // Deleted after the confirmation
        action(categories, "Reading", 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting first asks message_question_01, then confirms with message_toast_02.
        assertEquals(main.getString(R.string.message_question_01), ((TextView) confirm.findViewById(R.id.textBody)).getText().toString());
        confirm.findViewById(R.id.buttonOk).performClick();
        assertEquals(main.getString(R.string.message_toast_02), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(categories).toString().contains("Reading"));
        // The database row is gone as well as the screen row.
        assertEquals("[]", categories(main, "Reading"));
        back(categories, add);
        // With its category deleted, the spinner falls back to its placeholder text, and the
        // chooser no longer offers the name.
        assertEquals(main.getString(R.string.spinner_category), ((TextView) page.findViewById(R.id.spinnerCategory)).getText().toString());
        assertEquals(0, offered(page, "Reading"));
    }

    @Test
    public void aNewNameMustBeFilledValidAndNew() {
        ActivityMain main = AppStartTest.start();
        ListView drawer = main.findViewById(R.id.listSliderMenu);
        // Position 13 opens Settings, whose first row starts ActivityCategories.
        drawer.performItemClick(null, 13, 13);
        AppStartTest.idle();
        ListView settings = main.findViewById(R.id.listSettings);
        settings.performItemClick(null, 0, 0);
        ActivityCategories categories = Robolectric.buildActivity(ActivityCategories.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The default Salary category shows cat_symbol_15.
        assertTrue(shown(categories).contains("Salary:" + R.drawable.cat_symbol_15));
        // Row count before the refused attempts; none of them may add a row.
        int before = new Database(main).getCount("categorias", "rows");

        categories.findViewById(R.id.actionButtonAdd).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.editCategory);
        View save = edit.findViewById(R.id.buttonSave);
        // Save stays disabled while the name is empty and is enabled once one character is typed.
        assertFalse(save.isEnabled());
        name.setText("x");
        assertTrue(save.isEnabled());
        name.setText("");
        assertFalse(save.isEnabled());

        // Each pair holds a refused name and the resource name of the message expected for it: a
        // leading blank, an apostrophe, and a name Cash already has.
        String[][] refused = {{" Tips", "message_attention_03"}, {"Bob's", "message_attention_19"}, {"Salary", "message_attention_14"}};
        for (String[] row : refused) {
            name.setText(row[0]);
            save.performClick();
            // getIdentifier looks the message up by its resource name, so the table can hold names
            // instead of ids.
            int message = main.getResources().getIdentifier(row[1], "string", main.getPackageName());
            assertEquals(main.getString(message), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textLine1)).getText().toString());
            // The edit dialog stays open after each refusal, so the next name can be typed into
            // it.
            assertTrue(edit.isShowing());
        }
        assertEquals(before, new Database(main).getCount("categorias", "rows"));

        // Trailing blanks are cut from a new name; it is an income category of Cash
        name.setText("Tips  ");
        save.performClick();
        // The query asks for "Tips" exactly, so it only matches once the blanks have been cut.
        assertEquals("[Tips|empty_image|+|Cash]", categories(main, "Tips"));
        // Without PRO no long-press listener is set, so selection mode can't be reached.
        assertEquals(null, ((ListView) categories.findViewById(R.id.listCategorias)).getOnItemLongClickListener());

        // Added in "All": written to the accounts that lack the name, not twice to Cash, which holds it
        ContentValues bank = new ContentValues();
        bank.put("cuenta", "Bank");
        // The Bank account is written straight into cuentas, bypassing the UI.
        new Database(main).getWritableDatabase().insert("cuentas", null, bank);
        categories.findViewById(R.id.buttonAccount).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 2, 2);
        categories.findViewById(R.id.actionButtonAdd).performClick();
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editCategory)).setText("Salary");
        edit.findViewById(R.id.buttonSave).performClick();
        // Rows come in _id order: Cash's existing Salary row keeps symbol_15, and only Bank gets a
        // new row, without an icon.
        assertEquals("[Salary|symbol_15|+|Cash, Salary|empty_image|+|Bank]", categories(main, "Salary"));
    }

    /** PRO only: the check writes is_pro false at the start; the test gives the app the PRO result. */
    @Test
    public void proSelectsCategoriesByLongPressAndCopiesThemToAnotherAccount() {
        ActivityMain main = AppStartTest.start();
        ContentValues bank = new ContentValues();
        bank.put("cuenta", "Bank");
        new Database(main).getWritableDatabase().insert("cuentas", null, bank);
        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        ((ListView) main.findViewById(R.id.listSliderMenu)).performItemClick(null, 13, 13);
        AppStartTest.idle();
        ((ListView) main.findViewById(R.id.listSettings)).performItemClick(null, 1, 1);
        ActivityCategories categories = Robolectric.buildActivity(ActivityCategories.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = categories.findViewById(R.id.listCategorias);

        int food = position(list, "Food");
        // Calls the listener as a long press would; the first long press starts selection mode and
        // shows the action buttons.
        list.getOnItemLongClickListener().onItemLongClick(list, null, food, list.getAdapter().getItemId(food));
        assertEquals(View.VISIBLE, categories.findViewById(R.id.layoutButtons).getVisibility());
        int transport = position(list, "Transport");
        // In selection mode a plain tap adds the row to the selection.
        list.performItemClick(null, transport, list.getAdapter().getItemId(transport));
        // The selection is kept in the database as selecto = 'si', so both categories count.
        Cursor c = new Database(main).getCursor("SELECT categoria FROM categorias WHERE selecto = 'si' ORDER BY categoria");
        assertEquals(2, c.getCount());
        c.close();

        categories.findViewById(R.id.actionButtonCopy).performClick();
        Dialog paste = ShadowDialog.getLatestDialog();
        // The paste dialog lists the selected names joined by ", ".
        assertEquals("Food, Transport", ((TextView) paste.findViewById(R.id.textBody)).getText().toString());
        paste.findViewById(R.id.spinnerTarget).performClick();
        ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The target list holds a single account, Bank, chosen at position 0.
        assertEquals(1, accounts.getAdapter().getCount());
        accounts.performItemClick(null, 0, 0);
        paste.findViewById(R.id.buttonOk).performClick();

        // The replace drops Food's Cash row, so the check is on the copy, which takes Food's icon
        // and sign to Bank.
        assertEquals("[Food|symbol_01|-|Bank]", categories(main, "Food").replace("Food|symbol_01|-|Cash, ", ""));
        assertEquals("[Transport|symbol_02|-|Cash, Transport|symbol_02|-|Bank]", categories(main, "Transport"));
        // After the copy, the screen switches to Bank, lists its two rows and leaves selection
        // mode.
        assertEquals("Bank", ((TextView) categories.findViewById(R.id.buttonAccount)).getText().toString());
        assertEquals("[Food:" + R.drawable.cat_symbol_01 + ", Transport:" + R.drawable.cat_symbol_02 + "]", shown(categories).toString());
        assertEquals(View.GONE, categories.findViewById(R.id.layoutButtons).getVisibility());

        // Selected categories are deleted together after the confirmation
        transport = position(list, "Transport");
        // A new selection in Bank, deleted through the action button and its confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, transport, list.getAdapter().getItemId(transport));
        categories.findViewById(R.id.actionButtonDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Only Bank's copy of Transport is deleted; the Cash row stays.
        assertEquals("[Transport|symbol_02|-|Cash]", categories(main, "Transport"));
        assertEquals("[Food:" + R.drawable.cat_symbol_01 + "]", shown(categories).toString());
    }

    /** Follows the add page's categories button into ActivityCategories. */
    static ActivityCategories open(AppCompatActivity add) {
        // Takes the intent the button started and builds the categories activity with setup, which
        // runs create, start and resume.
        add.findViewById(R.id.actionButtonAddCategories).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityCategories.class, intent).setup().get();
    }

    /** Leaves the categories screen; the add page comes back to the front. */
    static void back(Activity categories, Activity add) {
        // Robolectric does not bring the add page back on its own; calling pause then resume runs
        // its lifecycle callbacks, which the checks after back rely on, and idle runs what they
        // post.
        categories.finish();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(add);
        instrumentation.callActivityOnResume(add);
        AppStartTest.idle();
    }

    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are cursors moved to row i; the first row whose categoria equals the
            // name wins.
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            if (c.getString(c.getColumnIndex("categoria")).equals(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    /** Taps the row and the entry of the actions popup (0 edit, 1 delete, 2 remove icon, 3 change icon). */
    static void action(ActivityCategories categories, String name, int entry) {
        ListView list = categories.findViewById(R.id.listCategorias);
        int i = position(list, name);
        // Clicks with a freshly built row view, the position and the adapter's id; the actions
        // popup is then the latest dialog.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, entry, entry);
    }

    /** Rows the categories screen shows, as name:icon. */
    static List<String> shown(ActivityCategories categories) {
        ListView list = categories.findViewById(R.id.listCategorias);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // getCreatedFromResId returns the drawable resource id the icon was loaded from.
            rows.add(((TextView) row.findViewById(R.id.textSimple)).getText() + ":"
                    + shadowOf(((ImageView) row.findViewById(R.id.imageSimple)).getDrawable()).getCreatedFromResId());
        }
        return rows;
    }

    /** Icon of the category in the expense page's chooser, 0 when it is not offered. */
    static int offered(View page, String name) {
        page.findViewById(R.id.spinnerCategory).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        int icon = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RowImageText row = (RowImageText) list.getAdapter().getItem(i);
            // Keeps the icon of the last matching row, or 0 when no row matches.
            if (row.getText().equals(name)) icon = row.getResource();
        }
        // Closes the chooser before returning so it does not stay open as the latest dialog.
        dialog.dismiss();
        return icon;
    }

    static String categories(Activity activity, String name) {
        List<String> rows = new ArrayList<>();
        // A parameterised query ordered by _id, so rows come in insertion order; no match gives
        // "[]".
        Cursor c = new Database(activity).getWritableDatabase().rawQuery(
                "SELECT categoria, icono, signo, cuenta FROM categorias WHERE categoria = ? ORDER BY _id", new String[]{name});
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        c.close();
        return rows.toString();
    }
}
