/*
 * Background task that fills the cash account with sample data for testing. It first loads the
 * account's expense and income categories in _id order, then walks back three days per step for 48
 * steps, writing one movement per step through Database.writeMovement with a time and amount
 * derived from the step number, so the same set comes out on every run.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;

/**
 * Test mode: writes a fixed set of sample movements, one every three days back from today, into the cash account.
 */
public class TestData extends AsyncTask<Void, Void, Void> {
    private Context context;

    public TestData(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Database database = new Database(context);
        String account = context.getString(R.string.cash);
        List<String> expenses = getCategories(database, account, "-");
        List<String> incomes = getCategories(database, account, "+");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // 48 steps three days apart span 141 days back from today.
        for (int i = 0; i < 48; i++) {
            String date = format.format(calendar.getTime());
            // Hours cycle 8 to 19 and minutes step by 7: step 9 gives 17:03:00.
            String time = String.format(Locale.US, "%02d:%02d:00", 8 + i % 12, (i * 7) % 60);
            // Steps 0, 8, ..., 40 write a 1500.00 income, six in all, cycling the income
            // categories; with no income categories those steps fall through to the expense
            // branch.
            if (i % 8 == 0 && !incomes.isEmpty()) {
                database.writeMovement(0, account, incomes.get(i / 8 % incomes.size()), "1500.00", "+", "Sample income", date, time);
            } else if (!expenses.isEmpty()) {
                // Step 3 gives 5 + 111 + 0.75 = 116.75; amounts stay between 5.00 and 124.75.
                String amount = String.format(Locale.US, "%.2f", 5 + (i * 37) % 120 + (i % 4) * 0.25);
                database.writeMovement(0, account, expenses.get(i % expenses.size()), amount, "-", "Sample expense " + (i + 1), date, time);
            }
            // Moving back after writing makes step 0 land on today.
            calendar.add(Calendar.DATE, -3);
        }
        return null;
    }

    private List<String> getCategories(Database database, String account, String sign) {
        List<String> list = new ArrayList<>();
        // The account name goes through sqlEscapeString; ordering by _id keeps the category picks
        // identical between runs.
        Cursor c = database.getCursor("SELECT categoria FROM categorias WHERE cuenta = " + DatabaseUtils.sqlEscapeString(account)
                + " AND signo = '" + sign + "' ORDER BY _id");
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }
}
