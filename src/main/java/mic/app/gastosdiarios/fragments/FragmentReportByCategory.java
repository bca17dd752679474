package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterReportByCategory;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.graphics.ChartView;
import mic.app.gastosdiarios.rows.RowCategory;
import mic.app.gastosdiarios.rows.RowExport;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Colors;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Report by category: the total of each category (expenses first, then incomes) in the chosen day, week, biweek,
 * month or year, with a bar against its sign's total and a chart of the expenses, for the current account.
 */
public class FragmentReportByCategory extends Fragment {

    /** Period codes are positions in R.array.reports_03, as AdapterCardviews writes them to report_category_period. */
    private static final int BY_DAY = 0, BY_WEEK = 2, BY_BIWEEK = 3, BY_MONTH = 4, BY_YEAR = 5;
    private static final int[] PERIODS = {BY_DAY, BY_WEEK, BY_BIWEEK, BY_MONTH, BY_YEAR};

    private Activity activity;
    private Context context;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    private Theme appTheme;
    private SharedPreferences preferences;
    private TextView textAccountName, spinnerPeriod, textPeriod, textTotal;
    private ListView listReport;
    private FrameLayout frameChart;
    private List<String> listPeriods;
    private List<String[]> listCSV = new ArrayList<>();
    private List<RowExport> listExport = new ArrayList<>();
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
        View view = inflater.inflate(R.layout.fragment_report_by_category, container, false);
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        appTheme = new Theme(context, view);
        database = new Database(context);
        preferences = func.getSharedPreferences();

        period = preferences.getInt("report_category_period", BY_MONTH);
        date = preferences.getString("report_category_date", func.getDate());
        week = func.strToInt(preferences.getString("report_category_week", func.getWeek(date)));
        biweek = func.strToInt(preferences.getString("report_category_biweek", func.getBiweek(date)));
        month = func.strToInt(preferences.getString("report_category_month_number", func.getMonth(date)));
        year = func.strToInt(preferences.getString("report_category_year", func.getYear(date)));
        List<String> items = func.getListFromResource(R.array.reports_03);
        listPeriods = new ArrayList<>();
        for (int code : PERIODS) {
            listPeriods.add(items.get(code));
        }

        appTheme.setLayoutMain(R.id.layoutMain);
        textAccountName = appTheme.setTextView(R.id.textAccountName);
        spinnerPeriod = appTheme.setSpinner(R.id.spinnerPeriod);
        textPeriod = appTheme.setCellSunday(R.id.textPeriod);
        textTotal = appTheme.setTotalText(R.id.textTotal);
        frameChart = (FrameLayout) view.findViewById(R.id.frameChart);
        listReport = appTheme.setListView(R.id.listReport, 1);
        listReport.setEmptyView(appTheme.setTextView(R.id.textEmpty));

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
        week = func.strToInt(func.getWeek(date));
        biweek = func.strToInt(func.getBiweek(date));
        month = func.strToInt(func.getMonth(date));
        year = func.strToInt(func.getYear(date));
        saveChanges();
        updateReport();
    }

    /** Category totals of the current account and the chosen period; transfers are left out for "all". */
    private Cursor query() {
        List<String> args = new ArrayList<>();
        String sql = "SELECT categoria, signo, SUM(cantidad), COUNT(*) FROM movimientos WHERE " + func.getSqlAccount();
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
        sql += " GROUP BY categoria, signo ORDER BY signo DESC, SUM(cantidad) DESC";
        return database.getWritableDatabase().rawQuery(sql, args.toArray(new String[0]));
    }

    private void updateReport() {
        textAccountName.setText(func.getCurrentAccount());
        spinnerPeriod.setText(listPeriods.get(indexOf(period)));
        textPeriod.setText(getPeriodName());
        ArrayList<RowCategory> list = new ArrayList<>();
        ArrayList<RowCategory> listExpenses = new ArrayList<>();
        double totalIncome = 0, totalExpense = 0;
        Cursor c = query();
        while (c.moveToNext()) {
            RowCategory row = new RowCategory(c.getString(0), c.getString(0), c.getString(1), c.getDouble(2), 0, c.getInt(3));
            list.add(row);
            if (row.getSign().equals("+")) {
                totalIncome += row.getAmount();
            } else {
                totalExpense += row.getAmount();
                listExpenses.add(row);
            }
        }
        c.close();
        listCSV = new ArrayList<>();
        listExport = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            RowCategory row = list.get(i);
            row.setTotal(row.getSign().equals("+") ? totalIncome : totalExpense);
            listCSV.add(new String[]{String.valueOf(i + 1), row.getConcept(), func.formatDouble(row.getAmount())});
            listExport.add(new RowExport(i + 1, row.getConcept(), row.getAmount()));
        }
        listReport.setAdapter(new AdapterReportByCategory(context, list));
        frameChart.removeAllViews();
        frameChart.setVisibility(listExpenses.isEmpty() ? View.GONE : View.VISIBLE);
        if (!listExpenses.isEmpty()) {
            frameChart.addView(new ChartView(context, appTheme.getBackgroundColor(), listExpenses, new Colors(context).getListColors(4)));
        }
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
            String title = func.getstr(R.string.title_activity_report_by_category) + " - " + textPeriod.getText();
            new FileShare(context, activity).setFileExcelFromReportByCategory(title, listCSV, listExport);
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
        edit.putInt("report_category_period", period);
        edit.putString("report_category_date", date);
        edit.putString("report_category_week", String.valueOf(week));
        edit.putString("report_category_biweek", String.valueOf(biweek));
        edit.putString("report_category_month_number", String.valueOf(month));
        edit.putString("report_category_year", String.valueOf(year));
        edit.apply();
    }
}
