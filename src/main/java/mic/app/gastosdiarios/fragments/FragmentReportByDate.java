package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import mic.app.gastosdiarios.adapters.AdapterReportsDouble;
import mic.app.gastosdiarios.adapters.AdapterReportsSimple;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.rows.RowExport;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.rows.RowReportDouble;
import mic.app.gastosdiarios.rows.RowReportSimple;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Report by date: a day's movements, or the income, expense and balance of each day (each month for a year) of the
 * chosen week, biweek, month or year, for the current account.
 */
public class FragmentReportByDate extends Fragment {

    /** Period codes are positions in R.array.reports_02, as AdapterCardviews writes them to report_date_period. */
    private static final int BY_DAY = 0, BY_WEEK = 3, BY_BIWEEK = 4, BY_MONTH = 5, BY_YEAR = 6;
    private static final int[] PERIODS = {BY_DAY, BY_WEEK, BY_BIWEEK, BY_MONTH, BY_YEAR};

    private Activity activity;
    private Context context;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    private SharedPreferences preferences;
    private TextView textAccountName, spinnerPeriod, textPeriod, textTotal;
    private ListView listReport;
    private List<String> listPeriods;
    private List<String[]> listCSV = new ArrayList<>();
    private List<RowExport> listExport = new ArrayList<>();
    private List<String> listDates = new ArrayList<>();
    private String date;
    private int period, week, biweek, month, year;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateReport();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_report_by_date, container, false);
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        Theme appTheme = new Theme(context, view);
        database = new Database(context);
        preferences = func.getSharedPreferences();

        period = preferences.getInt("report_date_period", BY_MONTH);
        date = preferences.getString("report_date_date", func.getDate());
        week = func.strToInt(preferences.getString("report_date_week", func.getWeek(date)));
        biweek = func.strToInt(preferences.getString("report_date_biweek", func.getBiweek(date)));
        month = func.strToInt(preferences.getString("report_date_month_number", func.getMonth(date)));
        year = func.strToInt(preferences.getString("report_date_year", func.getYear(date)));
        List<String> items = func.getListFromResource(R.array.reports_02);
        listPeriods = new ArrayList<>();
        for (int code : PERIODS) {
            listPeriods.add(items.get(code));
        }

        appTheme.setLayoutMain(R.id.layoutMain);
        textAccountName = appTheme.setTextView(R.id.textAccountName);
        spinnerPeriod = appTheme.setSpinner(R.id.spinnerPeriod);
        textPeriod = appTheme.setCellSunday(R.id.textPeriod);
        textTotal = appTheme.setTotalText(R.id.textTotal);
        listReport = appTheme.setListView(R.id.listReport, 1);
        listReport.setEmptyView(appTheme.setTextView(R.id.textEmpty));
        listReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A day opens its movements, a month of the year view opens that month.
                if (period != BY_DAY) {
                    period = period == BY_YEAR ? BY_MONTH : BY_DAY;
                    setDate(listDates.get(position));
                }
            }
        });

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
                getListPeriods();
            }
        });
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
                exportReport();
            }
        });
        return view;
    }

    private void getListPeriods() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = func.createListToChoose(dlg, spinnerPeriod.getText().toString(), listPeriods);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    period = PERIODS[position];
                    saveChanges();
                    updateReport();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /** Moves one period back (-1) or forward (1), then takes every period number from a date inside it. */
    private void move(int step) {
        switch (period) {
            case BY_DAY:
                GregorianCalendar c = new GregorianCalendar(func.strToInt(func.getYear(date)), func.strToInt(func.getMonth(date)) - 1,
                        func.strToInt(func.getDay(date)) + step);
                date = func.doubleDigit(c.get(GregorianCalendar.DAY_OF_MONTH)) + "/"
                        + func.doubleDigit(c.get(GregorianCalendar.MONTH) + 1) + "/" + c.get(GregorianCalendar.YEAR);
                break;
            case BY_WEEK:
                week += step;
                if (week < 1) {
                    year--;
                    week = func.getMaxWeeksOfYear(year);
                } else if (week > func.getMaxWeeksOfYear(year)) {
                    year++;
                    week = 1;
                }
                date = func.getWeekDate(week, year);
                break;
            case BY_BIWEEK:
                biweek += step;
                if (biweek < 1) {
                    year--;
                    biweek = 24;
                } else if (biweek > 24) {
                    year++;
                    biweek = 1;
                }
                date = (biweek % 2 == 1 ? "01/" : "16/") + func.doubleDigit((biweek + 1) / 2) + "/" + year;
                break;
            case BY_MONTH:
                month += step;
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
        setDate(date);
    }

    /** Takes every period number from a date inside the period, then shows it. */
    private void setDate(String newDate) {
        date = newDate;
        week = func.strToInt(func.getWeek(date));
        biweek = func.strToInt(func.getBiweek(date));
        month = func.strToInt(func.getMonth(date));
        year = func.strToInt(func.getYear(date));
        saveChanges();
        updateReport();
    }

    /** Runs a query on movimientos of the current account and the chosen period; transfers are left out for "all". */
    private Cursor query(String columns, String tail) {
        List<String> args = new ArrayList<>();
        String sql = "SELECT " + columns + " FROM movimientos WHERE " + func.getSqlAccount();
        switch (period) {
            case BY_DAY:
                sql += "AND fecha = ?";
                args.add(date);
                break;
            case BY_WEEK:
                sql += "AND semana = ? AND year = ?";
                args.add(String.valueOf(week));
                break;
            case BY_BIWEEK:
                sql += "AND quincena = ? AND year = ?";
                args.add(String.valueOf(biweek));
                break;
            case BY_MONTH:
                sql += "AND mes = ? AND year = ?";
                args.add(String.valueOf(month));
                break;
            default:
                sql += "AND year = ?";
        }
        if (period != BY_DAY) {
            args.add(String.valueOf(year));
        }
        if (func.getCurrentAccount().equals(func.getstr(R.string.all))) {
            sql += " AND categoria <> ?";
            args.add(func.getstr(R.string.dialog_transfer));
        }
        return database.getWritableDatabase().rawQuery(sql + " " + tail, args.toArray(new String[0]));
    }

    private void updateReport() {
        textAccountName.setText(func.getCurrentAccount());
        spinnerPeriod.setText(listPeriods.get(indexOf(period)));
        textPeriod.setText(getPeriodName());
        listCSV = new ArrayList<>();
        listExport = new ArrayList<>();
        listDates = new ArrayList<>();
        double totalIncome = 0, totalExpense = 0;
        int n = 1;
        Cursor c;
        if (period == BY_DAY) {
            List<RowReportSimple> list = new ArrayList<>();
            c = query("categoria, cantidad, signo, detalle", "ORDER BY fecha_idx");
            while (c.moveToNext()) {
                String sign = c.getString(2);
                String detail = c.getString(3) == null ? "" : c.getString(3);
                double amount = c.getDouble(1);
                double income = sign.equals("+") ? amount : 0;
                double expense = sign.equals("+") ? 0 : amount;
                list.add(new RowReportSimple(sign, c.getString(0), amount, detail));
                listCSV.add(new String[]{String.valueOf(n), c.getString(0), income > 0 ? func.formatDouble(income) : "",
                        expense > 0 ? func.formatDouble(expense) : "", detail});
                listExport.add(new RowExport(n++, c.getString(0), income, expense, detail));
                totalIncome += income;
                totalExpense += expense;
            }
            listReport.setAdapter(new AdapterReportsSimple(context, list, Gravity.LEFT));
        } else {
            List<RowReportDouble> list = new ArrayList<>();
            String sums = ", SUM(CASE WHEN signo = '+' THEN cantidad ELSE 0 END), SUM(CASE WHEN signo = '-' THEN cantidad ELSE 0 END)";
            if (period == BY_YEAR) {
                c = query("mes" + sums, "GROUP BY mes ORDER BY CAST(mes AS INTEGER)");
            } else {
                c = query("fecha" + sums, "GROUP BY fecha ORDER BY MIN(fecha_idx)");
            }
            while (c.moveToNext()) {
                listDates.add(period == BY_YEAR ? "01/" + func.doubleDigit(func.strToInt(c.getString(0))) + "/" + year : c.getString(0));
                String title = period == BY_YEAR ? func.getElementFromResource(func.strToInt(c.getString(0)) - 1, R.array.months)
                        : func.getCompleteDate(c.getString(0));
                list.add(new RowReportDouble(title, func.getstr(R.string.screens_income), func.getstr(R.string.screens_expense),
                        c.getDouble(1), c.getDouble(2)));
                listCSV.add(new String[]{String.valueOf(n), title, func.formatDouble(c.getDouble(1)), func.formatDouble(c.getDouble(2))});
                listExport.add(new RowExport(n++, title, c.getDouble(1), c.getDouble(2), ""));
                totalIncome += c.getDouble(1);
                totalExpense += c.getDouble(2);
            }
            listReport.setAdapter(new AdapterReportsDouble(context, list));
        }
        c.close();
        textTotal.setText(func.getstr(R.string.screens_balance) + ": " + func.formatDouble(totalIncome - totalExpense));
    }

    private int indexOf(int code) {
        for (int i = 0; i < PERIODS.length; i++) {
            if (PERIODS[i] == code) return i;
        }
        return 0;
    }

    private String getPeriodName() {
        switch (period) {
            case BY_DAY:
                return func.getCompleteDate(date);
            case BY_WEEK:
                return func.getWeekPeriod(date) + ", " + year;
            case BY_BIWEEK:
                return func.getBiweeks(String.valueOf(year)).get(biweek - 1) + ", " + year;
            case BY_MONTH:
                return func.getElementFromResource(month - 1, R.array.months) + ", " + year;
            default:
                return String.valueOf(year);
        }
    }

    private void exportReport() {
        if (listExport.isEmpty()) {
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        } else {
            String title = func.getstr(R.string.title_activity_report_by_date) + " - " + textPeriod.getText();
            new FileShare(context, activity).setFileExcelFromReportByDate(title, period == BY_DAY ? 0 : 1, listCSV, listExport);
        }
    }

    private void showPopupAccounts(View view) {
        final List<RowImageText> list = database.getAccountsImagesText(func.getCurrentAccount(), true);
        final PopupWindow popup = dialog.buildPopupWindow(view);
        ListView listChoice = new ListView(context);
        listChoice.setAdapter(new AdapterImageText(context, list, false));
        listChoice.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RowImageText row = list.get(position);
                preferences.edit().putString("current_account", row.getText()).apply();
                preferences.edit().putInt("current_account_image", row.getResource()).apply();
                popup.dismiss();
                updateReport();
            }
        });
        popup.setContentView(listChoice);
        View v = popup.getContentView();
        popup.showAsDropDown(view, view.getWidth() - v.getMeasuredWidth(), 0);
    }

    private void saveChanges() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("report_date_period", period);
        edit.putString("report_date_date", date);
        edit.putString("report_date_week", String.valueOf(week));
        edit.putString("report_date_biweek", String.valueOf(biweek));
        edit.putString("report_date_month_number", String.valueOf(month));
        edit.putString("report_date_year", String.valueOf(year));
        edit.apply();
    }
}
