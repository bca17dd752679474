/*
 * Builds the home screen's list of dashboard cards and keeps them tied to one shared reporting
 * period. update() reads the cardviews table in index order and keeps the visible rows. Each row's
 * id_card then picks both the holder layout and the bind method. The bind methods query the
 * movimientos table for the period held in the date fields, which updateDates() reloads from
 * SharedPreferences on each update(). Swiping steps that period within the years that have records
 * and rebuilds the list, dragging stores the new card order, and tapping a card opens a list or
 * report fragment.
 */
package mic.app.gastosdiarios.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchHelperAdapter;
import mic.app.gastosdiarios.adapters.recyclerview.OnStartDragListener;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.graphics.ChartView;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.holders.HolderBalance;
import mic.app.gastosdiarios.holders.HolderBalanceRemainings;
import mic.app.gastosdiarios.holders.HolderButtonsAdd01;
import mic.app.gastosdiarios.holders.HolderButtonsAdd02;
import mic.app.gastosdiarios.holders.HolderButtonsAdd03;
import mic.app.gastosdiarios.holders.HolderChartPie;
import mic.app.gastosdiarios.holders.HolderEmpty;
import mic.app.gastosdiarios.holders.HolderFlowRecentDays;
import mic.app.gastosdiarios.holders.HolderLastTenRecords;
import mic.app.gastosdiarios.holders.HolderManager;
import mic.app.gastosdiarios.holders.HolderSummaryByCategory;
import mic.app.gastosdiarios.rows.RowCardview;
import mic.app.gastosdiarios.rows.RowCategory;
import mic.app.gastosdiarios.rows.RowFlow;
import mic.app.gastosdiarios.utils.CategoryDrawableList;
import mic.app.gastosdiarios.utils.Colors;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Serves both as the RecyclerView adapter and as the ItemTouchHelperAdapter that receives swipe
 * and move callbacks. Its period fields (period, date, week, biweek, month, year) are shared by
 * every bind method, so a change made by onItemSwiped reaches all cards once update() rebinds
 * them.
 */
public class AdapterCardviews extends RecyclerView.Adapter<HolderManager> implements ItemTouchHelperAdapter {

    // Constants used to differentiate between card types
    private static final int
            CARD_FLOW_RECENT_DAYS = 0,
            CARD_BALANCE = 1,
            CARD_BALANCE_REMAININGS = 2,
            CARD_LAST_TEN_RECORDS = 3,
            CARD_SUMMARY_BY_CATEGORY = 4,
            CARD_CHART_PIE = 5;

    /**
     * These ids, like those above, are compared with the id_card column because getItemViewType
     * returns that column unchanged. CARD_EMPTY (99) is the id update() gives to the row it
     * appends after the table rows, and it is also used as that row's index.
     */
    private static final int
            CARD_BUTTONS_ADD_01 = 6,
            CARD_BUTTONS_ADD_02 = 7,
            CARD_BUTTONS_ADD_03 = 8,
            CARD_EMPTY = 99;

    /**
     * Taken from ItemTouchHelper.START and END, so they are relative to layout direction.
     * onItemSwiped treats LEFT_TO_RIGHT as a step back in time and RIGHT_TO_LEFT as a step
     * forward.
     */
    private static final int
            SWIPE_RIGHT_TO_LEFT = ItemTouchHelper.START,
            SWIPE_LEFT_TO_RIGHT = ItemTouchHelper.END;

    /**
     * Codes of the period read from the "home_views_period" preference; updateDates() falls back
     * to FILTER_BY_MONTH when none is stored. getSql(), getRemaining(), getCardName(),
     * getSubTitlePeriod() and changeFragment() each switch on these codes.
     */
    private static final int
            FILTER_BY_DAY = 0,
            FILTER_BY_WEEK = 1,
            FILTER_BY_BIWEEK = 2,
            FILTER_BY_MONTH = 3,
            FILTER_BY_YEAR = 4;

    // Fragments
    private static final int
            FRAGMENT_MOVEMENT_LIST = 2,
            FRAGMENT_REPORTS_BY_DATE = 7,
            FRAGMENT_REPORTS_BY_CATEGORY = 8;

    /**
     * Created once in the constructor; every card query and the index writes in
     * updateCardviewIndex() go through it.
     */
    private Database database;
    /**
     * Helper whose calls supply today's date, date-part extraction, two-digit padding, amount
     * formatting, string lookup and the account clause placed in every movimientos query.
     */
    private Function func;

    /**
     * Set once from func.isTablet(). When true, amount texts get the small_* drawables, where
     * phones get the xsmall_* ones or none.
     */
    private boolean isTablet = false;
    /**
     * Written by getListFlow() and read right after it in updateFlowRecentDays(), so it describes
     * only the most recent seven-day query.
     */
    private boolean isCardFlowEmpty = false;
    /**
     * Rebuilt on every update(); it maps a category and sign to the icon shown in the last-records
     * card.
     */
    private CategoryDrawableList listDrawables;
    /**
     * Refilled by each createListRowCategory() call. The pie and summary cards each make that call
     * and read the list straight away, so neither depends on what the other left there.
     */
    private ArrayList<RowCategory> listRowCategory;
    /**
     * Light grey with alpha 150 of 255, painted behind the message text views so the card content
     * still shows through.
     */
    private int transparentBackground = Color.argb(150, 240, 240, 240);

    /**
     * The selected period. Which of week, biweek or month is used depends on period. minYear and
     * maxYear bound swiping and come from the years found in the database.
     */
    private int year, maxYear, minYear, period, month, week, biweek;
    /**
     * date is a dd/MM/yyyy string of the form onItemSwiped builds. currentAccount is compared with
     * the "all" label to decide whether transfer rows are left out of sums.
     */
    private String currentAccount, date;
    /**
     * Used by changeFragment() to replace the content of R.id.frameContainer.
     */
    private FragmentManager fragmentManager;
    private final OnStartDragListener mDragStartListener;
    /**
     * Shared by every YoYo Swing animation on cards and empty layouts.
     */
    private static final int ANIMATION_DELAY = 500; // 0.5 seconds
    private Context context;
    private Activity activity;
    /**
     * Holds the home period keys (home_views_*) and also the keys written for other screens
     * (pager_index, list_*, report_*).
     */
    private SharedPreferences preferences;
    // Visible cards shown by the adapter
    private ArrayList<RowCardview> mItems;


    /**
     * The order matters here. resetDates() writes today's date parts to preferences before
     * update() reads them back through updateDates(), so each new adapter starts on the current
     * date while the stored period type is kept.
     */
    public AdapterCardviews(Activity activity, Context context, FragmentManager fragmentManager, OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
        this.activity = activity;
        this.context = context;
        this.fragmentManager = fragmentManager;
        func = new Function(context);
        database = new Database(context);
        preferences = func.getSharedPreferences();
        isTablet = func.isTablet();

        resetDates();
        update();
    }

    // Method that handles creating a view for each record
    // based on the viewType of the cardviews
    @Override
    public HolderManager onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // An id_card that matches none of the cases leaves vh null, and that null is what gets
        // returned.
        HolderManager vh = null;
        // Each case pairs one layout with one holder class. The bind method chosen in
        // onBindViewHolder casts to that same class, so the two switches must stay in step.
        switch (viewType) {
            case CARD_FLOW_RECENT_DAYS:
                v = getView(parent, R.layout.card_flow_recent_days);
                vh = new HolderFlowRecentDays(v);
                break;
            case CARD_BALANCE:
                v = getView(parent, R.layout.card_balance);
                vh = new HolderBalance(v);
                break;
            case CARD_BALANCE_REMAININGS:
                v = getView(parent, R.layout.card_balance_remainings);
                vh = new HolderBalanceRemainings(v);
                break;
            case CARD_LAST_TEN_RECORDS:
                v = getView(parent, R.layout.card_list);
                vh = new HolderLastTenRecords(v);
                break;
            case CARD_SUMMARY_BY_CATEGORY:
                v = getView(parent, R.layout.card_summary_by_category);
                vh = new HolderSummaryByCategory(v);
                break;
            case CARD_CHART_PIE:
                v = getView(parent, R.layout.card_chart);
                vh = new HolderChartPie(v);
                break;
            case CARD_BUTTONS_ADD_01:
                v = getView(parent, R.layout.card_buttons_add_01);
                vh = new HolderButtonsAdd01(v);
                break;
            case CARD_BUTTONS_ADD_02:
                v = getView(parent, R.layout.card_buttons_add_02);
                vh = new HolderButtonsAdd02(v);
                break;
            case CARD_BUTTONS_ADD_03:
                v = getView(parent, R.layout.card_buttons_add_03);
                vh = new HolderButtonsAdd03(v);
                break;
            case CARD_EMPTY:
                v = getView(parent, R.layout.card_empty);
                vh = new HolderEmpty(v);
                break;

        }
        return vh;
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view to the parent itself. The
     * parent is still passed so the root's layout params are resolved against it.
     */
    private View getView(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /**
     * Rebinding a card re-runs its database queries, because every update*() method reads
     * movimientos afresh instead of caching results. The button and empty cards take no position
     * because their bind methods have no visibility check.
     */
    @Override
    public void onBindViewHolder(HolderManager holder, int position) {
        switch (getItemViewType(position)) {

            case CARD_FLOW_RECENT_DAYS:
                updateFlowRecentDays(holder, position);
                break;
            case CARD_BALANCE:
                updateBalance(holder, position);
                break;
            case CARD_BALANCE_REMAININGS:
                updateBalanceRemainings(holder, position);
                break;
            case CARD_LAST_TEN_RECORDS:
                updateLastTenRecords(holder, position);
                break;
            case CARD_SUMMARY_BY_CATEGORY:
                updateSummaryByCategory(holder, position);
                break;
            case CARD_CHART_PIE:
                updateChartPie(holder, position);
                break;
            case CARD_BUTTONS_ADD_01:
                updateButtonsAdd01(holder);
                break;
            case CARD_BUTTONS_ADD_02:
                updateButtonsAdd02(holder);
                break;
            case CARD_BUTTONS_ADD_03:
                updateButtonsAdd03(holder);
                break;
            case CARD_EMPTY:
                updateEmpty(holder);
                break;
        }

    }

    /**
     * Returns every row of the cardviews table in index order, hidden ones included. update()
     * differs: it keeps only visible rows and adds the empty card. A row counts as visible only
     * when its visible column holds "si".
     */
    public ArrayList<RowCardview> getArrayList() {
        int id_card, indice;
        boolean visible;
        ArrayList<RowCardview> listCardviews = new ArrayList<>();

        String query = "SELECT * FROM cardviews ORDER BY indice";
        Cursor cursor = database.getCursor(query);
        if (cursor.moveToFirst()) {
            do {
                visible = cursor.getString(cursor.getColumnIndex("visible")).equals("si");
                id_card = cursor.getInt(cursor.getColumnIndex("id_card"));
                indice = cursor.getInt(cursor.getColumnIndex("indice"));
                listCardviews.add(new RowCardview(id_card, indice, visible));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listCardviews;
    }

    @Override
    public int getItemCount() {

        // mItems is assigned in the constructor through update(), and the count includes the
        // appended empty card.
        return mItems.size();
    }

    // The following method decides the type of ViewHolder to display in the RecyclerView
    @Override
    public int getItemViewType(int position) {
        // The stored id_card is the view type itself, so the CARD_* constants must equal the ids
        // kept in the cardviews table.
        return mItems.get(position).getIdCard();
    }

    /**
     * A swipe on any card moves the one period shared by all cards, then saves it and rebuilds the
     * list. At the edges the period stops: stepping back from the first unit of minYear, or
     * forward from the last unit of maxYear, leaves it unchanged.
     */
    @Override
    public void onItemSwiped(int position, int swipeType) {
        int day, maxDay;

        // period was loaded by the last update(), so a swipe acts on the stored period type.
        switch (period) {
            case FILTER_BY_DAY: // day
                // The day comes from the current date string, while month and year are the fields
                // changed below.
                day = getInteger(func.getDay(date));
                // Length of the month before any change, used as the upper bound when stepping
                // forward.
                maxDay = func.getMaxDayOfMonth(month, year);
                // Stepping back from day 1 moves to the last day of the previous month, rolling to
                // December of the year before when month is 1. On 1 January of minYear nothing
                // changes, because neither test in the else-if holds.
                if (swipeType == SWIPE_LEFT_TO_RIGHT) {
                    if (day > 1) {
                        --day;
                    } else if (month > 1 || year > minYear) {
                        day = maxDay;
                        if (month > 1) {
                            --month;
                        } else {
                            if (year > minYear) {
                                month = 12;
                                --year;
                            }
                        }
                        // Recomputed after month and year have moved, so stepping back from 01/03
                        // lands on the last day of February of the same year, not on the length of
                        // March set a few lines above.
                        day = func.getMaxDayOfMonth(month, year);
                    }
                } else if (swipeType == SWIPE_RIGHT_TO_LEFT) {
                    // Stepping forward past the last day moves to day 1 of the next month, or to 1
                    // January of the next year from December. On 31 December of maxYear the date
                    // stays.
                    if (day < maxDay) {
                        ++day;
                    } else if (month < 12 || year < maxYear) {
                        day = 1;
                        if (month < 12) {
                            ++month;
                        } else {
                            if (year < maxYear) {
                                month = 1;
                                ++year;
                            }
                        }
                    }
                }
                // Rebuilds date with two-digit padding; for example, day 5 and month 3 give
                // "05/03/" followed by the year.
                date = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;
                break;
            case FILTER_BY_WEEK: // week

                // Week 1 steps back to the last week of the previous year. getMaxWeeksOfYear(year
                // - 1) is read before year is decremented, so it measures that earlier year.
                if (swipeType == SWIPE_LEFT_TO_RIGHT) {
                    if (week > 1) {
                        --week;
                    } else {
                        if (year > minYear) {
                            week = func.getMaxWeeksOfYear(year - 1);
                            --year;
                        }
                    }
                } else if (swipeType == SWIPE_RIGHT_TO_LEFT) {
                    // The forward limit comes from getMaxWeeksOfYear for the current year, so it
                    // follows that year's own week count.
                    if (week < func.getMaxWeeksOfYear(year)) {
                        ++week;
                    } else {
                        if (year < maxYear) {
                            week = 1;
                            ++year;
                        }
                    }
                }

                // date becomes the date Function derives for that week, which getSubTitlePeriod()
                // later formats.
                date = func.getWeekDate(week, year);
                break;
            case FILTER_BY_BIWEEK: // biweek
                // Biweeks wrap at 24 per year, within minYear and maxYear. Biweek 1 steps back to
                // 24 of the previous year, and 24 steps forward to 1 of the next.
                if (swipeType == SWIPE_LEFT_TO_RIGHT) {
                    if (biweek > 1) {
                        --biweek;
                    } else {
                        if (year > minYear) {
                            biweek = 24;
                            --year;
                        }
                    }
                } else if (swipeType == SWIPE_RIGHT_TO_LEFT) {
                    if (biweek < 24) {
                        ++biweek;
                    } else {
                        if (year < maxYear) {
                            biweek = 1;
                            ++year;
                        }
                    }
                }

                // Biweeks run from 1 to 24, two per month. isOddNumber is true for odd values,
                // which start on the 1st of the month; even values start on the 16th. For example,
                // biweek 5 gives "01/03/year" and biweek 6 gives "16/03/year".
                if (isOddNumber(biweek)) {
                    date = "01/" + func.doubleDigit((biweek + 1) / 2) + "/" + year;
                } else {
                    date = "16/" + func.doubleDigit(biweek / 2) + "/" + year;
                }
                break;
            case FILTER_BY_MONTH: // month
                // Months wrap the same way: January steps back to December of the prior year, and
                // December steps forward to January of the next.
                if (swipeType == SWIPE_LEFT_TO_RIGHT) {
                    if (month > 1) {
                        --month;
                    } else {
                        if (year > minYear) {
                            month = 12;
                            --year;
                        }
                    }
                } else if (swipeType == SWIPE_RIGHT_TO_LEFT) {
                    if (month < 12) {
                        ++month;
                    } else {
                        if (year < maxYear) {
                            month = 1;
                            ++year;
                        }
                    }
                }
                // The month view is anchored on the 1st; for example, month 3 gives "01/03/" plus
                // the year.
                date = "01/" + func.doubleDigit(month) + "/" + year;
                break;
            case FILTER_BY_YEAR: // year
                // Only the year changes, held between minYear and maxYear.
                if (swipeType == SWIPE_LEFT_TO_RIGHT) {
                    if (year > minYear) {
                        --year;
                    }
                } else if (swipeType == SWIPE_RIGHT_TO_LEFT) {
                    if (year < maxYear) {
                        ++year;
                    }
                }
                // A year is anchored on 31 December. getRemaining() takes its year from date, so
                // it works on the selected year.
                date = "31/12/" + year;
                break;
        }
        // Saving must come first. update() starts with updateDates(), which reloads every period
        // field from preferences, so without saveDates() the old stored values would replace the
        // swipe.
        saveDates(date);
        update();
    }

    /**
     * Because the test is num % 2 != 0, negative odd numbers, whose remainder is -1, also count as
     * odd.
     */
    public boolean isOddNumber(int num) {
        return num % 2 != 0;
    }

    /**
     * Swaps the two positions passed in, notifies the move, then stores each item's current
     * position as its index. Only cards in mItems get new indices; hidden rows keep the index they
     * had.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        updateCardviewIndex();
        return true;
    }


    /**
     * Sets every period field from today's date and stores them. It then bounds swiping by the
     * first and last entries of database.getYears("ASC"). With no records both bounds equal the
     * current year, so no swipe can leave it. The period type itself is not touched.
     */
    private void resetDates() {

        date = func.getDate();

        week = getInteger(func.getWeek(date));
        biweek = getInteger(func.getBiweek(date));
        month = getInteger(func.getMonth(date));
        year = getInteger(func.getYear(date));

        saveDates(date);

        // Ascending order puts the earliest year first and the latest last, which the two get()
        // calls below rely on.
        List<String> listYears = database.getYears("ASC");
        if (listYears.isEmpty()) {
            minYear = year;
            maxYear = year;
        } else {
            minYear = getInteger(listYears.get(0));
            maxYear = getInteger(listYears.get(listYears.size() - 1));
        }
    }

    /**
     * Writes the numeric period fields and the given date under the home_views_* keys that
     * updateDates() reads back; the period type is not written here. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so an immediate read sees the new
     * values.
     */
    private void saveDates(String fullDate) {
        SharedPreferences.Editor editor = preferences.edit();
        String month = date.substring(0, 2);

        editor.putInt("home_views_month_number", this.month);
        editor.putInt("home_views_year", year);
        editor.putInt("home_views_week", week);
        editor.putInt("home_views_biweek", biweek);
        editor.putString("home_views_date", fullDate);
        editor.apply();
    }

    /**
     * Reloads the period state from preferences. date is read first because the fallbacks for
     * month, week, biweek and year are derived from it; period falls back to FILTER_BY_MONTH.
     */
    private void updateDates() {

        period = preferences.getInt("home_views_period", FILTER_BY_MONTH);
        date = preferences.getString("home_views_date", func.getDate());
        month = preferences.getInt("home_views_month_number", getInteger(func.getMonth(date)));

        week = preferences.getInt("home_views_week", getInteger(func.getWeek(date)));
        biweek = preferences.getInt("home_views_biweek", getInteger(func.getBiweek(date)));
        year = preferences.getInt("home_views_year", getInteger(func.getYear(date)));

    }


    /**
     * Rebuilds the adapter's data from scratch: period and account from preferences, a fresh icon
     * list, and mItems from the cardviews table. It then notifies the RecyclerView, so every shown
     * card rebinds and re-runs its queries.
     */
    public void update() {

        updateDates();
        currentAccount = func.getCurrentAccount();
        boolean visible;
        int id_card, indice;

        listDrawables = new CategoryDrawableList(context);
        // Replaced before the query runs. If the query throws, the list holds only the rows added
        // before the failure, and no change is notified.
        mItems = new ArrayList<>();

        try {
            String query = "SELECT * FROM cardviews ORDER BY indice";
            Cursor cursor = database.getCursor(query);
            if (cursor.moveToFirst()) {
                do {
                    visible = cursor.getString(cursor.getColumnIndex("visible")).equals("si");
                    id_card = cursor.getInt(cursor.getColumnIndex("id_card"));
                    indice = cursor.getInt(cursor.getColumnIndex("indice"));
                    RowCardview rowCard = new RowCardview(id_card, indice, visible);

                    // Hidden cards are skipped, so positions in mItems count visible cards only.
                    if (visible) {
                        mItems.add(rowCard);
                    }
                } while (cursor.moveToNext());

                // The empty card is appended once, after the loop, and only when the table
                // returned at least one row. With an empty table mItems stays empty.
                mItems.add(new RowCardview(CARD_EMPTY, CARD_EMPTY, true));

            }
            cursor.close();
            notifyDataSetChanged();

        } catch (SQLiteException ex) {
            // On a SQLite error the database is passed to onDatabaseChanged() and a long toast is
            // shown; the list stays as it was built up to the failure.
            String mess = "Restart the app";
            database.onDatabaseChanged(database.getSQLiteDatabase());
            Toast toast = Toast.makeText(context, mess, Toast.LENGTH_LONG);
            toast.show();
            ex.printStackTrace();
        }

    }

    /**
     * Integer.valueOf throws NumberFormatException when the text is not a whole number, and its
     * Integer result is unboxed to int.
     */
    private int getInteger(String str) {
        return Integer.valueOf(str);
    }

    /**
     * Each move rewrites the index of every item, not only the two swapped ones. The index is the
     * list position, and that position includes the appended empty card.
     */
    private void updateCardviewIndex() {
        if (!mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                RowCardview rowCard = mItems.get(i);
                database.setCardviewIndex(rowCard.getIdCard(), i);
            }
        }
    }


    private void updateFlowRecentDays(HolderManager holder, int position) {

        // mItems holds only visible rows plus the empty card, so this test passes for every row
        // that update() builds.
        if (mItems.get(position).isVisible()) {
            HolderFlowRecentDays holder2 = (HolderFlowRecentDays) holder;
            Theme appTheme = new Theme(context, holder2.cardView);
            holder2.cardView.setCardBackgroundColor(appTheme.getCardviewBackgroundColor());
            holder2.textTitle.setTextColor(appTheme.getCardviewTitleColor());
            holder2.textTitle.setText(R.string.card_flow_recent_days);
            holder2.textMessage.setTextColor(appTheme.getTextColor());
            holder2.textMessage.setBackgroundColor(transparentBackground);

            // getListFlow() must run before isCardFlowEmpty is read below, because it sets that
            // flag for the data it returns.
            ArrayList<RowFlow> list = getListFlow();
            FrameLayout frameLayout = holder2.frameLayout;
            frameLayout.setVisibility(View.VISIBLE);
            FlowView flowView;
            int textColor = appTheme.getCardviewTextColor();
            int bgColor = appTheme.getCardviewBackgroundColor();
            // A new FlowView is built on every bind. Calling removeAllViews() first keeps a
            // recycled holder from stacking an older chart under the new one.
            flowView = new FlowView(context, textColor, bgColor, 3, list, isCardFlowEmpty);
            frameLayout.removeAllViews();
            frameLayout.addView(flowView);


            // The message overlay is shown only while the chart draws the fixed values set for a
            // week with no movements.
            if (isCardFlowEmpty) {
                holder2.textMessage.setVisibility(View.VISIBLE);
            } else {
                holder2.textMessage.setVisibility(View.GONE);
            }

            (holder2.cardView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });

        }
    }

    /**
     * Collects seven rows, newest first, starting from today whatever period is selected. Each row
     * holds that day's income and expense sums for the current account and a label such as "5-"
     * followed by the short month name. Each day costs two SUM queries.
     */
    private ArrayList<RowFlow> getListFlow() {
        ArrayList<RowFlow> list = new ArrayList<>();

        String date = func.getDate();
        int dayIni = Integer.valueOf(func.getDay(date));
        int monthIni = Integer.valueOf(func.getMonth(date));
        int yearIni = Integer.valueOf(func.getYear(date));

        double income, expenses, totalIncome = 0.0, totalExpenses = 0.0;
        int day = dayIni;
        int month = monthIni;
        int year = yearIni;

        String datex, day2, query;
        // The loop closes the current cursor before each query, so one is opened here first; the
        // last one is closed after the loop.
        Cursor cursor = database.getCursor("SELECT * FROM MOVIMIENTOS");
        String sqlAccount = func.getSqlAccount();
        int nRows = 7;

        for (int i = 0; i < nRows; i++) {
            income = 0;
            expenses = 0;
            day2 = func.doubleDigit(day);
            datex = day2 + "/" + func.doubleDigit(month) + "/" + year;

            // fecha is compared as text with datex, so the doubleDigit padding matters: day 5 of
            // month 3 is matched as "05/03/" plus the year.
            query = "SELECT SUM(cantidad) FROM movimientos WHERE " + sqlAccount + " AND fecha = '" + datex + "' AND signo = '+'";
            cursor.close();
            cursor = database.getCursor(query);
            if (cursor.moveToFirst()) {
                income = cursor.getDouble(0);
            }

            query = "SELECT SUM(cantidad) FROM movimientos WHERE " + sqlAccount + " AND fecha = '" + datex + "' AND signo = '-'";
            cursor.close();
            cursor = database.getCursor(query);
            if (cursor.moveToFirst()) {
                expenses = cursor.getDouble(0);
            }

            String concept = func.getShortMonthName(datex);
            list.add(new RowFlow(day + "-" + concept, income, expenses));
            totalIncome += income;
            totalExpenses += expenses;

            // Steps one day back. From day 1 the month moves back first (to December of the
            // previous year after January), then getLastDayOfMonth gives that month's length. For
            // example, from 01/03 the string "01/02/..." yields the last day of February.
            if (day > 1) {
                --day;
            } else {
                if (month > 1) {
                    --month;
                } else {
                    month = 12;
                    --year;
                }
                day = func.getLastDayOfMonth(func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year);
            }
        }
        cursor.close();

        // Without movements, sample values are shown
        if (totalIncome == 0 && totalExpenses == 0) {
            // Set when the seven days hold no income and no expense. updateFlowRecentDays() then
            // shows the message and passes the flag to FlowView, and the rows get the fixed pairs
            // below.
            isCardFlowEmpty = true;
            setValues(0, list, 600, 150);
            setValues(1, list, 1200, 500);
            setValues(2, list, 850, 0);
            setValues(3, list, 700, 550);
            setValues(4, list, 980, 250);
            setValues(5, list, 1110, 100);
            setValues(6, list, 1400, 50);
        } else {
            isCardFlowEmpty = false;
        }

        return list;
    }

    /**
     * Overwrites the amounts of row n and keeps its day label. n must be between 0 and 6, because
     * getListFlow() builds seven rows.
     */
    private void setValues(int n, ArrayList<RowFlow> list, double income, double expenses) {
        RowFlow row = list.get(n);
        row.setIncome(income);
        row.setExpense(expenses);
    }

    /**
     * Shows income, expense and their difference for the selected period, each total coming from
     * getTotal(). The difference is red below zero and green otherwise; for example, 500 income
     * and 650 expense give -150 in red, while 0 stays green.
     */
    private void updateBalance(HolderManager holder, int position) {
        if (mItems.get(position).isVisible()) {
            HolderBalance holder2 = (HolderBalance) holder;
            Theme appTheme = new Theme(context, holder2.cardView);
            holder2.cardView.setCardBackgroundColor(appTheme.getCardviewBackgroundColor());

            holder2.textTitle.setTextColor(appTheme.getCardviewTitleColor());
            holder2.textSubTitle.setTextColor(appTheme.getRowTextDiscretColor());

            int textColor = appTheme.getCardviewTextColor();
            holder2.text1.setTextColor(textColor);
            holder2.text2.setTextColor(textColor);
            holder2.text3.setTextColor(textColor);
            holder2.textIncome.setTextColor(textColor);
            holder2.textExpense.setTextColor(textColor);
            holder2.textBalance.setTextColor(textColor);

            double ingreso = getTotal("+");
            double gasto = getTotal("-");
            double balance = ingreso - gasto;
            holder2.textTitle.setText(getCardName(CARD_BALANCE));
            holder2.textSubTitle.setText(getSubTitlePeriod());
            holder2.textIncome.setText(func.formatDouble(ingreso));
            holder2.textExpense.setText(func.formatDouble(gasto));
            holder2.textBalance.setText(func.formatDouble(balance));

            // On tablets each amount gets a small icon at its right edge through updateDrawable().
            if (isTablet) {
                updateDrawable(holder2.textIncome, R.drawable.small_income);
                updateDrawable(holder2.textExpense, R.drawable.small_expense);
                updateDrawable(holder2.textBalance, R.drawable.small_result);
            }

            (holder2.cardView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });

            if (balance < 0) {
                holder2.textBalance.setTextColor(getColor(R.color.red_900));
            } else {
                holder2.textBalance.setTextColor(getColor(R.color.green_900));
            }
        }
    }

    /**
     * Sets only the right compound drawable and clears left, top and bottom with zeros. The
     * intrinsic-bounds variant sizes the drawable from its own dimensions.
     */
    private void updateDrawable(TextView textView, int dr) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, dr, 0);
    }

    /**
     * Works like updateBalance() but adds the amount carried from before the period, taken from
     * getRemaining(). For example, 200 carried, 500 income and 650 expense give 50, shown in
     * green.
     */
    private void updateBalanceRemainings(HolderManager holder, int position) {
        if (mItems.get(position).isVisible()) {
            HolderBalanceRemainings holder2 = (HolderBalanceRemainings) holder;
            Theme appTheme = new Theme(context, holder2.cardView);
            holder2.cardView.setCardBackgroundColor(appTheme.getCardviewBackgroundColor());

            holder2.textTitle.setTextColor(appTheme.getCardviewTitleColor());
            holder2.textSubTitle.setTextColor(appTheme.getRowTextDiscretColor());

            int textColor = appTheme.getCardviewTextColor();
            holder2.text1.setTextColor(textColor);
            holder2.text2.setTextColor(textColor);
            holder2.text3.setTextColor(textColor);
            holder2.text4.setTextColor(textColor);
            holder2.textIncome.setTextColor(textColor);
            holder2.textRemaining.setTextColor(textColor);
            holder2.textExpense.setTextColor(textColor);
            holder2.textBalance.setTextColor(textColor);

            double ingreso = getTotal("+");
            double gasto = getTotal("-");
            double remainings = getRemaining();

            double balance = ingreso + remainings - gasto;
            holder2.textTitle.setText(getCardName(CARD_BALANCE_REMAININGS));
            holder2.textSubTitle.setText(getSubTitlePeriod());
            holder2.textIncome.setText(func.formatDouble(ingreso));
            holder2.textRemaining.setText(func.formatDouble(remainings));
            holder2.textExpense.setText(func.formatDouble(gasto));
            holder2.textBalance.setText(func.formatDouble(balance));


            if (isTablet) {
                updateDrawable(holder2.textIncome, R.drawable.small_income);
                updateDrawable(holder2.textRemaining, R.drawable.small_income);
                updateDrawable(holder2.textExpense, R.drawable.small_expense);
                updateDrawable(holder2.textBalance, R.drawable.small_result);
            }

            (holder2.cardView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });

            if (balance < 0) {
                holder2.textBalance.setTextColor(getColor(R.color.red_900));
            } else {
                holder2.textBalance.setTextColor(getColor(R.color.green_900));
            }

        }
    }

    /**
     * Builds "<select> FROM movimientos WHERE <account clause> AND signo ='<sign>' " followed by
     * the period filter, e.g. "AND mes = '3' AND year ='...'" for months. Numbers are not padded,
     * so mes, semana and quincena are compared as plain digits. For the "all" account, rows whose
     * categoria is the transfer label are excluded by a clause placed after the period filter.
     */
    private String getSql(String sqlQuery, String sign) {

        // The trailing space after the sign lets the period clause, which starts with "AND", join
        // without running words together.
        String sql = sqlQuery + " FROM movimientos WHERE " + func.getSqlAccount() + " AND signo ='" + sign + "' ";
        String rule = "";

        if (currentAccount.equals(func.getstr(R.string.all))) {
            rule = " AND categoria <> '" + func.getstr(R.string.dialog_transfer) + "'";
        }

        // A period matching no case adds no date filter, so the query covers every date for that
        // account and sign.
        switch (period) {
            case FILTER_BY_DAY: // day
                sql += "AND fecha = '" + date + "'";
                break;
            case FILTER_BY_WEEK: // week
                sql += "AND semana = '" + week + "' AND year = '" + year + "'";
                break;

            case FILTER_BY_BIWEEK: // biweek
                sql += "AND quincena = '" + biweek + "' AND year = '" + year + "'";
                break;

            case FILTER_BY_MONTH: // month
                sql += "AND mes = '" + month + "' AND year ='" + year + "'";
                break;

            case FILTER_BY_YEAR: // year
                sql += "AND year = '" + year + "'";
                break;
        }
        return sql + rule;
    }

    /**
     * A SUM query without GROUP BY returns one row even when nothing matches, so moveToFirst()
     * succeeds; the else branch keeps 0 for a cursor with no rows.
     */
    private double getTotal(String sign) {
        String sql = getSql("SELECT SUM(cantidad)", sign);
        double total = 0;
        Cursor cursor = database.getCursor(sql);

        if (cursor.moveToFirst()) {
            total = cursor.getDouble(0);
        } else {
            total = 0;
        }
        cursor.close();

        return total;
    }

    /**
     * Computes what was left before the selected period: income minus expense of every year before
     * the year of date, plus the earlier part of the current year for day, week, biweek and month.
     * For FILTER_BY_YEAR no case applies, so only earlier years count. These locals shadow the
     * fields and are derived from date.
     */
    private double getRemaining() {

        double income = 0, expense = 0, incomeX, expenseX;

        int week = func.strToInt(func.getWeek(date));
        int biweek = func.strToInt(func.getBiweek(date));
        int month = func.strToInt(func.getMonth(date));
        int year = func.strToInt(func.getYear(date));

        // Sum every year before the current one
        ArrayList<Integer> arrayYears = getYears();
        if (arrayYears.size() > 0) {
            for (int i = 0; i < arrayYears.size(); i++) {
                int year2 = arrayYears.get(i);
                // Each earlier year costs two queries. The descending order of the list does not
                // matter, because every year is tested.
                if (year2 < year) {
                    incomeX = getSum(" AND year = '" + year2 + "' AND signo = '+'");
                    expenseX = getSum(" AND year = '" + year2 + "' AND signo = '-'");
                    income += incomeX;
                    expense += expenseX;
                }
            }
        }

        switch (period) {
            case FILTER_BY_DAY: // day

                // The range runs from 1 January of the year to the end of the selected day, as
                // fecha_idx values built by getDateIdx(). Subtracting the day's own sums leaves
                // only the days before it: for day 10 of month 3, the result covers 1 January
                // through day 9.
                String from = func.getDateIdx("01/01/" + year, "00:00:00");
                String to = func.getDateIdx(date, "23:59:59");
                double incomeToday = getSum("AND fecha = '" + date + "' AND signo = '+'");
                double expenseToday = getSum("AND fecha = '" + date + "' AND signo = '-'");

                double incomeDay = getSum("AND fecha_idx BETWEEN '" + from + "' AND '" + to + "' AND signo = '+'");
                double expenseDay = getSum("AND fecha_idx BETWEEN '" + from + "' AND '" + to + "' AND signo = '-'");

                income += incomeDay - incomeToday;
                expense += expenseDay - expenseToday;

                break;

            case FILTER_BY_WEEK: // week
                // Sums weeks 1 to week - 1 of the year field, two queries per week; for example,
                // week 10 adds weeks 1 to 9. The loop runs to 52, but only weeks below week are
                // queried.
                for (int i = 1; i <= 52; i++) {
                    if (i < week) {
                        incomeX = getSum(" AND year = '" + this.year + "' AND semana = '" + i + "' AND signo = '+'");
                        expenseX = getSum(" AND year = '" + this.year + "' AND semana = '" + i + "' AND signo = '-'");
                        income += incomeX;
                        expense += expenseX;
                    }
                }
                break;

            // Works the same way for biweeks below biweek; for example, biweek 6 adds biweeks 1 to
            // 5.
            case FILTER_BY_BIWEEK: // biweek
                for (int i = 1; i <= 24; i++) {
                    if (i < biweek) {
                        incomeX = getSum(" AND year = '" + this.year + "' AND quincena = '" + i + "' AND signo = '+'");
                        expenseX = getSum(" AND year = '" + this.year + "' AND quincena = '" + i + "' AND signo = '-'");
                        income += incomeX;
                        expense += expenseX;
                    }
                }
                break;

            // Works the same way for months below month. For month 1 nothing is added here, so
            // only earlier years count.
            case FILTER_BY_MONTH: // month
                for (int i = 1; i <= 12; i++) {
                    if (i < month) {
                        incomeX = getSum(" AND year = '" + this.year + "' AND mes = '" + i + "' AND signo = '+'");
                        expenseX = getSum(" AND year = '" + this.year + "' AND mes = '" + i + "' AND signo = '-'");
                        income += incomeX;
                        expense += expenseX;
                    }
                }
                break;
        }

        return income - expense;
    }

    /**
     * Sums cantidad for the current account, with the given fragment appended straight after the
     * account clause, so each fragment starts with AND. The "all" account gets the same transfer
     * exclusion as getSql().
     */
    private double getSum(String sql) {
        String rule = "";
        double sum = 0;
        if (currentAccount.equals(func.getstr(R.string.all))) {
            rule = " AND categoria <> '" + func.getstr(R.string.dialog_transfer) + "'";
        }
        Cursor cursor = database.getCursor("SELECT SUM(cantidad) FROM movimientos WHERE " + func.getSqlAccount() + sql + rule);
        if (cursor.moveToFirst()) {
            sum = cursor.getDouble(0);
        }
        cursor.close();
        return sum;

    }

    /**
     * Turns database.getYears("DESC") into integers. The caller tests each year, so the descending
     * order is not relied on.
     */
    private ArrayList<Integer> getYears() {
        ArrayList<String> stringYears = database.getYears("DESC"); // descending
        ArrayList<Integer> array = new ArrayList<>();

        for (String yearName : stringYears) {
            array.add(func.strToInt(yearName));
        }
        return array;
    }


    /**
     * Draws the selected period's expenses as a pie, with categories in the order the query first
     * meets them. At most ten slices appear; the slice at index 9 holds the tenth category plus
     * every later one.
     */
    private void updateChartPie(HolderManager holder, int position) {
        if (mItems.get(position).isVisible()) {
            HolderChartPie holder2 = (HolderChartPie) holder;
            Theme appTheme = new Theme(context, holder2.cardView);
            holder2.cardView.setCardBackgroundColor(appTheme.getCardviewBackgroundColor());
            holder2.textTitle.setTextColor(appTheme.getCardviewTitleColor());
            holder2.textSubTitle.setTextColor(appTheme.getRowTextDiscretColor());
            holder2.textMessage.setTextColor(appTheme.getTextColor());
            holder2.textMessage.setBackgroundColor(transparentBackground);

            // Set titles
            holder2.textTitle.setText(getCardName(CARD_CHART_PIE));
            holder2.textSubTitle.setText(getSubTitlePeriod());

            // Initialize the graph
            boolean isEmpty = createListRowCategory(false);
            holder2.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(holder2.cardView);
                }
            });

            // With no expense rows the empty layout replaces the chart and swings once on each
            // bind.
            if (isEmpty) {
                holder2.layoutEmpty.setVisibility(View.VISIBLE);
                holder2.chartView.setVisibility(View.GONE);
                YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(holder2.layoutEmpty);
            } else {
                holder2.chartView.setVisibility(View.VISIBLE);
                holder2.layoutEmpty.setVisibility(View.GONE);

                ArrayList<Entry> listAmounts = new ArrayList<>();
                ArrayList<String> listConcepts = new ArrayList<>();
                float value;
                RowCategory row;

                // From the eleventh category on, amounts are added to the last slice
                for (int i = 0; i < listRowCategory.size(); i++) {

                    row = listRowCategory.get(i);
                    value = (float) row.getAmount();

                    // Example: with 13 categories, entries 0 to 9 come straight from categories 0
                    // to 9. Categories 10, 11 and 12 are then added into entry 9, whose label
                    // becomes "...".
                    if (i <= 9) {
                        listAmounts.add(new Entry(value, i));
                        listConcepts.add(row.getConcept());

                    } else if (i > 9) {
                        Entry e = listAmounts.get(9);
                        e.setVal(e.getVal() + value);
                        listAmounts.set(9, e);
                        listConcepts.set(9, "...");
                    }
                }


                // Slice colours come from Colors.getListColors(1). The labels in listConcepts pair
                // with the entries by index, which is the second argument of each Entry.
                PieDataSet dataSet = new PieDataSet(listAmounts, "");
                dataSet.setSliceSpace(2f);
                dataSet.setSelectionShift(5f);
                dataSet.setColors(new Colors(context).getListColors(1));

                PieData data = new PieData(listConcepts, dataSet);

                // In percentage
                data.setValueFormatter(new PercentFormatter());
                data.setValueTextSize(11f);
                data.setValueTextColor(Color.BLACK);

                holder2.chartView.setData(data);

                // Clears any slice highlight left from an earlier bind; invalidate() then redraws
                // with the new data.
                holder2.chartView.highlightValues(null);
                holder2.chartView.setRotationEnabled(false);
                holder2.chartView.setDrawSliceText(false); // no text inside slices
                holder2.chartView.invalidate(); // refresh
            }
        }
    }


    /**
     * Groups the selected period's expense rows by categoria into listRowCategory, keeping a count
     * and a summed amount for each category. totalI, the period's total expense, is passed to
     * every row. Returns true when the query finds no rows. When orderByAmount is true the list is
     * sorted by amount, largest first.
     */
    private boolean createListRowCategory(boolean orderByAmount) {
        listRowCategory = new ArrayList<>();
        String sql, concept, categoryName;
        int counter;
        double amount, total, subTotal;

        boolean isEmptyList = false;
        total = 0;
        double totalI = getTotal("-"); // total expenses

        sql = getSql("SELECT *", "-");// Gastos

        Cursor cursor = database.getCursor(sql);
        if (cursor.moveToFirst()) {
            do {
                categoryName = cursor.getString(cursor.getColumnIndex("categoria"));

                amount = cursor.getDouble(cursor.getColumnIndex("cantidad"));
                total += amount;

                // search() returns the first row with the same concept, or -1. A new category
                // starts with its own amount and a count of 1.
                int index = search(categoryName, listRowCategory);
                if (index == -1) {
                    listRowCategory.add(new RowCategory(categoryName, categoryName, "-", amount, totalI, 1));
                } else {
                    // For a category already in the list, the count goes up by one and the amount
                    // grows; for example, rows of 20 and 30 leave amount 50 and count 2.
                    RowCategory row = listRowCategory.get(index);
                    counter = row.getCounter() + 1;
                    subTotal = row.getAmount() + amount;
                    row.setAmount(subTotal);
                    row.setCounter(counter);
                    listRowCategory.set(index, row);
                }

            } while (cursor.moveToNext());
        } else {
            isEmptyList = true;
        }

        if (orderByAmount) {
            if (!listRowCategory.isEmpty()) {
                for (int i = 0; i < listRowCategory.size(); i++) {
                    RowCategory r = listRowCategory.get(i);
                    concept = r.getConcept();
                    r.setConcept(concept);
                }


                // Sort by amount, descending
                Collections.sort(listRowCategory, new Comparator<RowCategory>() {
                    @Override
                    public int compare(final RowCategory object1, final RowCategory object2) {
                        double amount1 = object1.getAmount();
                        double amount2 = object2.getAmount();

                        // Larger amounts sort first. Collections.sort is stable, so equal amounts
                        // keep the order in which they were first seen.
                        if (amount1 > amount2) {
                            return -1;
                        } else if (amount1 < amount2) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        }
        cursor.close();
        return isEmptyList;
    }

    /**
     * Linear scan with case-sensitive equals(); the first match wins. Grouping therefore costs
     * rows times categories comparisons.
     */
    private static int search(String concept, ArrayList<RowCategory> lista) {
        int position = -1;
        for (int i = 0; i < lista.size(); i++) {
            RowCategory row = lista.get(i);
            String concept2 = row.getConcept();
            if (concept2.equals(concept)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Lists the ten newest movements of the current account across all dates, not only the
     * selected period. Every row layout is hidden first and one is shown per movement, so with
     * fewer than ten the rest stay hidden. The holder lists must hold at least ten entries.
     */
    private void updateLastTenRecords(HolderManager holder, int position) {
        if (mItems.get(position).isVisible()) {
            HolderLastTenRecords holder2 = (HolderLastTenRecords) holder;
            Theme appTheme = new Theme(context, holder2.cardView);
            holder2.cardView.setCardBackgroundColor(appTheme.getCardviewBackgroundColor());
            holder2.textTitle.setTextColor(appTheme.getCardviewTitleColor());

            holder2.textMessage.setTextColor(appTheme.getTextColor());
            holder2.textMessage.setBackgroundColor(transparentBackground);

            holder2.textTitle.setText(func.getstr(R.string.card_last_ten_records));
            int textColor = appTheme.getCardviewTextColor();
            int detailTextColor = appTheme.getRowTextDiscretColor();

            holder2.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeFragment(FRAGMENT_MOVEMENT_LIST);
                }
            });

            ArrayList<RelativeLayout> listLayouts = holder2.listLayouts;
            ArrayList<ImageView> listImageViews = holder2.listIcons;
            ArrayList<TextView> listTextViewCategory = holder2.listCategories;
            ArrayList<TextView> listTextViewAmounts = holder2.listAmounts;
            ArrayList<TextView> listTextViewDetail = holder2.listDetails;

            // Hide all the layouts
            for (RelativeLayout layout : listLayouts) {
                layout.setVisibility(View.GONE); // hidden by default
            }

            int x = 0;
            String category, detail, sign;
            double amount;
            // Sorting on fecha_idx in descending order puts the newest movement first.
            String sql = "SELECT * FROM movimientos WHERE " + func.getSqlAccount() + " ORDER BY fecha_idx DESC";
            Cursor cursor = database.getCursor(sql);
            if (cursor.moveToFirst()) {
                holder2.layoutList.setVisibility(View.VISIBLE);
                holder2.layoutEmpty.setVisibility(View.GONE);

                do {
                    // Obtenemos los campos de nuestra tabla
                    category = cursor.getString(cursor.getColumnIndex("categoria"));
                    detail = cursor.getString(cursor.getColumnIndex("detalle"));
                    sign = cursor.getString(cursor.getColumnIndex("signo"));
                    amount = cursor.getDouble(cursor.getColumnIndex("cantidad"));

                    // x indexes the holder rows in step with the cursor, and the loop condition
                    // stops once x reaches 10.
                    ImageView imageViewIcon = listImageViews.get(x);
                    TextView textViewCategory = listTextViewCategory.get(x);
                    TextView textViewAmount = listTextViewAmounts.get(x);
                    TextView textViewDetail = listTextViewDetail.get(x);
                    // Shows again the row hidden by the loop above.
                    listLayouts.get(x).setVisibility(View.VISIBLE); // show the layout

                    imageViewIcon.setImageResource(listDrawables.getIcon(category, sign));
                    textViewCategory.setText(category);
                    textViewCategory.setTextColor(textColor);

                    textViewDetail.setText(detail);
                    textViewDetail.setTextColor(detailTextColor);

                    int dr;
                    // Rows with "+" get the income drawable and any other sign gets the expense
                    // one, in the small size on tablets and xsmall elsewhere.
                    if (isTablet) {
                        if (sign.equals("+")) {
                            dr = R.drawable.small_income;
                        } else {
                            dr = R.drawable.small_expense;
                        }
                    } else {
                        if (sign.equals("+")) {
                            dr = R.drawable.xsmall_income;
                        } else {
                            dr = R.drawable.xsmall_expense;
                        }
                    }

                    textViewAmount.setTextColor(textColor);
                    textViewAmount.setText(func.formatDouble(amount));
                    updateDrawable(textViewAmount, dr);

                    ++x;
                } while (cursor.moveToNext() && x < 10);
            } else {

                // With no movements the empty layout replaces the list and swings once.
                holder2.layoutEmpty.setVisibility(View.VISIBLE);
                holder2.layoutList.setVisibility(View.GONE);
                YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(holder2.layoutEmpty);
            }
            cursor.close();
        }
    }

    /**
     * Shows the selected period's expenses per category, largest first, with each category's
     * movement count in a coloured circle, and draws a ChartView from the same list. Rows 0 to 8
     * hold one category each. Row 9, labelled "...", sums the tenth category and all later ones.
     */
    private void updateSummaryByCategory(HolderManager holder, int position) {
        if (mItems.get(position).isVisible()) {
            HolderSummaryByCategory holder2 = (HolderSummaryByCategory) holder;
            Theme appTheme = new Theme(context, holder2.cardView);

            holder2.cardView.setCardBackgroundColor(appTheme.getCardviewBackgroundColor());
            holder2.textTitle.setTextColor(appTheme.getCardviewTitleColor());
            holder2.textSubTitle.setTextColor(appTheme.getRowTextDiscretColor());
            holder2.textMessage.setTextColor(appTheme.getTextColor());
            holder2.textMessage.setBackgroundColor(transparentBackground);

            int textColor = appTheme.getCardviewTextColor();
            holder2.textTitle.setText(getCardName(CARD_SUMMARY_BY_CATEGORY));
            holder2.textSubTitle.setText(getSubTitlePeriod());

            // getListCircles() gives nine drawables, one for each of rows 0 to 8; row 9 gets no
            // circle and no count.
            ArrayList<Integer> listCircles = getListCircles();
            ArrayList<TextView> listColors = holder2.listColors;
            ArrayList<TextView> listDescriptions = holder2.listDescriptions;
            ArrayList<TextView> listAmounts = holder2.listAmounts;

            // The ChartView colours come from getListColors(4), a separate call from the one the
            // pie card makes.
            ArrayList<Integer> arrayColors = new Colors(context).getListColors(4);

            FrameLayout frameLayout = holder2.frameLayout;
            ArrayList<RelativeLayout> listLayouts = holder2.listLayouts;

            // Every row starts hidden, so rows left from an earlier bind with more categories do
            // not stay on screen.
            for (RelativeLayout layout : listLayouts) {
                layout.setVisibility(View.GONE);
            }

            boolean isEmptyList = createListRowCategory(true);

            holder2.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeFragment(FRAGMENT_REPORTS_BY_CATEGORY);
                }
            });


            if (isEmptyList) {
                holder2.layoutEmpty.setVisibility(View.VISIBLE);
                holder2.layoutList.setVisibility(View.GONE);

                // The empty layout swings only once "tour_add_expense" is false. While that key is
                // missing or true, no animation plays.
                boolean tutor = preferences.getBoolean("tour_add_expense", true);
                if (!tutor) {
                    YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(holder2.layoutEmpty);
                }
            } else {
                holder2.layoutList.setVisibility(View.VISIBLE);
                holder2.layoutEmpty.setVisibility(View.GONE);

                RowCategory row;
                double amount, subTotalI = 0;
                // The xsmall expense icon by default, or the small one on tablets, shared by every
                // amount row.
                int dr = R.drawable.xsmall_expense;
                if (isTablet) {
                    dr = R.drawable.small_expense;
                }

                // From the tenth category on, amounts are added to the last row
                for (int i = 0; i < listRowCategory.size(); i++) {
                    row = listRowCategory.get(i);
                    amount = row.getAmount();

                    // Example: with 12 categories, rows 0 to 8 show categories 0 to 8. Row 9 adds
                    // categories 9, 10 and 11 into subTotalI and rewrites its text on each pass.
                    if (i < 9) {
                        listColors.get(i).setText(String.valueOf(row.getCounter()));
                        listColors.get(i).setBackgroundResource(listCircles.get(i));
                        listDescriptions.get(i).setText(row.getConcept());
                        listDescriptions.get(i).setTextColor(textColor);
                        listAmounts.get(i).setText(func.formatDouble(amount));
                        updateDrawable(listAmounts.get(i), dr);
                        listAmounts.get(i).setTextColor(textColor);
                        listLayouts.get(i).setVisibility(View.VISIBLE);

                    } else if (i >= 9) {
                        subTotalI += amount;
                        listDescriptions.get(9).setText("...");
                        listDescriptions.get(9).setTextColor(textColor);
                        listAmounts.get(9).setText(func.formatDouble(subTotalI));
                        updateDrawable(listAmounts.get(9), dr);
                        listAmounts.get(9).setTextColor(textColor);
                        listLayouts.get(9).setVisibility(View.VISIBLE);
                    }
                }

                // The chart receives the whole sorted list, including the categories merged into
                // row 9.
                ChartView chartView = new ChartView(context, appTheme.getCardviewBackgroundColor(), listRowCategory, arrayColors);

                // The chart is added only when the holder has a frame layout, and old children are
                // removed first.
                if (frameLayout != null) {
                    frameLayout.removeAllViews();
                    frameLayout.addView(chartView);
                }
            }
        }
    }

    /**
     * Nine circle drawables in row order, matched to indices 0 to 8 in updateSummaryByCategory().
     */
    private ArrayList<Integer> getListCircles() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(R.drawable.circle_shape_01);
        list.add(R.drawable.circle_shape_02);
        list.add(R.drawable.circle_shape_03);
        list.add(R.drawable.circle_shape_04);
        list.add(R.drawable.circle_shape_05);
        list.add(R.drawable.circle_shape_06);
        list.add(R.drawable.circle_shape_07);
        list.add(R.drawable.circle_shape_08);
        list.add(R.drawable.circle_shape_09);
        return list;
    }


    /**
     * Styles the two buttons with the theme and writes pager_index before starting
     * ActivityAddRecords: 0 from the income button, 1 from the expense button. apply() updates the
     * in-memory preferences at once, so the value can be read as soon as the activity starts.
     */
    private void updateButtonsAdd01(HolderManager holder) {
        HolderButtonsAdd01 holder2 = (HolderButtonsAdd01) holder;
        Theme appTheme = new Theme(context, holder2.cardView);
        holder2.cardView.setCardBackgroundColor(appTheme.getCardviewBackgroundColor());

        holder2.buttonAddIncome.setTextColor(appTheme.getButtonTextColor());
        holder2.buttonAddIncome.setBackgroundResource(appTheme.getButtonResource());

        holder2.buttonAddExpense.setTextColor(appTheme.getButtonTextColor());
        holder2.buttonAddExpense.setBackgroundResource(appTheme.getButtonResource());

        holder2.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 0).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        holder2.buttonAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 1).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

    }

    /**
     * Does the same launch as updateButtonsAdd01() from three text views, adding pager_index 2 for
     * the transfer view.
     */
    private void updateButtonsAdd02(HolderManager holder) {
        HolderButtonsAdd02 holder2 = (HolderButtonsAdd02) holder;
        Theme appTheme = new Theme(context, holder2.cardView);
        holder2.cardView.setCardBackgroundColor(appTheme.getCardviewBackgroundColor());

        holder2.textAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 0).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        holder2.textAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 1).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        holder2.textTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 2).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }

    /**
     * Does the same three launches from image views, with 0 for income, 1 for expense and 2 for
     * transfer.
     */
    private void updateButtonsAdd03(HolderManager holder) {
        HolderButtonsAdd03 holder2 = (HolderButtonsAdd03) holder;
        Theme appTheme = new Theme(context, holder2.cardView);
        holder2.cardView.setCardBackgroundColor(appTheme.getCardviewBackgroundColor());

        holder2.imageAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 0).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        holder2.imageAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 1).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        holder2.imageTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", 2).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the card's space after the last real card while drawing
     * nothing.
     */
    private void updateEmpty(HolderManager holder) {
        HolderEmpty holder2 = (HolderEmpty) holder;

        holder2.cardView.setVisibility(View.INVISIBLE);

    }

    /**
     * Switches the main container to another screen. It first updates ActivityMain's static
     * widgets, then writes the settings that screen receives through preferences, and finally
     * commits a replace transaction on R.id.frameContainer.
     */
    private void changeFragment(int fragmentOption) {
        Fragment fragment = null;
        // setChecked receives the fragment code itself: 2, 7 or 8.
        ActivityMain.setChecked(fragmentOption);

        ActivityMain.actionButtonConfig.setVisibility(View.GONE);

        SharedPreferences.Editor editor = preferences.edit();
        String currentDate = func.getDate();
        int periodSend = 0;

        switch (fragmentOption) {

            // The movement list receives today's month and year, not the selected period, and a
            // descending order.
            case FRAGMENT_MOVEMENT_LIST: // By List

                editor.putString("list_name_month", func.getMonthName(currentDate));
                editor.putString("list_month", func.getMonth(currentDate));
                editor.putString("list_year", func.getYear(currentDate));

                String order = "DESC";
                editor.putString("list_order", order);
                editor.apply();

                ActivityMain.actionButtonMenu.setVisibility(View.VISIBLE);
                ActivityMain.actionButtonSearch.setVisibility(View.VISIBLE);

                // The account button is shown only when func.isPRO() is true; otherwise its
                // visibility is left as it was.
                if (func.isPRO()) {
                    ActivityMain.actionButtonAccount.setVisibility(View.VISIBLE);
                }

                fragment = new FragmentMovementList();
                break;

            case FRAGMENT_REPORTS_BY_DATE: // By date

                // The period is translated into the date report's codes: day 0, week 3, biweek 4,
                // month 5 and year 6. The category report below uses 0, 2, 3, 4 and 5 instead.
                switch (period) {
                    case FILTER_BY_DAY: // day
                        periodSend = 0;
                        break;
                    case FILTER_BY_WEEK: // week
                        periodSend = 3;
                        break;
                    case FILTER_BY_BIWEEK: // biweek
                        periodSend = 4;
                        break;
                    case FILTER_BY_MONTH: // month
                        periodSend = 5;
                        break;
                    case FILTER_BY_YEAR: // year
                        periodSend = 6;
                        break;
                }

                editor.putInt("report_date_type", 0);
                editor.putInt("report_date_period", periodSend);
                editor.putString("report_date_date", date);

                // Week, biweek, month and year are written as strings; for example, month 3 is
                // stored as "3".
                editor.putString("report_date_week", String.valueOf(week));
                editor.putString("report_date_biweek", String.valueOf(biweek));
                editor.putString("report_date_month_number", String.valueOf(month));
                editor.putString("report_date_year", String.valueOf(year));

                editor.apply();

                if (func.isPRO()) {
                    ActivityMain.actionButtonAccount.setVisibility(View.VISIBLE);
                }

                // Both report screens hide the floating button and clear isFragmentforFAB, which
                // the movement list leaves untouched.
                ActivityMain.hideFloatingButton();
                ActivityMain.isFragmentforFAB = false;
                fragment = new FragmentReportByDate();

                break;

            case FRAGMENT_REPORTS_BY_CATEGORY: // By category

                switch (period) {
                    case FILTER_BY_DAY: // day
                        periodSend = 0;
                        break;
                    case FILTER_BY_WEEK: // week
                        periodSend = 2;
                        break;
                    case FILTER_BY_BIWEEK: // biweek
                        periodSend = 3;
                        break;
                    case FILTER_BY_MONTH: // month
                        periodSend = 4;
                        break;
                    case FILTER_BY_YEAR: // year
                        periodSend = 5;
                        break;
                }

                // report_category_type is 1 here, while the date report writes report_date_type as
                // 0.
                editor.putInt("report_category_type", 1);
                editor.putInt("report_category_period", periodSend);
                editor.putString("report_category_date", date);

                editor.putString("report_category_week", String.valueOf(week));
                editor.putString("report_category_biweek", String.valueOf(biweek));
                editor.putString("report_category_month_number", String.valueOf(month));
                editor.putString("report_category_year", String.valueOf(year));

                editor.apply();

                if (func.isPRO()) {
                    ActivityMain.actionButtonAccount.setVisibility(View.VISIBLE);
                }

                ActivityMain.hideFloatingButton();
                ActivityMain.isFragmentforFAB = false;
                fragment = new FragmentReportByCategory();

                break;
        }

        // All three handled options create a fragment. Any other code leaves it null, so no
        // transaction runs and the date button keeps its visibility.
        if (fragment != null) {
            ActivityMain.actionButtonDate.setVisibility(View.GONE);
            fragmentManager.beginTransaction().replace(R.id.frameContainer, fragment).commit();
        }
    }

    /**
     * Returns the title for a period-dependent card, one string per pair of period and card. Cards
     * other than the four listed, or a period matching no case, leave the name empty.
     */
    private String getCardName(int card) {
        String cardName = "";
        switch (period) {
            case FILTER_BY_DAY: // day
                switch (card) {
                    case CARD_BALANCE:
                        cardName = func.getstr(R.string.card_balance_by_day);
                        break;
                    case CARD_BALANCE_REMAININGS:
                        cardName = func.getstr(R.string.card_balance_remainings_by_day);
                        break;
                    case CARD_SUMMARY_BY_CATEGORY:
                        cardName = func.getstr(R.string.card_summary_by_category_by_day);
                        break;
                    case CARD_CHART_PIE:
                        cardName = func.getstr(R.string.card_chart_pie_by_day);
                        break;

                }
                break;

            case FILTER_BY_WEEK: // week
                switch (card) {
                    case CARD_BALANCE:
                        cardName = func.getstr(R.string.card_balance_weekly);
                        break;
                    case CARD_BALANCE_REMAININGS:
                        cardName = func.getstr(R.string.card_balance_remainings_weekly);
                        break;
                    case CARD_SUMMARY_BY_CATEGORY:
                        cardName = func.getstr(R.string.card_summary_by_category_weekly);
                        break;
                    case CARD_CHART_PIE:
                        cardName = func.getstr(R.string.card_chart_pie_weekly);
                        break;

                }
                break;

            case FILTER_BY_BIWEEK: // biweek
                switch (card) {
                    case CARD_BALANCE:
                        cardName = func.getstr(R.string.card_balance_biweekly);
                        break;
                    case CARD_BALANCE_REMAININGS:
                        cardName = func.getstr(R.string.card_balance_remainings_biweekly);
                        break;
                    case CARD_SUMMARY_BY_CATEGORY:
                        cardName = func.getstr(R.string.card_summary_by_category_biweekly);
                        break;
                    case CARD_CHART_PIE:
                        cardName = func.getstr(R.string.card_chart_pie_biweekly);
                        break;

                }
                break;

            case FILTER_BY_MONTH: // month
                switch (card) {
                    case CARD_BALANCE:
                        cardName = func.getstr(R.string.card_balance_monthly);
                        break;
                    case CARD_BALANCE_REMAININGS:
                        cardName = func.getstr(R.string.card_balance_remainings_monthly);
                        break;
                    case CARD_SUMMARY_BY_CATEGORY:
                        cardName = func.getstr(R.string.card_summary_by_category_monthly);
                        break;
                    case CARD_CHART_PIE:
                        cardName = func.getstr(R.string.card_chart_pie_monthly);
                        break;

                }
                break;

            case FILTER_BY_YEAR: // year
                switch (card) {
                    case CARD_BALANCE:
                        cardName = func.getstr(R.string.card_balance_yearly);
                        break;
                    case CARD_BALANCE_REMAININGS:
                        cardName = func.getstr(R.string.card_balance_remainings_yearly);
                        break;
                    case CARD_SUMMARY_BY_CATEGORY:
                        cardName = func.getstr(R.string.card_summary_by_category_yearly);
                        break;
                    case CARD_CHART_PIE:
                        cardName = func.getstr(R.string.card_chart_pie_yearly);
                        break;

                }
                break;

        }

        return cardName;
    }

    /**
     * Returns the subtitle for the selected period. It is the formatted day, the week range or
     * biweek label followed by the year, the month name followed by the year, or the year alone.
     */
    private String getSubTitlePeriod() {
        String subTitle = "";

        switch (period) {
            case FILTER_BY_DAY: // day
                subTitle = func.getDateToDisplay(date);
                break;
            case FILTER_BY_WEEK: // week
                subTitle = func.getWeekPeriod(date) + ", " + year;
                break;
            case FILTER_BY_BIWEEK: // biweek
                subTitle = getBiweek(date) + ", " + year;
                break;
            case FILTER_BY_MONTH: // month

                String strMonth = func.getMonthName(date);

                subTitle = strMonth + ", " + year;
                break;
            case FILTER_BY_YEAR: // year
                subTitle = func.getYear(date);
                break;
        }
        return subTitle;
    }

    /**
     * Turns the 1-based biweek of date into a 0-based index into the labels returned for the year
     * field; for example, biweek 6 reads entry 5.
     */
    private String getBiweek(String date) {
        int biweek = func.strToInt(func.getBiweek(date)) - 1;

        List<String> biweeekList = func.getBiweeks(String.valueOf(year));
        return biweeekList.get(biweek);
    }

    /**
     * ContextCompat.getColor resolves the colour resource against the context across Android
     * versions.
     */
    private int getColor(int id) {
        return ContextCompat.getColor(context, id);
    }

}
