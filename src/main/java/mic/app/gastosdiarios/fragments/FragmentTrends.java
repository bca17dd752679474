/*
 * Shows each expense category the user has picked as twelve rows, its spending in each month of
 * one year, for the current account. The picks live in the trends_categories preference and in
 * chosen, a TreeSet, so categories come out in string order. chooseCategories edits them and saves
 * before redrawing. The year starts at the current one each time the view is created and the
 * arrows move it, apart from the period preferences the other reports use. ReportHelper serves
 * here only for the account popup, whose callback redraws. updateTrends rebuilds the list and the
 * listCSV and listExport rows that the share button exports.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterChosenCategories;
import mic.app.gastosdiarios.adapters.AdapterReportByCategory;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.rows.RowCategory;
import mic.app.gastosdiarios.rows.RowCategoryIcon;
import mic.app.gastosdiarios.rows.RowExport;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.DrawableList;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Trends: for each chosen expense category, its amount in every month of the year on screen, for the current
 * account, with a bar against the category's highest month.
 */
public class FragmentTrends extends Fragment {

    private Activity activity;
    private Context context;
    private Function func;
    private CustomDialog dialog;
    /**
     * Queried directly, both for the category chooser and for the monthly sums.
     */
    private Database database;
    private SharedPreferences preferences;
    private ReportHelper report;
    private TextView textAccountName, textPeriod;
    private ListView listTrends;
    /**
     * A sorted copy of the saved set. It is edited in place and written back as a new HashSet.
     */
    private Set<String> chosen;
    private List<String[]> listCSV = new ArrayList<>();
    private List<RowExport> listExport = new ArrayList<>();
    /**
     * The year shown. It is never saved, so onCreateView resets it to the current year.
     */
    private int year;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTrends();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_trends, container, false);
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        Theme appTheme = new Theme(context, view);
        database = new Database(context);
        preferences = func.getSharedPreferences();
        report = new ReportHelper(context, activity, func, dialog, database, new Runnable() {
            @Override
            public void run() {
                updateTrends();
            }
        });
        year = func.strToInt(func.getYear(func.getDate()));
        // The set that getStringSet returns must not be modified, so a TreeSet copy is kept and
        // edited instead.
        chosen = new TreeSet<>(preferences.getStringSet("trends_categories", new HashSet<String>()));

        appTheme.setLayoutMain(R.id.layoutMain);
        textAccountName = appTheme.setTextView(R.id.textAccountName);
        textPeriod = appTheme.setCellSunday(R.id.textPeriod);
        listTrends = appTheme.setListView(R.id.listTrends, 1);
        listTrends.setEmptyView(appTheme.setTextView(R.id.textEmpty));

        // The categories spinner opens the chooser instead of a period list.
        appTheme.setSpinner(R.id.spinnerCategories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCategories();
            }
        });
        appTheme.setImageButtonCell(R.id.buttonLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bound is checked, so any year can be reached; a year without movements shows
                // twelve zero rows per category.
                year--;
                updateTrends();
            }
        });
        appTheme.setImageButtonCell(R.id.buttonRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year++;
                updateTrends();
            }
        });
        // The toolbar buttons are shared across screens, so they are rebound here. After the popup
        // saves a new account, its callback runs updateTrends.
        ActivityMain.actionButtonAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report.showPopupAccounts(ActivityMain.toolbar);
            }
        });
        ActivityMain.actionButtonShare.setVisibility(View.VISIBLE);
        ActivityMain.actionButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listExport is empty only when no category is chosen, because every chosen
                // category adds twelve rows, even all zero.
                if (listExport.isEmpty()) {
                    dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
                } else {
                    // The title uses the year on screen, which the exported rows also cover.
                    String title = func.getstr(R.string.title_activity_trends) + " - " + year;
                    new FileShare(context, activity).setFileExcelFromTrends(title, listCSV, listExport);
                }
            }
        });
        return view;
    }

    /** Multi-choice list of the current account's expense categories; OK keeps the checked ones. */
    private void chooseCategories() {
        final List<RowCategoryIcon> list = new ArrayList<>();
        DrawableList drawableList = new DrawableList();
        // Gives one row per expense category name of the account. When a name appears more than
        // once, MAX(icono) picks a single icon for it.
        Cursor c = database.getCursor("SELECT categoria, MAX(icono) FROM categorias WHERE " + func.getSqlAccount()
                + "AND signo = '-' GROUP BY categoria ORDER BY categoria");
        while (c.moveToNext()) {
            // Categories already in chosen start checked.
            list.add(new RowCategoryIcon(c.getString(0), c.getString(1), drawableList.getCategoryDrawableByName(c.getString(1)),
                    chosen.contains(c.getString(0))));
        }
        c.close();
        // With no expense categories, the dialog for creating them is offered instead of an empty
        // list.
        if (list.isEmpty()) {
            dialog.dialogCreateCategories(func.getCurrentAccount());
        } else if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_list_buttons);
            dialog.setTitleDialog(R.id.titleDialog).setText(R.string.screens_choose_categories);
            final AdapterChosenCategories adapter = new AdapterChosenCategories(context, list);
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap only flips the row's check; nothing changes in chosen until OK.
                    list.get(position).setChecked(!list.get(position).isChecked());
                    adapter.notifyDataSetChanged();
                }
            });
            dialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing first drops any saved category missing from this account's list, so
                    // after OK chosen holds only checked categories of the current account. Cancel
                    // leaves chosen untouched.
                    chosen.clear();
                    for (RowCategoryIcon row : list) {
                        if (row.isChecked()) chosen.add(row.getCategory());
                    }
                    // A fresh HashSet is stored, so the preference never holds the TreeSet kept in
                    // chosen.
                    preferences.edit().putStringSet("trends_categories", new HashSet<>(chosen)).apply();
                    updateTrends();
                    dlg.dismiss();
                }
            });
            dialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    private void updateTrends() {
        textAccountName.setText(func.getCurrentAccount());
        textPeriod.setText(String.valueOf(year));
        // Indexed 0 to 11 below, so R.array.months needs twelve entries.
        List<String> months = func.getListFromResource(R.array.months);
        ArrayList<RowCategory> list = new ArrayList<>();
        listCSV = new ArrayList<>();
        listExport = new ArrayList<>();
        // One query per category. A category with no spending in the year still yields twelve zero
        // rows.
        for (String category : chosen) {
            double[] amounts = new double[12];
            double max = 0;
            // The category and year are bound as parameters; only "-" movements of that category
            // are summed, per month.
            Cursor c = database.getWritableDatabase().rawQuery("SELECT mes, SUM(cantidad) FROM movimientos WHERE "
                    + func.getSqlAccount() + "AND categoria = ? AND signo = '-' AND year = ? GROUP BY mes",
                    new String[]{category, String.valueOf(year)});
            while (c.moveToNext()) {
                int m = func.strToInt(c.getString(0));
                // Month values outside 1 to 12 are skipped, so they can't index past the array.
                if (m >= 1 && m <= 12) amounts[m - 1] = c.getDouble(1);
            }
            c.close();
            // max is the category's highest month, or 0 if all months are 0. For example, January
            // 40 and February 100 give a max of 100, so January's bar is 40 of 100.
            for (double amount : amounts) {
                max = Math.max(max, amount);
            }
            for (int m = 0; m < 12; m++) {
                String concept = months.get(m) + " " + year;
                // The concept joins category and month, so each row's text is distinct. max goes
                // in as the reference for the bar.
                list.add(new RowCategory(category + ", " + months.get(m), category, "-", amounts[m], max, 0));
                listCSV.add(new String[]{concept, category, func.formatDouble(amounts[m])});
                // Export rows here carry no number, only the month with year, the category and the
                // amount.
                listExport.add(new RowExport(concept, category, amounts[m]));
            }
        }
        listTrends.setAdapter(new AdapterReportByCategory(context, list));
    }
}
