/*
 * Robolectric tests of the report screens opened from the drawer and from home cards. seed writes
 * records dated relative to the current month, so the expected sums do not depend on the run date.
 * Rows are read by rendering each adapter view and joining its visible, non-empty texts with "|".
 * Tests move through periods and accounts with the toolbar account popup, the left button and the
 * period spinner dialog, then compare the rows and the balance text.
 */
package mic.app.gastosdiarios;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowCategory;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reports by date and by category, opened from the drawer and from a home card, on records of two months. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /** dd/MM/yyyy of a day in the month monthsBack months before this one. */
    static String day(int monthsBack, int day) {
        // Only the month and year of c are used; the day in the output comes from the argument.
        // Example: with monthsBack 1 in January 2024, c becomes December 2023, so day(1, 3) gives
        // "03/12/2023". The +1 converts Calendar's zero-based month, and Locale.US keeps ASCII
        // digits.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        return String.format(Locale.US, "%02d/%02d/%d", day, c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    /** Last month: day 3 salary 1000 and food 30, day 10 transport 12.50 and food 7.50; this month day 5 home 200,
     *  food 20 and salary 500; a second account "Bank" with food 99 on last month's day 3. */
    static void seed() {
        Context context = RuntimeEnvironment.getApplication();
        Database database = new Database(context);
        ContentValues bank = new ContentValues();
        bank.put("cuenta", "Bank");
        // The second account is inserted straight into the accounts table so the account popup can
        // offer "Bank".
        database.getWritableDatabase().insert("cuentas", null, bank);
        // Cash last month: income 1000 and expenses 30+12.5+7.5 = 50, net 950. Cash this month:
        // income 500 and expenses 200+20 = 220, net 280.
        database.writeMovement(0, "Cash", "Salary", "1000", "+", "Pay", day(1, 3), "09:00:00");
        database.writeMovement(0, "Cash", "Food", "30", "-", "Market", day(1, 3), "12:00:00");
        database.writeMovement(0, "Cash", "Transport", "12.5", "-", "", day(1, 10), "08:00:00");
        database.writeMovement(0, "Cash", "Food", "7.5", "-", "", day(1, 10), "13:00:00");
        database.writeMovement(0, "Cash", "Home", "200", "-", "Rent", day(0, 5), "10:00:00");
        database.writeMovement(0, "Cash", "Food", "20", "-", "", day(0, 5), "20:00:00");
        database.writeMovement(0, "Cash", "Salary", "500", "+", "", day(0, 5), "08:00:00");
        // The only Bank record, so the Bank view shows just -99.
        database.writeMovement(0, "Bank", "Food", "99", "-", "", day(1, 3), "11:00:00");
    }

    /** The texts of each row of a list, as its adapter draws them, joined by "|" (hidden views left out). */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder text = new StringBuilder();
            // Each row is drawn with a null convertView so it shows only its own data.
            texts(list.getAdapter().getView(i, null, list), text);
            rows.add(text.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so a movement without a detail gives "Food|20.00" with no
        // trailing "|".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Picks the account in the popup of the toolbar's account button. */
    static void chooseAccount(String account) {
        ActivityMain.actionButtonAccount.performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Matches the popup row whose whole visible text equals the account name.
        int i = rows(list).indexOf(account);
        list.performItemClick(null, i, i);
    }

    static void open(ActivityMain main, int position) {
        ((ListView) main.findViewById(R.id.listSliderMenu)).performItemClick(null, position, position);
        AppStartTest.idle();
    }

    static String text(ActivityMain main, int id) {
        // Searching inside frameContainer resolves the id in the shown report rather than in the
        // toolbar or drawer.
        return ((TextView) main.findViewById(R.id.frameContainer).findViewById(id)).getText().toString();
    }

    /** Clicks the first home card of that type, as RecyclerView binds it. */
    static void clickCard(ActivityMain main, int type) {
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.recyclerView);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            // Only the first position with that view type is used. Its holder is created and bound
            // as RecyclerView would, then clicked.
            if (cards.getAdapter().getItemViewType(i) == type) {
                RecyclerView.ViewHolder holder = cards.getAdapter().createViewHolder(cards, type);
                cards.getAdapter().bindViewHolder(holder, i);
                holder.itemView.performClick();
                AppStartTest.idle();
                return;
            }
        }
        throw new AssertionError("no card " + type);
    }

    @Test
    public void reportByDateShowsEachDayOfTheMonthAndADaysMovements() {
        ActivityMain main = AppStartTest.start();
        seed();
        Function func = new Function(main);
        open(main, 7);
        ListView list = (ListView) main.findViewById(R.id.listReport);
        // This month's only day with records is day 5: income 500, expenses 220, net 280.
        assertEquals("[" + func.getCompleteDate(day(0, 5)) + "|Income|500.00|Expense|220.00|280.00]", rows(list).toString());

        main.findViewById(R.id.frameContainer).findViewById(R.id.buttonLeft).performClick();
        // The left button moves to the previous month, shown as "month name, year".
        assertEquals(func.getMonthName(day(1, 1)) + ", " + func.getYear(day(1, 1)), text(main, R.id.textPeriod));
        // Bank's 99 on day 3 is absent, so only the current account counts. Day 3: 1000 - 30 =
        // 970; day 10: 0 - 20 = -20; the balance is 970 - 20 = 950.
        assertEquals("[" + func.getCompleteDate(day(1, 3)) + "|Income|1,000.00|Expense|30.00|970.00, "
                + func.getCompleteDate(day(1, 10)) + "|Income|0.00|Expense|20.00|-20.00]", rows(list).toString());
        assertEquals("Balance: 950.00", text(main, R.id.textTotal));

        list.performItemClick(null, 0, 0);
        // Tapping a day switches the period to that date and lists its movements as
        // category|amount|detail.
        assertEquals(func.getCompleteDate(day(1, 3)), text(main, R.id.textPeriod));
        assertEquals("[Salary|1,000.00|Pay, Food|30.00|Market]", rows(list).toString());

        chooseAccount("Bank");
        assertEquals("[Food|99.00]", rows(list).toString());
        assertEquals("Balance: -99.00", text(main, R.id.textTotal));
    }

    @Test
    public void reportByCategoryShowsEachCategorysTotalAndShareForTheMonth() {
        ActivityMain main = AppStartTest.start();
        seed();
        open(main, 8);
        ListView list = (ListView) main.findViewById(R.id.listReport);
        // Each expense is measured against the month's expense total of 220, and the salary
        // against the income total of 500.
        assertEquals("[Home 200.0/220.0, Food 20.0/220.0, Salary 500.0/500.0]", shares(list));
        assertEquals("[Home|200.00, Food|20.00, Salary|500.00]", rows(list).toString());

        main.findViewById(R.id.frameContainer).findViewById(R.id.buttonLeft).performClick();
        // Last month's Food is 30 + 7.5 = 37.5, out of expenses of 50.
        assertEquals("[Food 37.5/50.0, Transport 12.5/50.0, Salary 1000.0/1000.0]", shares(list));
        assertEquals("Balance: 950.00", text(main, R.id.textTotal));

        chooseAccount("Bank");
        assertEquals("[Food 99.0/99.0]", shares(list));
    }

    /** Each row's category, amount and the total its bar is measured against (the share is amount / total). */
    private static String shares(ListView list) {
        List<String> shares = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RowCategory row = (RowCategory) list.getAdapter().getItem(i);
            // Amount and total print as doubles such as "200.0", unlike the formatted texts on
            // screen.
            shares.add(row.getConcept() + " " + row.getAmount() + "/" + row.getTotal());
        }
        return shares.toString();
    }

    @Test
    public void rowViewsReusedForAnotherRowShowOnlyThatRow() {
        ActivityMain main = AppStartTest.start();
        seed();
        open(main, 7);
        ListView list = (ListView) main.findViewById(R.id.listReport);
        list.performItemClick(null, 0, 0); // this month's day 5: the rent has a detail, the others none
        List<String> shown = rows(list);
        // Of the day's rows, only the rent has a detail. other is whichever of positions 0 and 1
        // is not the rent.
        int rent = shown.indexOf("Home|200.00|Rent"), other = rent == 0 ? 1 : 0;
        StringBuilder text = new StringBuilder();
        // The rent's view is reused for the other row, so a leftover "Rent" or any other stale
        // text would break the equality.
        texts(list.getAdapter().getView(other, list.getAdapter().getView(rent, null, list), list), text);
        assertEquals(shown.get(other), text.toString());

        open(main, 8);
        list = (ListView) main.findViewById(R.id.listReport);
        // Row 0's view is reused for row 1, and frameLayout must still hold exactly one child
        // afterwards.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.frameLayout)).getChildCount());
    }

    @Test
    public void homeCardsOpenTheReportsOnTheCardsPeriod() {
        ActivityMain main = AppStartTest.start();
        seed();
        ActivityMain.actionButtonDate.performClick();
        ListView periods = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing this period entry makes the cards cover the year, which the asserts below
        // check.
        periods.performItemClick(null, 4, 4);
        String year = new Function(main).getYear(day(0, 1));

        clickCard(main, 1);
        assertEquals("Reports by date", ((TextView) ActivityMain.toolbar.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Year", text(main, R.id.spinnerPeriod));
        assertEquals(year, text(main, R.id.textPeriod));
        List<String> months = rows((ListView) main.findViewById(R.id.listReport));
        // The last month row must be the current month, with the same 500/220/280 as its day 5.
        assertEquals(new Function(main).getMonthName(day(0, 1)) + "|Income|500.00|Expense|220.00|280.00", months.get(months.size() - 1));

        open(main, 1);
        // A second card type opens the reports on the same year period.
        clickCard(main, 4);
        assertEquals("Year", text(main, R.id.spinnerPeriod));
        assertEquals(year, text(main, R.id.textPeriod));
    }

    @Test
    public void allAccountsLeaveTransfersOutAndAYearOpensItsMonths() {
        ActivityMain main = AppStartTest.start();
        seed();
        Database database = new Database(main);
        // A 300 transfer from Cash to Bank on this month's day 6. Under "All" it must add to
        // neither income nor expenses.
        database.writeMovement(0, "Cash", "Transfer", "300", "-", "", day(0, 6), "10:00:00");
        database.writeMovement(0, "Bank", "Transfer", "300", "+", "", day(0, 6), "10:00:00");
        open(main, 7);
        chooseAccount("All");
        main.findViewById(R.id.frameContainer).findViewById(R.id.spinnerPeriod).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals("[Day, Week, Biweek, Month, Year]", rows(choices).toString());
        // Position 4 is "Year" in the choices asserted just above.
        choices.performItemClick(null, 4, 4);
        ListView list = (ListView) main.findViewById(R.id.listReport);
        String month = new Function(main).getMonthName(day(0, 1));
        List<String> shown = rows(list);
        // The current month still shows 500/220/280, so the transfer pair is left out.
        assertEquals(month + "|Income|500.00|Expense|220.00|280.00", shown.get(shown.size() - 1));

        list.performItemClick(null, shown.size() - 1, shown.size() - 1);
        assertEquals("Month", text(main, R.id.spinnerPeriod));
        // Tapping a month row switches the period to "Month". Only day 5 is listed, because day 6
        // holds nothing but the transfer.
        assertEquals("[" + new Function(main).getCompleteDate(day(0, 5)) + "|Income|500.00|Expense|220.00|280.00]", rows(list).toString());
    }
}
