/*
 * Runs one-time data migrations on the app database when constructed: categories are rewritten
 * under the current account, duplicate categories are removed, a column is copied in the
 * automaticas table, and three missing cardview rows are added. Each step checks its own flag in
 * the "store_values" preferences and sets it when done, so later constructions skip it. The
 * constructor calls the steps in a fixed order. verifyAccounts runs before verifyCategories, so
 * deduplication, which compares the cuenta column, sees rows after they were rewritten through
 * database.writeCategory with the current account.
 */
package mic.app.gastosdiarios.files;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowCategories;

public class VerifyUpdatesOnDatabase {

    private SharedPreferences preferences;
    private Database database;
    private Context context;
    /**
     * Passed unchanged as the third argument of every cardview row inserted by
     * verifyCardviewButtons.
     */
    private static final int MONTHLY = 3;

    /**
     * Card ids that verifyCardviewButtons checks for and inserts when absent.
     */
    private static final int CARD_BUTTONS_ADD_01 = 6;
    private static final int CARD_BUTTONS_ADD_02 = 7;
    private static final int CARD_BUTTONS_ADD_03 = 8;

    public VerifyUpdatesOnDatabase(Context context) {
        this.context = context;
        this.database = new Database(context);
        // All four migration flags are kept in this preferences file.
        preferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
        verifyAccounts();
        verifyCategories();
        verifyFrequentRecords();
        verifyCardviewButtons();
    }

    private void verifyCardviewButtons() {
        // This flag is stored as a boolean, unlike the "si"/"no" strings that verifyAccounts and
        // verifyCategories use for theirs.
        boolean verifyCardviewButtons = preferences.getBoolean("verify_cardview_buttons", false);
        if (!verifyCardviewButtons) {
            // All three ids are checked before the writable handle is opened, and only missing ids
            // are inserted, so a card already present keeps its row.
            boolean addCardButons01 = existCard(CARD_BUTTONS_ADD_01);
            boolean addCardButons02 = existCard(CARD_BUTTONS_ADD_02);
            boolean addCardButons03 = existCard(CARD_BUTTONS_ADD_03);
            SQLiteDatabase db = database.getWritableDatabase();
            if (!addCardButons01) {
                // Across the three cards, only the boolean and the last number (2, 3, 4) differ.
                database.writeCardview(db, CARD_BUTTONS_ADD_01, MONTHLY, "-", false, 2);
            }
            if (!addCardButons02) {
                database.writeCardview(db, CARD_BUTTONS_ADD_02, MONTHLY, "-", true, 3);
            }
            if (!addCardButons03) {
                database.writeCardview(db, CARD_BUTTONS_ADD_03, MONTHLY, "-", false, 4);
            }
            // Set even when no card was missing, so the three lookups run at most once.
            preferences.edit().putBoolean("verify_cardview_buttons", true).apply();
        }
    }

    private boolean existCard(int idCard) {
        boolean exist = false;
        // The id is embedded as a quoted literal, and any row with that ID_CARD makes the method
        // return true.
        String query = "SELECT * FROM cardviews WHERE ID_CARD = '"+idCard+"'";
        Cursor cursor = database.getCursor(query);
        if (cursor.moveToFirst()) {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    private void verifyFrequentRecords() {
        boolean verifyFrequentRecords = preferences.getBoolean("verify_frequent_records", false);
        if (!verifyFrequentRecords) {
            SQLiteDatabase db = database.getWritableDatabase();
            // For each row, the value of regla is written into periodo of the same row, matched by
            // _id.
            Cursor cursor = database.getCursor("SELECT * FROM automaticas");
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String period = cursor.getString(cursor.getColumnIndex("regla"));
                    ContentValues values = new ContentValues();
                    values.put("periodo", period);
                    db.update("automaticas", values, "_id = '"+id+"'", null);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The flag is set after the loop, so an empty table also marks this migration as done.
            preferences.edit().putBoolean("verify_frequent_records", true).apply();
        }
    }

    private void verifyAccounts() {
        boolean verifyAccounts = preferences.getString("verify_accounts", "no").equals("si");
        if (!verifyAccounts) {
            // Falls back to the localized cash string when no current account is stored.
            String currentAccount = preferences.getString("current_account", context.getResources().getString(R.string.cash));
            Cursor cursor = database.getCursor("SELECT * FROM categorias");
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String category = cursor.getString(cursor.getColumnIndex("categoria"));
                    String icon = cursor.getString(cursor.getColumnIndex("icono"));
                    String sign = cursor.getString(cursor.getColumnIndex("signo"));
                    // Each row goes back through database.writeCategory with its own id, name,
                    // icon and sign, plus the current account and "no".
                    database.writeCategory(id, category, icon, sign, currentAccount, "no");
                } while (cursor.moveToNext());
            }
            cursor.close();
            preferences.edit().putString("verify_accounts", "si").apply();
        }
    }

    /**
     * Deduplicates categories. All rows are read sorted by name, and only the first row of each
     * (categoria, signo, cuenta) triple is kept. The table is then emptied and refilled with the
     * kept rows, every column as read.
     */
    private void verifyCategories() {
        boolean verifyCategories = preferences.getString("verify_categories", "no").equals("si");
        if (!verifyCategories) {
            ArrayList<RowCategories> list = new ArrayList<>();
            ArrayList<ContentValues> rows = new ArrayList<>();
            // Equal triples share the same categoria, so ORDER BY does not fix which of them the
            // cursor returns first, and that is the one kept.
            Cursor cursor = database.getCursor("SELECT * FROM categorias ORDER BY categoria");
            if (cursor.moveToFirst()) {
                do {
                    String categoria = cursor.getString(cursor.getColumnIndex("categoria"));
                    String signo = cursor.getString(cursor.getColumnIndex("signo"));
                    String cuenta = cursor.getString(cursor.getColumnIndex("cuenta"));
                    // list and rows grow together, so index i of list matches index i of rows. For
                    // example, rows (Food,-,Cash), (Food,-,Cash), (Food,+,Cash) keep the first and
                    // the third.
                    if (search(categoria, signo, cuenta, list) == -1) {
                        list.add(new RowCategories(categoria, signo, cuenta));
                        ContentValues values = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, values);
                        rows.add(values);
                    }
                } while (cursor.moveToNext());
            }
            SQLiteDatabase db = database.getWritableDatabase();
            // Every row is deleted before reinsertion, and the kept copies carry their original
            // _id values, so no two inserted rows share an id.
            db.delete("categorias", null, null);
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    writeCategory(db, rows.get(i));
                }
            }
            cursor.close();
            db.close();
            preferences.edit().putString("verify_categories", "si").apply();
            // Also sets backup_automatic to "si" once deduplication has run.
            preferences.edit().putString("backup_automatic", "si").apply();
        }
    }

    /**
     * Inserts a kept row with every column it was read with, its _id, icon and selection too.
     */
    private void writeCategory(SQLiteDatabase db, ContentValues values) {
        db.insert("categorias", null, values);
    }

    /**
     * Does a linear scan comparing all three fields with equals, and returns the first matching
     * index or -1. It is called once per cursor row, so the total cost grows with rows times
     * distinct categories.
     */
    private int search(String name, String sign, String account, List<RowCategories> listA) {
        for (int i=0; i<listA.size(); i++) {
            String categoria = listA.get(i).getCategoria();
            String signo = listA.get(i).getSigno();
            String cuenta = listA.get(i).getCuenta();
            if (categoria.equals(name) && signo.equals(sign) && cuenta.equals(account)) {
                return i;
            }
        }
        return -1;
    }

}
