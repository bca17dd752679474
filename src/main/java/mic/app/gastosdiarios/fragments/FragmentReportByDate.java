/*
 * Shows the current account's movements for the period held by a ReportHelper: a day lists each
 * movement, a week, biweek or month lists one income-and-expense row per date, and a year lists
 * one row per month. Tapping a row drills down, a date to its day and a month of the year to that
 * month, through setPeriod, which saves the period and calls updateReport again. updateReport also
 * refills listCSV, listExport and listDates, whose positions match the list rows. exportReport
 * passes the first two to FileShare. onCreateView must run before onResume draws the report.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterReportsDouble;
import mic.app.gastosdiarios.adapters.AdapterReportsSimple;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.rows.RowExport;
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
    /**
     * The order must be day, week, biweek, month, year, because ReportHelper maps a code to its
     * kind by its position in this array.
     */
    private static final int[] PERIODS = {BY_DAY, BY_WEEK, BY_BIWEEK, BY_MONTH, BY_YEAR};

    private Activity activity;
    private Context context;
    private Function func;
    private CustomDialog dialog;
    private ReportHelper report;
    private TextView textAccountName, spinnerPeriod, textPeriod, textTotal;
    private ListView listReport;
    private List<String[]> listCSV = new ArrayList<>();
    private List<RowExport> listExport = new ArrayList<>();
    /**
     * Holds the date for each row of the grouped views, indexed by list position, for the
     * drill-down; the day view leaves it empty.
     */
    private List<String> listDates = new ArrayList<>();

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
        report = new ReportHelper(context, activity, func, dialog, new Database(context), new Runnable() {
            @Override
            public void run() {
                updateReport();
            }
        });
        // Reads the report_date_* preferences; with nothing saved it opens on the month, because
        // codes[MONTH] is BY_MONTH = 5.
        report.loadPeriod("report_date", R.array.reports_02, PERIODS);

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
                if (report.getPeriod() != BY_DAY) {
                    // In the year view the row's date is the first of its month, so the month view
                    // opens on that month; in the other views the row's date becomes a single day.
                    report.setPeriod(report.getPeriod() == BY_YEAR ? BY_MONTH : BY_DAY, listDates.get(position));
                }
            }
        });

        report.setControls(appTheme, spinnerPeriod, new Runnable() {
            @Override
            public void run() {
                exportReport();
            }
        });
        return view;
    }

    private void updateReport() {
        textAccountName.setText(func.getCurrentAccount());
        spinnerPeriod.setText(report.getPeriodLabel());
        textPeriod.setText(report.getPeriodName());
        listCSV = new ArrayList<>();
        listExport = new ArrayList<>();
        listDates = new ArrayList<>();
        double totalIncome = 0, totalExpense = 0;
        // n numbers the export rows from 1. year is read before the queries so the year view can
        // build each month's date.
        int n = 1, period = report.getPeriod(), year = report.getYear();
        Cursor c;
        if (period == BY_DAY) {
            List<RowReportSimple> list = new ArrayList<>();
            // Gives one row per movement, in fecha_idx order, with no grouping.
            c = report.queryPeriod("categoria, cantidad, signo, detalle", "ORDER BY fecha_idx");
            while (c.moveToNext()) {
                String sign = c.getString(2);
                // A null detail becomes an empty string, so the CSV and the export row always get
                // text.
                String detail = c.getString(3) == null ? "" : c.getString(3);
                double amount = c.getDouble(1);
                // Each movement lands on one side: "+" counts as income and any other sign as
                // expense, with 0 on the other side.
                double income = sign.equals("+") ? amount : 0;
                double expense = sign.equals("+") ? 0 : amount;
                list.add(new RowReportSimple(sign, c.getString(0), amount, detail));
                // Only the nonzero side is written, so a movement with a zero amount leaves both
                // amount cells empty.
                listCSV.add(new String[]{String.valueOf(n), c.getString(0), income > 0 ? func.formatDouble(income) : "",
                        expense > 0 ? func.formatDouble(expense) : "", detail});
                listExport.add(new RowExport(n++, c.getString(0), income, expense, detail));
                totalIncome += income;
                totalExpense += expense;
            }
            listReport.setAdapter(new AdapterReportsSimple(context, list, Gravity.LEFT));
        } else {
            List<RowReportDouble> list = new ArrayList<>();
            // Two sums per group, of "+" and of "-" movements. A sign that is neither adds to
            // neither sum, unlike the day view, where it counts as an expense.
            String sums = ", SUM(CASE WHEN signo = '+' THEN cantidad ELSE 0 END), SUM(CASE WHEN signo = '-' THEN cantidad ELSE 0 END)";
            if (period == BY_YEAR) {
                // The cast orders months numerically, so a stored "10" sorts after "9" rather than
                // after "1".
                c = report.queryPeriod("mes" + sums, "GROUP BY mes ORDER BY CAST(mes AS INTEGER)");
            } else {
                // Each date group is placed by its earliest fecha_idx.
                c = report.queryPeriod("fecha" + sums, "GROUP BY fecha ORDER BY MIN(fecha_idx)");
            }
            while (c.moveToNext()) {
                // In the year view the month number becomes the first of that month: month 3 gives
                // "01/03/" plus the year. The other views keep the stored date.
                listDates.add(period == BY_YEAR ? "01/" + func.doubleDigit(func.strToInt(c.getString(0))) + "/" + year : c.getString(0));
                // The month number is 1-based and R.array.months is 0-based, hence the minus one.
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
        // Both branches leave c open until this single close.
        c.close();
        // The balance line is total income minus total expense over all rows, in both views.
        textTotal.setText(func.getstr(R.string.screens_balance) + ": " + func.formatDouble(totalIncome - totalExpense));
    }

    private void exportReport() {
        if (listExport.isEmpty()) {
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        } else {
            String title = func.getstr(R.string.title_activity_report_by_date) + " - " + textPeriod.getText();
            // 0 marks the day view's movement rows, which have five CSV columns with a detail; 1
            // marks the per-date sums, which have four.
            new FileShare(context, activity).setFileExcelFromReportByDate(title, report.getPeriod() == BY_DAY ? 0 : 1, listCSV, listExport);
        }
    }
}
