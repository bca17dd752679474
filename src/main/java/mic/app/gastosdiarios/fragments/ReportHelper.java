/*
 * Holds what the three report screens share: the movements query for the current account, the
 * account popup and, for the date and category reports, a chosen period kept in preferences under
 * a per-screen prefix. A screen builds it with a Runnable that redraws the screen, calls
 * loadPeriod before any period method, then calls setControls to bind arrows, chooser and toolbar
 * buttons. Picking an account, choosing a period, pressing an arrow or calling setPeriod each
 * saves its preferences and then runs that Runnable, which reads getPeriodLabel, getPeriodName and
 * queryPeriod back. A period code is screen-specific; kind maps it to day, week, biweek, month or
 * year by its position in codes.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * What the report screens share: the account popup, the current account's movements query and, for the reports by
 * date and by category, the chosen day, week, biweek, month or year kept in preferences. onChanged shows the screen again.
 */
class ReportHelper {

    /** Positions in the period codes given to loadPeriod. */
    private static final int DAY = 0, WEEK = 1, BIWEEK = 2, MONTH = 3;

    private Context context;
    private Activity activity;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    private SharedPreferences preferences;
    /**
     * Runs after every change of account or period so the owning screen redraws.
     */
    private Runnable onChanged;
    /**
     * prefix and codes are set only by loadPeriod; the period methods depend on them.
     */
    private String prefix;
    private int[] codes;
    private List<String> names;
    /**
     * A day/month/year date with two-digit day and month, inside the current period. setPeriod
     * recomputes week, biweek, month and year from it.
     */
    private String date;
    private int period, week, biweek, month, year;

    ReportHelper(Context context, Activity activity, Function func, CustomDialog dialog, Database database, Runnable onChanged) {
        this.context = context;
        this.activity = activity;
        this.func = func;
        this.dialog = dialog;
        this.database = database;
        this.onChanged = onChanged;
        preferences = func.getSharedPreferences();
    }

    /** Movements of the current account matching the condition; transfers are left out for "all". */
    Cursor query(String columns, String condition, String tail, String... values) {
        // The caller's values are copied into a list so the transfer name can be appended as one
        // more parameter.
        List<String> args = new ArrayList<>();
        for (String value : values) {
            args.add(value);
        }
        // The condition's placeholders bind to values in order, and the transfer name is bound
        // after them, so tail must contain no placeholders.
        String sql = "SELECT " + columns + " FROM movimientos WHERE " + func.getSqlAccount() + "AND " + condition;
        // Only for the "all" account, movements whose category is the transfer name are left out.
        if (func.getCurrentAccount().equals(func.getstr(R.string.all))) {
            sql += " AND categoria <> ?";
            args.add(func.getstr(R.string.dialog_transfer));
        }
        return database.getWritableDatabase().rawQuery(sql + " " + tail, args.toArray(new String[0]));
    }

    void showPopupAccounts(View view) {
        final List<RowImageText> list = database.getAccountsImagesText(func.getCurrentAccount(), true);
        final PopupWindow popup = dialog.buildPopupWindow(view);
        ListView listChoice = new ListView(context);
        listChoice.setAdapter(new AdapterImageText(context, list, false));
        listChoice.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RowImageText row = list.get(position);
                // The account's name and image are saved before the callback runs, because the
                // screens read the current account back through func.
                preferences.edit().putString("current_account", row.getText()).apply();
                preferences.edit().putInt("current_account_image", row.getResource()).apply();
                popup.dismiss();
                onChanged.run();
            }
        });
        popup.setContentView(listChoice);
        View v = popup.getContentView();
        // The x offset of the anchor's width minus the content's width lines the popup's right
        // edge up with the anchor's.
        popup.showAsDropDown(view, view.getWidth() - v.getMeasuredWidth(), 0);
    }

    /**
     * Reads the period saved under prefix (prefix_period, _date, _week, _biweek, _month_number, _year). codes are the
     * period codes of the day, week, biweek, month and year, in that order: positions of their names in arrayId.
     */
    void loadPeriod(String prefix, int arrayId, int[] codes) {
        this.prefix = prefix;
        this.codes = codes;
        // With nothing saved the period is the month's code, and the date is today.
        period = preferences.getInt(prefix + "_period", codes[MONTH]);
        date = preferences.getString(prefix + "_date", func.getDate());
        // Week, biweek, month and year are stored as strings. When missing, each one is derived
        // from date, so they describe the same day.
        week = func.strToInt(preferences.getString(prefix + "_week", func.getWeek(date)));
        biweek = func.strToInt(preferences.getString(prefix + "_biweek", func.getBiweek(date)));
        month = func.strToInt(preferences.getString(prefix + "_month_number", func.getMonth(date)));
        year = func.strToInt(preferences.getString(prefix + "_year", func.getYear(date)));
        List<String> items = func.getListFromResource(arrayId);
        names = new ArrayList<>();
        // Names are kept in codes order, so chooser position i maps to codes[i]. For example,
        // codes {0, 3, 4, 5, 6} take items 0, 3, 4, 5 and 6 of the array.
        for (int code : codes) {
            names.add(items.get(code));
        }
    }

    int getPeriod() {
        return period;
    }

    int getYear() {
        return year;
    }

    /** Position of the period in codes; -1 for a code not there, which counts as a year (and shows the day's name). */
    private int kind() {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == period) return i;
        }
        return -1;
    }

    /** The period's arrows and chooser, and the toolbar's account popup and share button, which runs export. */
    void setControls(Theme appTheme, final TextView spinnerPeriod, final Runnable export) {
        // The arrows step through the period by kind; move saves and redraws.
        appTheme.setImageButtonCell(R.id.buttonLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(-1);
            }
        });
        appTheme.setImageButtonCell(R.id.buttonRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(1);
            }
        });
        spinnerPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePeriod(spinnerPeriod);
            }
        });
        // setOnClickListener replaces the previous screen's listener on these shared toolbar
        // buttons.
        ActivityMain.actionButtonAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAccounts(ActivityMain.toolbar);
            }
        });
        ActivityMain.actionButtonShare.setVisibility(View.VISIBLE);
        ActivityMain.actionButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                export.run();
            }
        });
    }

    void choosePeriod(TextView spinner) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            // The list is built from names, so the tapped position indexes codes directly.
            ListView listView = func.createListToChoose(dlg, spinner.getText().toString(), names);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the kind changes while date and the numbers stay the same, so the new
                    // period is the one that contains the current date. For example, from a month
                    // view on 01/03 a week choice shows the week of 1 March.
                    period = codes[position];
                    savePeriod();
                    onChanged.run();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /** Moves one period back (-1) or forward (1). */
    void move(int step) {
        // -1, a code not in codes, falls to default and steps by a year.
        switch (kind()) {
            case DAY:
                // GregorianCalendar is lenient by default, so the day rolls over: 31 January plus
                // 1 gives 1 February, and day 1 minus 1 gives the previous month's last day.
                GregorianCalendar c = new GregorianCalendar(func.strToInt(func.getYear(date)), func.strToInt(func.getMonth(date)) - 1,
                        func.strToInt(func.getDay(date)) + step);
                date = func.doubleDigit(c.get(GregorianCalendar.DAY_OF_MONTH)) + "/"
                        + func.doubleDigit(c.get(GregorianCalendar.MONTH) + 1) + "/" + c.get(GregorianCalendar.YEAR);
                break;
            case WEEK:
                week += step;
                // Stepping back from week 1 goes to the last week of the previous year, and
                // stepping past the last week goes to week 1 of the next year.
                if (week < 1) {
                    year--;
                    week = func.getMaxWeeksOfYear(year);
                } else if (week > func.getMaxWeeksOfYear(year)) {
                    year++;
                    week = 1;
                }
                date = func.getWeekDate(week, year);
                break;
            case BIWEEK:
                biweek += step;
                // Two biweeks per month make 24 a year, wrapping like the weeks.
                if (biweek < 1) {
                    year--;
                    biweek = 24;
                } else if (biweek > 24) {
                    year++;
                    biweek = 1;
                }
                // Odd biweeks start on the 1st and even ones on the 16th of month (biweek + 1) /
                // 2. For example, biweek 5 gives 01/03 and biweek 6 gives 16/03.
                date = (biweek % 2 == 1 ? "01/" : "16/") + func.doubleDigit((biweek + 1) / 2) + "/" + year;
                break;
            case MONTH:
                month += step;
                // Month 12 plus 1 becomes month 1 of the next year, and month 1 minus 1 becomes
                // month 12 of the previous year.
                if (month < 1) {
                    year--;
                    month = 12;
                } else if (month > 12) {
                    year++;
                    month = 1;
                }
                date = "01/" + func.doubleDigit(month) + "/" + year;
                break;
            default:
                year += step;
                date = "01/01/" + year;
        }
        // setPeriod recomputes every number from the new date, so after a month step the week and
        // biweek also point at that month's first day.
        setPeriod(period, date);
    }

    /** Takes every period number from a date inside the period, then saves and shows it. */
    void setPeriod(int newPeriod, String newDate) {
        // Also called with a new code when the report by date drills down from a row.
        period = newPeriod;
        date = newDate;
        week = func.strToInt(func.getWeek(date));
        biweek = func.strToInt(func.getBiweek(date));
        month = func.strToInt(func.getMonth(date));
        year = func.strToInt(func.getYear(date));
        savePeriod();
        onChanged.run();
    }

    /** The current account's movements in the period. */
    Cursor queryPeriod(String columns, String tail) {
        // Each kind binds its own column. For example, month 3 gives "mes = ? AND year = ?" with
        // "3" and the year.
        switch (kind()) {
            case DAY:
                return query(columns, "fecha = ?", tail, date);
            case WEEK:
                return query(columns, "semana = ? AND year = ?", tail, String.valueOf(week), String.valueOf(year));
            case BIWEEK:
                return query(columns, "quincena = ? AND year = ?", tail, String.valueOf(biweek), String.valueOf(year));
            case MONTH:
                return query(columns, "mes = ? AND year = ?", tail, String.valueOf(month), String.valueOf(year));
            default:
                return query(columns, "year = ?", tail, String.valueOf(year));
        }
    }

    String getPeriodLabel() {
        // An unknown code, kind -1, shows the first name, which is the day's.
        return names.get(Math.max(kind(), 0));
    }

    String getPeriodName() {
        switch (kind()) {
            case DAY:
                return func.getCompleteDate(date);
            case WEEK:
                return func.getWeekPeriod(date) + ", " + year;
            case BIWEEK:
                // The list from getBiweeks is 0-based, hence biweek - 1.
                return func.getBiweeks(String.valueOf(year)).get(biweek - 1) + ", " + year;
            case MONTH:
                // Month numbers are 1-based, and R.array.months is 0-based.
                return func.getElementFromResource(month - 1, R.array.months) + ", " + year;
            default:
                return String.valueOf(year);
        }
    }

    private void savePeriod() {
        SharedPreferences.Editor edit = preferences.edit();
        // Writes all six values under the keys loadPeriod reads, in a single apply.
        edit.putInt(prefix + "_period", period);
        edit.putString(prefix + "_date", date);
        edit.putString(prefix + "_week", String.valueOf(week));
        edit.putString(prefix + "_biweek", String.valueOf(biweek));
        edit.putString(prefix + "_month_number", String.valueOf(month));
        edit.putString(prefix + "_year", String.valueOf(year));
        edit.apply();
    }
}
