/*
 * Shows the current account's income, expense and balance for today's month and year on every
 * WidgetBalance widget. getValues must run before update, since update only formats the two stored
 * sums and their difference into one RemoteViews pushed to all widget ids.
 */
package mic.app.gastosdiarios.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.widget.RemoteViews;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;

/**
 * Income, expense and balance of the current account in the current month, pushed to the home-screen widgets.
 */
public class WidgetHandler {
    private Context context;
    private Function func;
    private Database database;
    private double income, expense;

    public WidgetHandler(Context context, Activity activity) {
        this.context = context;
        func = new Function(context);
        database = new Database(context);
    }

    /** Sums as the home's balance card does for the month period. */
    public void getValues() {
        income = getTotal("+");
        expense = getTotal("-");
    }

    private double getTotal(String sign) {
        String date = func.getDate();
        // Month and year are passed as unpadded numbers from getMonth and getYear.
        String sql = "SELECT SUM(cantidad) FROM movimientos WHERE " + func.getSqlAccount() + " AND signo = ? AND mes = ? AND year = ?";
        String[] args = {sign, func.getMonth(date), func.getYear(date)};
        // For the all entry, transfer rows are left out: a transfer writes a minus row and a plus
        // row, which would inflate both totals.
        if (func.getCurrentAccount().equals(func.getstr(R.string.all))) {
            sql += " AND categoria <> ?";
            args = new String[]{sign, func.getMonth(date), func.getYear(date), func.getstr(R.string.dialog_transfer)};
        }
        double total = 0;
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, args);
        if (cursor.moveToFirst()) total = cursor.getDouble(0);
        cursor.close();
        return total;
    }

    public void update() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Ids are looked up here, so one call refreshes every placed widget, not only those passed
        // to onUpdate.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetBalance.class));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_balance);
        views.setTextViewText(R.id.textIncome, func.formatDouble(income));
        views.setTextViewText(R.id.textExpense, func.formatDouble(expense));
        views.setTextViewText(R.id.textBalance, func.formatDouble(income - expense));
        manager.updateAppWidget(ids, views);
    }
}
