/*
 * Works out the current account's average net amount per month that has movements and projects it
 * over the next twelve months with a running total. updateProjections runs in onResume and fills
 * three lists at once: rows for the adapter, formatted strings for the spreadsheet export and raw
 * values for it. The save button exports those lists, so the export always matches the last
 * refresh.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterProjections;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.rows.RowExport;
import mic.app.gastosdiarios.rows.RowProjections;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Projections: the current account's average net amount per recorded month, projected over the next twelve
 * months with its running subtotal.
 */
public class FragmentProjections extends Fragment {

    /**
     * Number of future months projected, starting with the month after today.
     */
    private static final int MONTHS = 12;

    private Activity activity;
    private Context context;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    private TextView textAccountName, textAverage;
    private ListView listProjections;
    /**
     * Display strings for each projected month, in the same order as listExport; both are replaced
     * on every refresh.
     */
    private List<String[]> listCSV = new ArrayList<>();
    private List<RowExport> listExport = new ArrayList<>();

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateProjections();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_projections, container, false);
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        Theme appTheme = new Theme(context, view);
        database = new Database(context);

        appTheme.setLayoutMain(R.id.layoutMain);
        textAccountName = appTheme.setTextView(R.id.textAccountName);
        textAverage = appTheme.setTotalText(R.id.textAverage);
        listProjections = appTheme.setListView(R.id.listProjections, 1);
        listProjections.setEmptyView(appTheme.setTextView(R.id.textEmpty));

        ActivityMain.actionButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listExport stays empty when the average is zero, so there is nothing to export
                // and an attention dialog is shown.
                if (listExport.isEmpty()) {
                    dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
                } else {
                    new FileShare(context, activity).setFileExcelFromProjections(listCSV, listExport);
                }
            }
        });
        return view;
    }

    private void updateProjections() {
        textAccountName.setText(func.getCurrentAccount());
        // Incomes ("+") add and all other signs subtract. The count is the number of distinct
        // year/month pairs that have movements, so months without movements do not lower the
        // average.
        String sql = "SELECT SUM(CASE WHEN signo = '+' THEN cantidad ELSE -cantidad END), COUNT(DISTINCT year || '/' || mes)"
                + " FROM movimientos WHERE " + func.getSqlAccount();
        String[] args = null;
        // With "all" accounts selected, transfer movements are left out.
        if (func.getCurrentAccount().equals(func.getstr(R.string.all))) {
            sql += "AND categoria <> ?";
            args = new String[]{func.getstr(R.string.dialog_transfer)};
        }
        double average = 0;
        Cursor c = database.getWritableDatabase().rawQuery(sql, args);
        // With no matching movements the month count is 0, so average stays 0 and no division
        // happens. For example, +300 and -100 spread over 2 months give 200 / 2 = 100.
        if (c.moveToFirst() && c.getInt(1) > 0) {
            average = c.getDouble(0) / c.getInt(1);
        }
        c.close();
        textAverage.setText(getString(R.string.screens_average, func.formatDouble(average)));

        List<RowProjections> list = new ArrayList<>();
        listCSV = new ArrayList<>();
        listExport = new ArrayList<>();
        // A zero average gives an empty projection, and the empty view is shown.
        if (average != 0) {
            String today = func.getDate();
            int day = func.strToInt(func.getDay(today));
            int month = func.strToInt(func.getMonth(today));
            int year = func.strToInt(func.getYear(today));
            double subtotal = 0;
            for (int i = 1; i <= MONTHS; i++) {
                // The month is 0-based here and may run past 11; GregorianCalendar rolls it into
                // the next year. For example, month 11 with i = 3 gives index 13, which is month 2
                // of the following year.
                GregorianCalendar cal = new GregorianCalendar(year, month - 1 + i, 1);
                int m = cal.get(GregorianCalendar.MONTH) + 1, y = cal.get(GregorianCalendar.YEAR);
                // Today's day of the month is capped at the target month's length, so day 31
                // becomes 30 in a 30-day month and 28 or 29 in month 2. The date is built as
                // dd/mm/yyyy.
                String date = func.doubleDigit(Math.min(day, func.getMaxDayOfMonth(m, y))) + "/" + func.doubleDigit(m) + "/" + y;
                // The running total after month i equals average × i, because the same average is
                // added each month.
                subtotal += average;
                list.add(new RowProjections(String.valueOf(i), date, String.valueOf(average), String.valueOf(subtotal)));
                listCSV.add(new String[]{String.valueOf(i), func.getDateToDisplay(date), func.formatDouble(average), func.formatDouble(subtotal)});
                listExport.add(new RowExport(i, date, average, subtotal));
            }
        }
        listProjections.setAdapter(new AdapterProjections(context, list));
    }
}
