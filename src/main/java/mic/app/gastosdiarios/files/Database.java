/*
 * Keeps the app's SQLite schema in the TABLES array and applies it from every open callback:
 * missing tables are created and missing columns added, so an older or restored file is patched in
 * place. The other methods are thin helpers over the writable database: raw queries, updates and
 * deletes by where text, insert-or-update by _id, first-run defaults, and readers that turn
 * cursors into row objects. getCursor hands its open cursor to the caller; every other method
 * closes the cursors it opens.
 */
package mic.app.gastosdiarios.files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowCardview;
import mic.app.gastosdiarios.rows.RowCategoryIcon;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.DrawableList;
import mic.app.gastosdiarios.utils.Function;

/**
 * The app's SQLite file "database": movements, categories, accounts, budgets, home cards and frequent records.
 */
public class Database extends SQLiteOpenHelper {

    // Table name, then its columns; every table also has "_id INTEGER PRIMARY KEY AUTOINCREMENT".
    private static final String[][] TABLES = {
            {"movimientos", "cuenta TEXT", "categoria TEXT", "cantidad REAL", "signo TEXT", "detalle TEXT", "fecha TEXT",
                    "hora TEXT", "fecha_idx TEXT", "semana TEXT", "quincena TEXT", "mes TEXT", "year TEXT"},
            {"categorias", "categoria TEXT", "icono TEXT DEFAULT 'empty_image'", "signo TEXT", "cuenta TEXT",
                    "selecto TEXT DEFAULT 'no'"},
            {"cuentas", "cuenta TEXT", "signo TEXT DEFAULT '+'", "icono TEXT DEFAULT 'acc_cards'",
                    "maximo_negativo REAL DEFAULT 0", "limite_negativo TEXT DEFAULT 'no'"},
            {"presupuestos", "cuenta TEXT", "categoria TEXT", "periodo INTEGER", "dias INTEGER DEFAULT 0", "presupuesto REAL",
                    "cantidad REAL DEFAULT 0", "desde TEXT", "hasta TEXT", "repetir TEXT DEFAULT 'no'"},
            {"cardviews", "id_card INTEGER", "periodo INTEGER", "signo TEXT", "nombre TEXT", "visible TEXT", "indice INTEGER"},
            {"automaticas", "cuenta TEXT", "categoria TEXT", "cantidad REAL", "signo TEXT", "detalle TEXT", "fecha TEXT",
                    "hora TEXT", "regla TEXT", "periodo TEXT"},
            {"registros", "cuenta TEXT", "categoria TEXT", "cantidad REAL", "signo TEXT", "detalle TEXT"}};

    // Default categories {name, icon name}.
    private static final String[][] EXPENSES = {{"Food", "symbol_01"}, {"Transport", "symbol_02"}, {"Home", "symbol_03"},
            {"Health", "symbol_04"}, {"Clothing", "symbol_05"}, {"Education", "symbol_06"}, {"Entertainment", "symbol_07"},
            {"Phone", "symbol_08"}, {"Electricity", "symbol_09"}, {"Water", "symbol_10"}, {"Restaurants", "symbol_11"},
            {"Gifts", "symbol_12"}, {"Pets", "symbol_13"}, {"Others", "symbol_14"}};
    /**
     * Incomes have their own Others; expenses and incomes are told apart by signo, not by name.
     */
    private static final String[][] INCOMES = {{"Salary", "symbol_15"}, {"Sales", "symbol_16"}, {"Interest", "symbol_17"},
            {"Others", "symbol_18"}};

    /**
     * Used for resources and for Function in writeMovement.
     */
    private Context context;

    public Database(Context context) {
        // The file is named "database" and its version is 1; all three callbacks below call
        // onDatabaseChanged, so a file with any other stored version is repaired rather than
        // migrated.
        super(context, "database", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onDatabaseChanged(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onDatabaseChanged(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this keeps SQLiteOpenHelper from throwing when the file's version is higher
        // than 1.
        onDatabaseChanged(db);
    }

    /** Creates the missing tables and adds the missing columns (e.g. after restoring an older backup). */
    public void onDatabaseChanged(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            // E.g. the registros entry builds CREATE TABLE IF NOT EXISTS registros (_id INTEGER
            // PRIMARY KEY AUTOINCREMENT, cuenta TEXT, categoria TEXT, cantidad REAL, signo TEXT,
            // detalle TEXT).
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table[0] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 1; i < table.length; i++) {
                sql.append(", ").append(table[i]);
            }
            db.execSQL(sql + ")");
            // LIMIT 0 returns no rows but still reports the columns the table has now, including
            // ones from an older schema.
            Cursor c = db.rawQuery("SELECT * FROM " + table[0] + " LIMIT 0", null);
            List<String> columns = Arrays.asList(c.getColumnNames());
            c.close();
            for (int i = 1; i < table.length; i++) {
                // The column name is the text before the first space: for "maximo_negativo REAL
                // DEFAULT 0" it checks for maximo_negativo and, if absent, adds the whole
                // definition. Columns are only added, never dropped or changed.
                if (!columns.contains(table[i].split(" ")[0])) {
                    db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + table[i]);
                }
            }
        }
    }

    public SQLiteDatabase getSQLiteDatabase() {
        // Each helper calls getWritableDatabase, which opens the file once and reuses it until
        // closeDatabase.
        return getWritableDatabase();
    }

    public void closeDatabase() {
        close();
    }

    public Cursor getCursor(String sql) {
        // The caller must close the cursor; sql runs as given, with no bound arguments.
        return getWritableDatabase().rawQuery(sql, null);
    }

    public void update(String table, String column, String value, String where) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // where is raw SQL text; null changes every row.
        getWritableDatabase().update(table, values, where, null);
    }

    public void delete(String table, String where) {
        // A null where deletes all rows, which resetTable relies on.
        getWritableDatabase().delete(table, where, null);
    }

    public void save(String table, int id, ContentValues values) {
        // Update only: an id with no row changes nothing.
        getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Inserts when id is 0, else updates the row with that _id. */
    private void write(String table, int id, ContentValues values) {
        // 0 works as the new-row marker because AUTOINCREMENT ids start at 1.
        if (id == 0) {
            getWritableDatabase().insert(table, null, values);
        } else {
            save(table, id, values);
        }
    }

    public boolean isEmpty(String table) {
        return DatabaseUtils.queryNumEntries(getWritableDatabase(), table) == 0;
    }

    /** type "rows" gives the number of rows, "cols" the number of columns. */
    public int getCount(String table, String type) {
        // Any other type counts rows.
        if (type.equals("cols")) {
            Cursor c = getCursor("SELECT * FROM " + table + " LIMIT 0");
            int count = c.getColumnCount();
            c.close();
            return count;
        }
        return (int) DatabaseUtils.queryNumEntries(getWritableDatabase(), table);
    }

    public void resetTable(String table) {
        delete(table, null);
    }

    /** Deletes every row of every table and writes the first-run defaults again. */
    public void reset() {
        // Rows are deleted but tables are not dropped, so AUTOINCREMENT continues after the
        // highest _id ever used.
        for (String[] table : TABLES) {
            resetTable(table[0]);
        }
        createBudgets();
        // Categories and the budget name the cash account, and createAccounts(true) writes only
        // cash, so the defaults agree.
        createCategories(context.getString(R.string.cash));
        createAccounts(true);
        createCardviews();
    }

    // ------------------------------ movements ------------------------------

    /** date is dd/MM/yyyy and time HH:mm:ss; fecha_idx, semana, quincena, mes and year come from Function's date helpers. */
    public void writeMovement(int id, String account, String category, String amount, String sign, String detail, String date, String time) {
        Function func = new Function(context);
        ContentValues values = new ContentValues();
        values.put("cuenta", account);
        values.put("categoria", category);
        values.put("cantidad", amount);
        values.put("signo", sign);
        values.put("detalle", detail);
        values.put("fecha", date);
        values.put("hora", time);
        // The derived columns are stored rather than computed in queries, so they are written with
        // fecha and hora on every insert or update.
        values.put("fecha_idx", func.getDateIdx(date, time));
        values.put("semana", func.getWeek(date));
        values.put("quincena", func.getBiweek(date));
        values.put("mes", func.getMonth(date));
        values.put("year", func.getYear(date));
        // An update replaces all these columns of the row.
        write("movimientos", id, values);
    }

    public ArrayList<String> getYears(String order) {
        ArrayList<String> list = new ArrayList<>();
        // year is TEXT, so it is cast to sort by number; order is appended as is and is expected
        // to be ASC or DESC.
        Cursor c = getCursor("SELECT DISTINCT year FROM movimientos ORDER BY CAST(year AS INTEGER) " + order);
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    // ------------------------------ categories ------------------------------

    public void writeCategory(int id, String category, String icon, String sign, String account, String selected) {
        ContentValues values = new ContentValues();
        values.put("categoria", category);
        values.put("icono", icon);
        values.put("signo", sign);
        values.put("cuenta", account);
        values.put("selecto", selected);
        write("categorias", id, values);
    }

    /** Renames a category and changes its icon in every account. */
    public void updateCategories(String oldName, String newName, String icon) {
        ContentValues values = new ContentValues();
        values.put("categoria", newName);
        values.put("icono", icon);
        // Matches by name in every account, so each account's copy is renamed.
        getWritableDatabase().update("categorias", values, "categoria = ?", new String[]{oldName});
    }

    /** Sets selecto to value in the rows matching where ("" = all rows). */
    public void selectAllCategories(String value, String where) {
        // An empty where becomes null, which update applies to every row.
        update("categorias", "selecto", value, where.isEmpty() ? null : where);
    }

    public void createCategories(String account) {
        for (String[] row : EXPENSES) {
            // No check for existing rows: each call adds 14 expense and 4 income categories for
            // the account, so a second call for the same account duplicates them.
            writeCategory(0, row[0], row[1], "-", account, "no");
        }
        for (String[] row : INCOMES) {
            writeCategory(0, row[0], row[1], "+", account, "no");
        }
    }

    /** The default categories ("expenses" or incomes) with their icons, none checked. */
    public List<RowCategoryIcon> getListCategories(String type) {
        List<RowCategoryIcon> list = new ArrayList<>();
        DrawableList drawableList = new DrawableList();
        // Any type other than "expenses" gives the incomes.
        for (String[] row : type.equals("expenses") ? EXPENSES : INCOMES) {
            list.add(new RowCategoryIcon(row[0], row[1], drawableList.getCategoryDrawableByName(row[1]), false));
        }
        return list;
    }

    // ------------------------------ accounts ------------------------------

    /**
     * isNewInstall true writes the cash account. false (cuentas empty in an older database) writes one account per
     * name found in categorias and movimientos, or cash when there is none.
     */
    public void createAccounts(boolean isNewInstall) {
        List<String> names = new ArrayList<>();
        if (!isNewInstall) {
            // UNION drops duplicates, so a name found in both tables gives one account; there is
            // no ORDER BY.
            Cursor c = getCursor("SELECT cuenta FROM categorias UNION SELECT cuenta FROM movimientos");
            while (c.moveToNext()) {
                // NULL names are skipped.
                if (c.getString(0) != null) names.add(c.getString(0));
            }
            c.close();
        }
        // Reached on every new install, since names is filled only when isNewInstall is false.
        if (names.isEmpty()) {
            names.add(context.getString(R.string.cash));
        }
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put("cuenta", name);
            // Only cuenta is set, so signo, icono and the negative-limit columns take their
            // defaults; nothing here checks for a name already in cuentas.
            getWritableDatabase().insert("cuentas", null, values);
        }
    }

    public List<String> getAccounts() {
        List<String> list = new ArrayList<>();
        Cursor c = getCursor("SELECT cuenta FROM cuentas ORDER BY _id");
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    /** Accounts with their icon (cuentas.icono holds a drawable name), current checked; withAll appends "all". */
    public List<RowImageText> getAccountsImagesText(String current, boolean withAll) {
        List<RowImageText> list = new ArrayList<>();
        Cursor c = getCursor("SELECT cuenta, icono FROM cuentas ORDER BY _id");
        while (c.moveToNext()) {
            // getIdentifier gives 0 when no drawable has that name.
            int icon = context.getResources().getIdentifier(c.getString(1), "drawable", context.getPackageName());
            // A row is checked when its name equals current exactly.
            list.add(new RowImageText(c.getString(0), icon, c.getString(0).equals(current)));
        }
        c.close();
        if (withAll) {
            String all = context.getString(R.string.all);
            // The all entry has no row in cuentas and always uses the acc_cards icon.
            list.add(new RowImageText(all, R.drawable.acc_cards, all.equals(current)));
        }
        return list;
    }

    // ------------------------------ budgets ------------------------------

    public void writeBudget(int id, String account, String category, int period, int days, double budget, String date1, String date2, boolean repeat) {
        ContentValues values = new ContentValues();
        values.put("cuenta", account);
        values.put("categoria", category);
        values.put("periodo", period);
        values.put("dias", days);
        values.put("presupuesto", budget);
        values.put("desde", date1);
        values.put("hasta", date2);
        // Booleans are stored as "si"/"no" text, as cardviews.visible is.
        values.put("repetir", repeat ? "si" : "no");
        write("presupuestos", id, values);
    }

    public void setTotalSpent(int id, double amount) {
        ContentValues values = new ContentValues();
        values.put("cantidad", amount);
        // Only cantidad, the amount spent, is written; presupuesto and the dates are left as they
        // were.
        save("presupuestos", id, values);
    }

    /** A monthly budget of 500 for the first default expense category of the cash account. */
    public void createBudgets() {
        // EXPENSES[0][0] is the name createCategories writes first, so after reset the budget
        // matches an existing cash category.
        writeBudget(0, context.getString(R.string.cash), EXPENSES[0][0], 4, 0, 500, "", "", false);
    }

    // ------------------------------ home cards ------------------------------

    /** Cards 0..8 in id order, all visible but the add-buttons cards 6 and 8. */
    public void createCardviews() {
        SQLiteDatabase db = getWritableDatabase();
        for (int id = 0; id <= 8; id++) {
            // id_card equals indice at creation, so cards start in id order; every card uses
            // period 3 and sign "-".
            writeCardview(db, id, 3, "-", id != 6 && id != 8, id);
        }
    }

    public void writeCardview(SQLiteDatabase db, int idCard, int period, String sign, boolean visible, int index) {
        ContentValues values = new ContentValues();
        values.put("id_card", idCard);
        values.put("periodo", period);
        values.put("signo", sign);
        // nombre stores the text of the title resource RowCardview gives for this card, resolved
        // now in the current locale.
        values.put("nombre", context.getString(new RowCardview(idCard, index, visible).getTitle()));
        values.put("visible", visible ? "si" : "no");
        values.put("indice", index);
        // Always inserts, using the db passed in; a second createCardviews adds another row per
        // card.
        db.insert("cardviews", null, values);
    }

    public void setCardviewIndex(int idCard, int index) {
        ContentValues values = new ContentValues();
        values.put("indice", index);
        // Every row with that id_card is changed.
        getWritableDatabase().update("cardviews", values, "id_card = ?", new String[]{String.valueOf(idCard)});
    }

    public void setCardviewName(int idCard, String name) {
        ContentValues values = new ContentValues();
        values.put("nombre", name);
        getWritableDatabase().update("cardviews", values, "id_card = ?", new String[]{String.valueOf(idCard)});
    }

    /** True when one of the add-buttons cards (id_card 6, 7, 8) is visible. */
    public boolean isShownViewButtonsAdd() {
        Cursor c = getWritableDatabase().rawQuery("SELECT _id FROM cardviews WHERE id_card IN (6, 7, 8) AND visible = ?", new String[]{"si"});
        // moveToFirst is true when at least one visible row matched.
        boolean shown = c.moveToFirst();
        c.close();
        return shown;
    }
}
