/*
 * Reads categories from table categorias through the app's Database and pairs each one with its
 * icon drawable, looked up by icon name in DrawableList. getList builds the checked choice rows
 * for a picker, and getIcon returns the drawable of a single category.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;

/**
 * Categories of table categorias with their icons.
 */
public class CategoryDrawableList {
    private Context context;
    private Database database;
    private DrawableList drawableList = new DrawableList();

    public CategoryDrawableList(Context context) {
        this.context = context;
        database = new Database(context);
    }

    /**
     * Categories of the account ("all": of every account) with sign "+" or "-", the current one checked.
     * Other signs (e.g. "transfers") have no categories.
     */
    public List<RowImageText> getList(String account, String currentCategory, String sign) {
        List<RowImageText> list = new ArrayList<>();
        // For any other sign the method returns the empty list without querying.
        if (!sign.equals("+") && !sign.equals("-")) return list;
        Cursor c;
        if (account.equals(context.getString(R.string.all))) {
            // GROUP BY keeps one row per category name when several accounts share it, MIN(icono)
            // picks one of their icons, and rows come sorted by name.
            c = query("SELECT categoria, MIN(icono) FROM categorias WHERE signo = ? GROUP BY categoria ORDER BY categoria", sign);
        } else {
            c = query("SELECT categoria, MIN(icono) FROM categorias WHERE signo = ? AND cuenta = ? GROUP BY categoria ORDER BY categoria", sign, account);
        }
        while (c.moveToNext()) {
            String category = c.getString(0);
            // The row whose name equals currentCategory is the checked one.
            list.add(new RowImageText(category, drawableList.getCategoryDrawableByName(c.getString(1)), category.equals(currentCategory)));
        }
        c.close();
        return list;
    }

    /** Drawable of the category's icon, 0 when the category has no row. */
    public int getIcon(String category, String sign) {
        int icon = 0;
        Cursor c = query("SELECT icono FROM categorias WHERE categoria = ? AND signo = ? LIMIT 1", category, sign);
        // LIMIT 1 takes the first matching row; with no row the icon stays 0.
        if (c.moveToFirst()) icon = drawableList.getCategoryDrawableByName(c.getString(0));
        c.close();
        return icon;
    }

    /**
     * Each call opens a new cursor that the caller must close.
     */
    private Cursor query(String sql, String... args) {
        return database.getReadableDatabase().rawQuery(sql, args);
    }
}
