/*
 * Builds the per-category report of the current account for the period held by a ReportHelper.
 * updateReport asks the helper for the period's movements grouped by category and sign, sums
 * incomes and expenses, and fills the list, the expense chart and the balance line. onCreateView
 * must run before onResume, because updateReport uses the views, func and report set there; the
 * helper calls updateReport again whenever the account or period changes. Each update also
 * rebuilds listCSV and listExport, which exportReport hands to FileShare when the toolbar's share
 * button runs it.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterReportByCategory;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.graphics.ChartView;
import mic.app.gastosdiarios.rows.RowCategory;
import mic.app.gastosdiarios.rows.RowExport;
import mic.app.gastosdiarios.utils.Colors;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Report by category: the total of each category (expenses first, then incomes) in the chosen day, week, biweek,
 * month or year, with a bar against its sign's total and a chart of the expenses, for the current account.
 */
public class FragmentReportByCategory extends Fragment {

    /** Period codes of the day, week, biweek, month and year: positions in R.array.reports_03, as AdapterCardviews
     * writes them to report_category_period. */
    private static final int[] PERIODS = {0, 2, 3, 4, 5};

    /**
     * Set in onAttach, which runs before onCreateView passes it to CustomDialog and ReportHelper.
     */
    private Activity activity;
    private Context context;
    private Function func;
    private CustomDialog dialog;
    private Theme appTheme;
    private ReportHelper report;
    private TextView textAccountName, spinnerPeriod, textPeriod, textTotal;
    private ListView listReport;
    private FrameLayout frameChart;
    /**
     * Both export lists are replaced as a whole by each updateReport, so an export holds the rows
     * the screen last showed, in the same order.
     */
    private List<String[]> listCSV = new ArrayList<>();
    private List<RowExport> listExport = new ArrayList<>();

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        activity = getActivity();
    }

    /**
     * Redraws on every return to the screen, so the report picks up the account and period as they
     * are saved now.
     */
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
        // The context comes from the container, so container must be non-null when the view is
        // created.
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        appTheme = new Theme(context, view);
        // The Runnable lets the helper redraw this screen after an account, arrow or period
        // change. loadPeriod must follow before any query, because it sets the prefix and codes
        // that every period method reads.
        report = new ReportHelper(context, activity, func, dialog, new Database(context), new Runnable() {
            @Override
            public void run() {
                updateReport();
            }
        });
        // Reads the report_category_* preferences; with nothing saved it starts on the month,
        // because codes[MONTH] is PERIODS[3] = 4.
        report.loadPeriod("report_category", R.array.reports_03, PERIODS);

        appTheme.setLayoutMain(R.id.layoutMain);
        textAccountName = appTheme.setTextView(R.id.textAccountName);
        spinnerPeriod = appTheme.setSpinner(R.id.spinnerPeriod);
        textPeriod = appTheme.setCellSunday(R.id.textPeriod);
        textTotal = appTheme.setTotalText(R.id.textTotal);
        frameChart = (FrameLayout) view.findViewById(R.id.frameChart);
        listReport = appTheme.setListView(R.id.listReport, 1);
        listReport.setEmptyView(appTheme.setTextView(R.id.textEmpty));

        // Rebinds the arrows, the period chooser and the shared toolbar buttons to this screen;
        // the share button runs exportReport.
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
        ArrayList<RowCategory> list = new ArrayList<>();
        ArrayList<RowCategory> listExpenses = new ArrayList<>();
        double totalIncome = 0, totalExpense = 0;
        // Gives one row per category and sign. In descending order '-' (0x2D) sorts before '+'
        // (0x2B), so expenses come first, each sign ordered from its largest sum down.
        Cursor c = report.queryPeriod("categoria, signo, SUM(cantidad), COUNT(*)",
                "GROUP BY categoria, signo ORDER BY signo DESC, SUM(cantidad) DESC");
        while (c.moveToNext()) {
            // Category fills both the concept and the category. The sign totals are only known
            // once the whole cursor is read, so the second loop sets each row's total.
            RowCategory row = new RowCategory(c.getString(0), c.getString(0), c.getString(1), c.getDouble(2), 0, c.getInt(3));
            list.add(row);
            // Any sign other than "+" counts as an expense and is also charted.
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
            // Each row is measured against its own sign's total. For example, expenses Food 30 and
            // Rent 70 both get 100, so Food's bar is 30 of 100.
            row.setTotal(row.getSign().equals("+") ? totalIncome : totalExpense);
            // Expenses go out negative, so the file's total is the balance the screen shows.
            double amount = row.getSign().equals("+") ? row.getAmount() : -row.getAmount();
            // Rows are numbered from 1 in list order. The CSV holds the formatted amount and the
            // export row holds the raw double.
            listCSV.add(new String[]{String.valueOf(i + 1), row.getConcept(), func.formatDouble(amount)});
            listExport.add(new RowExport(i + 1, row.getConcept(), amount));
        }
        listReport.setAdapter(new AdapterReportByCategory(context, list));
        // The old chart is cleared first so updates don't stack charts; the frame stays hidden
        // while the period has no expenses.
        frameChart.removeAllViews();
        frameChart.setVisibility(listExpenses.isEmpty() ? View.GONE : View.VISIBLE);
        if (!listExpenses.isEmpty()) {
            // Only the expense rows are charted, with the first four colours from Colors.
            frameChart.addView(new ChartView(context, appTheme.getBackgroundColor(), listExpenses, new Colors(context).getListColors(4)));
        }
        // For example, incomes 500 and expenses 320 show the balance label followed by 180, as
        // formatDouble writes it.
        textTotal.setText(func.getstr(R.string.screens_balance) + ": " + func.formatDouble(totalIncome - totalExpense));
    }

    private void exportReport() {
        // listExport is empty when the period has no movements; in that case only a notice is
        // shown and no file is made.
        if (listExport.isEmpty()) {
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        } else {
            // The file title reuses the period name exactly as the screen shows it.
            String title = func.getstr(R.string.title_activity_report_by_category) + " - " + textPeriod.getText();
            new FileShare(context, activity).setFileExcelFromReportByCategory(title, listCSV, listExport);
        }
    }
}
