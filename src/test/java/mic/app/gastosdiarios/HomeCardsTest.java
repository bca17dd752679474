/*
 * Tests the home screen's cards in ActivityMain, fed with records saved through the add screens or
 * written straight through Database.writeMovement. card lays out the whole RecyclerView so every
 * card has a view, then finds a card by its adapter view type. Tests read texts, click links,
 * swipe cards to change the period and open a popup to change the account. Charts are drawn into
 * bitmaps (native graphics mode gives real pixels) where bar and count measure them. Other tests
 * check the first-run tour, the cards' order and visibility set in the configuration dialog and
 * kept after a restart, rebinding that must keep one chart per card, and that binding a day leaves
 * no cursor unclosed.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.Colors;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home cards, computed from the user's own records, arranged and configured by the user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeCardsTest {
    /**
     * Adapter view types of the cards; the default list also shows 99, while 6 and 8 are off until
     * switched on.
     */
    private static final int FLOW = 0, BALANCE = 1, REMAININGS = 2, LAST_TEN = 3, SUMMARY = 4, PIE = 5, BUTTONS_02 = 7;
    /**
     * Builds and parses dates the way the app formats them, so expected texts match the cards.
     */
    private final Function func = new Function(RuntimeEnvironment.getApplication());

    /**
     * Today gets income 1000 and expense 300 and yesterday expense 200; the cards are then read in
     * the Day period.
     */
    @Test
    public void cardsShowTheRecordsAddedOnTheAddScreensAndASwipeMovesTheDay() {
        ActivityMain main = AppStartTest.start();
        String today = func.getDate();
        String yesterday = shift(today, -1);
        addRecord(main, R.id.textAddIncome, FragmentAddIncome.class, "Salary", "1000", null);
        addRecord(main, R.id.textAddExpense, FragmentAddExpense.class, "Food", "300", null);
        addRecord(main, R.id.textAddExpense, FragmentAddExpense.class, "Transport", "200", yesterday);

        // A new start binds the cards with the records just saved.
        main = AppStartTest.start();
        ActivityMain.actionButtonDate.performClick();
        choose(popupList(), "Day");
        View balance = card(main, BALANCE);
        assertEquals(func.getDateToDisplay(today), text(balance, R.id.textSubTitle));
        // Today's balance is 1000 − 300 = 700.
        assertEquals("[1,000.00, 300.00, 700.00]", texts(balance, R.id.textIncome, R.id.textExpense, R.id.textBalance));
        // The expected figures fit 1000 − 300 − 200 = 500, so this card also counts yesterday's
        // 200 expense, shown as -200.00 remaining.
        assertEquals("[1,000.00, -200.00, 300.00, 500.00]", texts(card(main, REMAININGS), R.id.textIncome, R.id.textRemaining, R.id.textExpense, R.id.textBalance));
        // Only Food has an expense today, so the second description is empty.
        assertEquals("[1, Food, 300.00, ]", texts(card(main, SUMMARY), R.id.textColor1, R.id.textDescription1, R.id.textAmount1, R.id.textDescription2));
        assertEquals(View.VISIBLE, card(main, PIE).findViewById(R.id.chartView).getVisibility());
        View list = card(main, LAST_TEN);
        // Salary and Food share today's date, so their order in the first two rows is not fixed
        // and they are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("Salary", "Food")), new HashSet<>(Arrays.asList(text(list, R.id.textCategory1), text(list, R.id.textCategory2))));
        assertEquals("[Transport, 200.00, ]", texts(list, R.id.textCategory3, R.id.textAmount3, R.id.textCategory4));

        // Bars of the last seven days, today on the right: income 1000 and expense 300 today, expense 200 yesterday
        Bitmap flow = draw(last((FrameLayout) card(main, FLOW).findViewById(R.id.frameLayout)), 700, 300);
        // The 700-pixel bitmap gives seven 100-pixel columns, today in column 6; the green bar
        // sits at offset 38 and the red at 62. full is the height of the 1000 income bar, the
        // tallest, and must exceed 200 of the 300 pixels.
        int full = bar(flow, 6 * 100 + 38, true);
        assertTrue(full > 200);
        // Today's expense bar relative to income: 300 / 1000 = 0.3, within 0.02 to allow for
        // rounding of pixels.
        assertEquals(0.3, bar(flow, 6 * 100 + 62, false) / (double) full, 0.02);
        // Yesterday's expense: 200 / 1000 = 0.2 of the tallest bar.
        assertEquals(0.2, bar(flow, 5 * 100 + 62, false) / (double) full, 0.02);
        // Yesterday has no income and the day before no expense, so both columns have no colored
        // pixels.
        assertEquals(0, bar(flow, 5 * 100 + 38, true) + bar(flow, 4 * 100 + 62, false));

        swipe(main, BALANCE, 400); // left to right: one day back
        balance = card(main, BALANCE);
        assertEquals(func.getDateToDisplay(yesterday), text(balance, R.id.textSubTitle));
        // Yesterday shows only the 200 expense: 0 − 200 = -200.
        assertEquals("[0.00, 200.00, -200.00]", texts(balance, R.id.textIncome, R.id.textExpense, R.id.textBalance));
        assertEquals("[1, Transport, 200.00]", texts(card(main, SUMMARY), R.id.textColor1, R.id.textDescription1, R.id.textAmount1));
        for (int type : new int[]{FLOW, SUMMARY}) { // bound again after the swipe: one chart each
            // Exactly one chart child means the rebind replaced the chart instead of adding a
            // second one.
            assertEquals(1, ((FrameLayout) card(main, type).findViewById(R.id.frameLayout)).getChildCount());
        }
    }

    @Test
    public void cardsBoundForADayLeaveNoQueryOpen() {
        ActivityMain main = AppStartTest.start();
        List<String> leaks = Collections.synchronizedList(new ArrayList<String>());
        // Collecting first finalizes objects left by earlier work, so only cursors from this
        // test's binding are reported.
        collectGarbage();
        // The policy reports SQLite objects finalized without being closed; the listener runs on
        // the reporting thread and keeps only messages about cursors.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> {
                    if (v.getMessage().contains("Cursor")) leaks.add(v.getMessage());
                }).build());
        ActivityMain.actionButtonDate.performClick();
        choose(popupList(), "Day");
        swipe(main, BALANCE, 400);
        // Collecting after the swipe finalizes any cursor dropped unclosed while binding the two
        // days.
        collectGarbage();
        // The VM policy is process-wide, so it is set back to LAX before the assertion can fail.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        assertEquals("[]", leaks.toString());
    }

    @Test
    public void dayPeriodSwipedBackOnTheFirstOfJanuaryOfTheEarliestYearStaysThere() {
        ActivityMain main = AppStartTest.start();
        String today = func.getDate();
        // The default Month period is swiped back once per month past January: in month 5 the loop
        // runs four times and reaches January.
        for (int i = Integer.parseInt(func.getMonth(today)); i > 1; i--) {
            swipe(main, BALANCE, 400); // month period: one month back
        }
        ActivityMain.actionButtonDate.performClick();
        choose(popupList(), "Day");
        swipe(main, BALANCE, 400);
        // In Day mode, a swipe back from January of the current year still shows the first of
        // January.
        assertEquals(func.getDateToDisplay("01/01/" + func.getYear(today)), text(card(main, BALANCE), R.id.textSubTitle));
    }

    @Test
    public void monthCardsSplitTheExpensesAndTheirLinksOpenTheReportsOnTheCardsPeriod() {
        String today = func.getDate();
        // "/MM/yyyy" of the current month; prefixing a day gives a full date.
        String month = "/" + func.doubleDigit(Integer.parseInt(func.getMonth(today))) + "/" + func.getYear(today);
        // One day before the first of this month is the last day of last month, where the 50
        // expense goes.
        String lastMonth = shift("01" + month, -1);
        Database database = new Database(RuntimeEnvironment.getApplication());
        // Written before start, so the first bind already includes these movements.
        database.writeMovement(0, "Cash", "Salary", "1000", "+", "", "01" + month, "09:00:00");
        database.writeMovement(0, "Cash", "Food", "300", "-", "", "01" + month, "10:00:00");
        database.writeMovement(0, "Cash", "Transport", "200", "-", "", "02" + month, "10:00:00");
        database.writeMovement(0, "Cash", "Food", "50", "-", "", lastMonth, "10:00:00");
        ActivityMain main = AppStartTest.start();

        // The expected figures fit 1000 − 300 − 200 − 50 = 450: the month's expense is 500 and the
        // 50 from last month appears as -50.00 remaining.
        assertEquals("[1,000.00, -50.00, 500.00, 450.00]", texts(card(main, REMAININGS), R.id.textIncome, R.id.textRemaining, R.id.textExpense, R.id.textBalance));
        View summary = card(main, SUMMARY);
        // This month's expenses by category: Food 300, then Transport 200; no third row.
        assertEquals("[Food, 300.00, Transport, 200.00, ]", texts(summary, R.id.textDescription1, R.id.textAmount1, R.id.textDescription2, R.id.textAmount2, R.id.textDescription3));
        List<Integer> legend = new Colors(main).getListColors(4);
        Bitmap donut = draw(last((FrameLayout) summary.findViewById(R.id.frameLayout)), 300, 300);
        // The first two legend colors must cover pixel areas in the ratio 300 / 200 = 1.5; the
        // tolerance covers antialiased edges that count misses.
        assertEquals(1.5, count(donut, legend.get(0)) / (double) count(donut, legend.get(1)), 0.05);
        // The pie uses the palette from getListColors(1), and its slices must keep the same 1.5
        // ratio.
        List<Integer> slices = new Colors(main).getListColors(1);
        Bitmap pie = draw(card(main, PIE).findViewById(R.id.chartView), 300, 300);
        assertEquals(1.5, count(pie, slices.get(0)) / (double) count(pie, slices.get(1)), 0.1);

        swipe(main, BALANCE, 400); // one month back
        View balance = card(main, BALANCE);
        String period = func.getMonthName(lastMonth) + ", " + func.getYear(lastMonth);
        assertEquals(period, text(balance, R.id.textSubTitle));
        assertEquals("[0.00, 50.00, -50.00]", texts(balance, R.id.textIncome, R.id.textExpense, R.id.textBalance));
        // Tapping the balance card opens the report by date for the card's period, last month,
        // with its -50 balance.
        balance.performClick();
        AppStartTest.idle();
        Fragment report = main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        assertTrue(report instanceof FragmentReportByDate);
        assertEquals(period, text(report.getView(), R.id.textPeriod));
        assertEquals("Balance: -50.00", text(report.getView(), R.id.textTotal));

        ((ListView) main.findViewById(R.id.listSliderMenu)).performItemClick(null, 1, 1);
        AppStartTest.idle();
        card(main, SUMMARY).performClick();
        AppStartTest.idle();
        report = main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        assertTrue(report instanceof FragmentReportByCategory);
        assertEquals(func.getMonthName(today) + ", " + func.getYear(today), text(report.getView(), R.id.textPeriod));
        // The summary card's report is for the current month: 1000 − 300 − 200 = 500.
        assertEquals("Balance: 500.00", text(report.getView(), R.id.textTotal));
    }

    @Test
    public void dayPeriodSwipedBackPastTheFirstShowsTheLastDayOfThePreviousMonth() {
        String today = func.getDate();
        // Moving today back by its day of month gives the last day of the previous month; on the
        // 3rd it moves three days.
        String lastDay = shift(today, -Integer.parseInt(func.getDay(today)));
        new Database(RuntimeEnvironment.getApplication()).writeMovement(0, "Cash", "Food", "80", "-", "", lastDay, "10:00:00");
        ActivityMain main = AppStartTest.start();
        ActivityMain.actionButtonDate.performClick();
        choose(popupList(), "Day");
        // One swipe per day of the month: on the 3rd the swipes go to the 2nd, the 1st, then the
        // last day of last month.
        for (int i = Integer.parseInt(func.getDay(today)); i > 0; i--) {
            swipe(main, BALANCE, 400);
        }
        View balance = card(main, BALANCE);
        assertEquals(func.getDateToDisplay(lastDay), text(balance, R.id.textSubTitle));
        assertEquals("80.00", text(balance, R.id.textExpense));
    }

    @Test
    public void firstRunTourShowsOnceAndCardOrderAndHiddenCardsStayAfterReopening() {
        ActivityMain main = AppStartTest.start();
        // On the first run the tour view is attached to the window's decor view.
        TapTargetView tour = tour(main);
        assertNotNull(tour);
        long t = SystemClock.uptimeMillis();
        // A touch released near the corner closes the tour.
        tour.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(tour(main));

        // Drag the flow card below the balance card, and hide the last-ten card in the configuration
        RecyclerView cards = main.findViewById(R.id.recyclerView);
        // Called only to lay out the cards, so view holders exist for the drag.
        card(main, FLOW);
        // The ItemTouchHelper is the RecyclerView's first item decoration; its private mCallback
        // field is read by reflection so a drag from position 0 to 1 is made by calling onMove
        // directly.
        ItemTouchHelper.Callback callback = org.robolectric.util.ReflectionHelpers.getField(cards.getItemDecorationAt(0), "mCallback");
        callback.onMove(cards, cards.findViewHolderForAdapterPosition(0), cards.findViewHolderForAdapterPosition(1));
        ActivityMain.actionButtonConfig.performClick();
        Dialog config = ShadowDialog.getLatestDialog();
        RecyclerView configList = config.findViewById(R.id.recyclerView);
        // The configuration list is laid out so every card row, including LAST_TEN, has a view
        // holder.
        layout(configList);
        List<String> titles = new ArrayList<>();
        for (int card : new int[]{BALANCE, SUMMARY, PIE}) {
            titles.add(((CompoundButton) configList.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.switchTitle)).getText().toString());
        }
        // In the default Month period the configuration titles name monthly cards.
        assertEquals("[Monthly balance, Monthly summary by category, Monthly pie chart]", titles.toString());
        ((CompoundButton) configList.findViewHolderForAdapterPosition(LAST_TEN).itemView.findViewById(R.id.switchTitle)).setChecked(false);
        config.findViewById(R.id.buttonClose).performClick();
        // After the drag FLOW follows BALANCE, and LAST_TEN (3) is no longer listed.
        assertEquals("[1, 0, 2, 4, 5, 7, 99]", shown(main));

        main = AppStartTest.start();
        // The tour does not come back, and the new order and hidden card survive the restart.
        assertNull(tour(main));
        assertEquals("[1, 0, 2, 4, 5, 7, 99]", shown(main));

        ActivityMain.actionButtonConfig.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonReset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Reset with OK brings back the default order and the hidden card.
        assertEquals("[0, 1, 2, 3, 4, 5, 7, 99]", shown(main));
    }

    @Test
    public void configurationCardsBoundAgainKeepTheSwitchedChoiceAndOneChartEach() {
        ActivityMain main = AppStartTest.start();
        ActivityMain.actionButtonConfig.performClick();
        Dialog config = ShadowDialog.getLatestDialog();
        RecyclerView configList = config.findViewById(R.id.recyclerView);
        layout(configList);
        CompoundButton lastTen = configList.findViewHolderForAdapterPosition(LAST_TEN).itemView.findViewById(R.id.switchTitle);
        lastTen.setChecked(false);
        // Binding these rows again, as after scrolling off and back, must keep the switched-off
        // state and must not add a second chart.
        for (int card : new int[]{LAST_TEN, FLOW, SUMMARY}) { // scrolled off and back
            configList.getAdapter().bindViewHolder(configList.findViewHolderForAdapterPosition(card), card);
        }
        assertTrue(!lastTen.isChecked());
        for (int card : new int[]{FLOW, SUMMARY}) {
            assertEquals(1, ((FrameLayout) configList.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.frameLayout)).getChildCount());
        }
        config.findViewById(R.id.buttonClose).performClick();
        // The default order with only LAST_TEN (3) left out.
        assertEquals("[0, 1, 2, 4, 5, 7, 99]", shown(main));
    }

    @Test
    public void everyButtonsCardShownInTheConfigurationOpensTheAddScreenOnThePageItNames() {
        ActivityMain main = AppStartTest.start();
        ActivityMain.actionButtonConfig.performClick();
        Dialog config = ShadowDialog.getLatestDialog();
        RecyclerView configList = config.findViewById(R.id.recyclerView);
        layout(configList);
        // Types 6 and 8 are off by default; switching them on makes every buttons card appear on
        // the home screen.
        for (int hidden : new int[]{6, 8}) {
            ((CompoundButton) configList.findViewHolderForAdapterPosition(hidden).itemView.findViewById(R.id.switchTitle)).setChecked(true);
        }
        config.findViewById(R.id.buttonClose).performClick();
        // Each entry gives a card type, a button inside it and the title the add screen must show.
        int[][] buttons = {{6, R.id.buttonAddIncome, R.string.title_activity_add_income}, {6, R.id.buttonAddExpense, R.string.title_activity_add_expense},
                {7, R.id.textTransfer, R.string.title_activity_transfer}, {8, R.id.imageAddIncome, R.string.title_activity_add_income},
                {8, R.id.imageAddExpense, R.string.title_activity_add_expense}, {8, R.id.imageTransfer, R.string.title_activity_transfer}};
        for (int[] button : buttons) {
            card(main, button[0]).findViewById(button[1]).performClick();
            // The intent the button started is used to build the add screen, whose title shows the
            // page it opened on.
            ActivityAddRecords add = Robolectric.buildActivity(ActivityAddRecords.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals(main.getString(button[2]), text(add.getWindow().getDecorView(), R.id.textTitle));
            // Each add screen is finished before the next button is tried.
            add.finish();
        }
    }

    @Test
    public void accountChoiceSwitchesTheAccountTheCardsSum() {
        Database database = new Database(RuntimeEnvironment.getApplication());
        ContentValues bank = new ContentValues();
        bank.put("cuenta", "Bank");
        // A second account inserted straight into cuentas, so movements can be written to Bank.
        database.getWritableDatabase().insert("cuentas", null, bank);
        String today = func.getDate();
        database.writeMovement(0, "Cash", "Salary", "1000", "+", "", today, "09:00:00");
        database.writeMovement(0, "Bank", "Food", "400", "-", "", today, "10:00:00");
        // The transfer is a pair: 100 out of Cash and 100 into Bank at the same moment.
        database.writeMovement(0, "Cash", "Transfer", "100", "-", "", today, "11:00:00");
        database.writeMovement(0, "Bank", "Transfer", "100", "+", "", today, "11:00:00");
        ActivityMain main = AppStartTest.start();
        // The first figures are Cash's alone: income 1000, expense 100 from the transfer out,
        // balance 900.
        assertEquals("[1,000.00, 100.00, 900.00]", texts(card(main, BALANCE), R.id.textIncome, R.id.textExpense, R.id.textBalance));

        main.findViewById(R.id.cardCurrentAccount).performClick();
        choose(popupList(), "Bank");
        assertEquals("Bank", text(main.findViewById(R.id.cardCurrentAccount), R.id.textCurrentAccount));
        // Bank alone: the 100 transfer in against the 400 expense, giving -300.
        assertEquals("[100.00, 400.00, -300.00]", texts(card(main, BALANCE), R.id.textIncome, R.id.textExpense, R.id.textBalance));

        main.findViewById(R.id.cardCurrentAccount).performClick();
        choose(popupList(), "All"); // transfers between accounts are left out
        // With All, income 1000 and expense 400 give 600.
        assertEquals("[1,000.00, 400.00, 600.00]", texts(card(main, BALANCE), R.id.textIncome, R.id.textExpense, R.id.textBalance));
    }

    /** Opens the add screen from the home's buttons card, fills it as a user does and saves. */
    private void addRecord(ActivityMain main, int button, Class<? extends Fragment> page, String category, String amount, String date) {
        // Needs the buttons card; the button id chooses the page of the add screen that opens.
        card(main, BUTTONS_02).findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityAddRecords add = Robolectric.buildActivity(ActivityAddRecords.class, intent).setup().get();
        View form = null;
        // Keeps the view of the fragment of the requested class; if several match, the last one
        // found is used.
        for (Fragment fragment : add.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) form = fragment.getView();
        }
        ((EditText) form.findViewById(R.id.editAmount)).setText(amount);
        form.findViewById(R.id.spinnerCategory).performClick();
        // The category chooser is a dialog whose list rows are RowImageText, matched by text
        // through choose.
        ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        choose(categories, category);
        if (date != null) {
            form.findViewById(R.id.textDate).performClick();
            Dialog calendar = ShadowDialog.getLatestDialog();
            // The date is day/month/year; DatePicker months count from 0, hence the -1.
            String[] d = date.split("/");
            ((DatePicker) calendar.findViewById(R.id.datePicker)).updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
            calendar.findViewById(R.id.buttonOk).performClick();
        }
        ActivityAddRecords.actionButtonSave.performClick();
        // Idling for two seconds lets tasks posted with a delay after saving run before the screen
        // is finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        add.finish();
    }

    /**
     * Parses day/month/year, sets that day (the time stays the current one) and adds days, rolling
     * across months and years: the first of a month with -1 gives the last day of the month
     * before.
     */
    private static String shift(String date, int days) {
        String[] d = date.split("/");
        Calendar c = Calendar.getInstance();
        c.set(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
        c.add(Calendar.DAY_OF_MONTH, days);
        return String.format("%02d/%02d/%d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    private static ListView popupList() {
        // The content of the newest popup window, such as the period menu under the date button or
        // the account menu.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the row of a list of RowImageText with that text. */
    private static void choose(ListView list, String text) {
        // Clicks every row whose text matches; with no match nothing is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (((RowImageText) list.getItemAtPosition(i)).getText().equals(text)) list.performItemClick(null, i, i);
        }
    }

    /**
     * A fixed 480-pixel width and a 20000-pixel height, tall enough for every card to get a
     * laid-out view holder.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
    }

    /** The home's card of that id, laid out with every other card. */
    private static View card(Activity main, int idCard) {
        // Laid out first so the holders exist; returns null when no card of that type is shown.
        RecyclerView cards = main.findViewById(R.id.recyclerView);
        layout(cards);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            if (cards.getAdapter().getItemViewType(i) == idCard) return cards.findViewHolderForAdapterPosition(i).itemView;
        }
        return null;
    }

    /**
     * The view types of all the cards, in their order on the screen.
     */
    private static String shown(Activity main) {
        RecyclerView cards = main.findViewById(R.id.recyclerView);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            ids.add(cards.getAdapter().getItemViewType(i));
        }
        return ids.toString();
    }

    /** A finger drawn sideways across the card. */
    private static void swipe(Activity main, int idCard, float dx) {
        RecyclerView cards = main.findViewById(R.id.recyclerView);
        View card = card(main, idCard);
        // The finger starts 40 pixels in, at the card's vertical middle in the RecyclerView's
        // coordinates; a positive dx moves left to right.
        float x = 40, y = card.getTop() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart cover dx evenly, and the release comes at 110 ms.
        for (int i = 1; i <= 10; i++) {
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Idling for one second lets the animations and posted rebinding that follow the swipe
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Finalizes what is no longer reachable, so a query left open is reported. */
    private static void collectGarbage() {
        // Repeated three times because System.gc is only a request, so objects kept alive by
        // finalizers get a later round.
        for (int i = 0; i < 3; i++) {
            System.gc();
            System.runFinalization();
        }
    }

    /**
     * Searches only the decor view's direct children; returns null when the tour is not attached.
     */
    private static TapTargetView tour(Activity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The texts of those views in argument order, as a list string such as "[1,000.00, 300.00]".
     */
    private static String texts(View parent, int... ids) {
        List<String> list = new ArrayList<>();
        for (int id : ids) {
            list.add(text(parent, id));
        }
        return list.toString();
    }

    private static View last(ViewGroup group) {
        // The newest child of a chart frame, which holds the chart most recently drawn.
        return group.getChildAt(group.getChildCount() - 1);
    }

    /**
     * Measures and lays out the view at exactly that size, then draws it into an ARGB_8888 bitmap
     * so pixels can be read.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Height of the green (income) or red (expense) bar in the column x. */
    private static int bar(Bitmap bitmap, int x, boolean green) {
        // Counts the pixels in column x whose green (or, for expense, red) exceeds both other
        // channels by more than 60; over a bar this count is its height in pixels.
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int p = bitmap.getPixel(x, y), r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            if (green ? g > r + 60 && g > b + 60 : r > g + 60 && r > b + 60) n++;
        }
        return n;
    }

    private static int count(Bitmap bitmap, int color) {
        // Counts only exact color matches, so antialiased edges are left out; hence the tolerances
        // in the ratio checks.
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }
}
