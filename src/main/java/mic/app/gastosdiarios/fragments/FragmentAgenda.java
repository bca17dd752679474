/*
 * Builds a month view of the current account: for each day it sums income and expense and carries
 * a running balance that starts from everything before the month. The days are shown both as a
 * list and as a week-by-week grid. month and year are the shared state; the arrow buttons step
 * them, and every refresh goes through updateAgenda(). That method rebuilds listDays, listCSV and
 * listExport together, so the list, the grid and the shared files agree. ReportHelper runs the
 * queries and is handed a callback that reruns updateAgenda. The floating buttons open
 * ActivityAddRecords on a chosen page.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterCalendar;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterReportsSimple;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.rows.RowCalendar;
import mic.app.gastosdiarios.rows.RowExport;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.rows.RowReportSimple;
import mic.app.gastosdiarios.rows.RowViewCalendar;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Agenda: every day of a month with its income, expense and the account's balance at the end of the day; a tap
 * on a day (list row or month-grid cell) lists its movements.
 */
public class FragmentAgenda extends Fragment {

    /**
     * Page indices of ActivityAddRecords that are stored in pager_index; LAST_FRAGMENT stores
     * nothing, so that screen keeps the page saved last.
     */
    private static final int FRAGMENT_ADD_INCOME = 0;
    private static final int FRAGMENT_ADD_EXPENSE = 1;
    private static final int FRAGMENT_TRANSFER = 2;
    private static final int LAST_FRAGMENT = 3;

    private Activity activity;
    private Context context;
    private Function func;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private ReportHelper report;
    private Theme appTheme;
    private LinearLayout gridAgenda;
    private TextView textAccountName, textPeriod;
    private ListView listAgenda;
    /**
     * listDays, listCSV and listExport hold one entry per day of the shown month, at index day -
     * 1.
     */
    private List<RowCalendar> listDays = new ArrayList<>();
    private List<String[]> listCSV = new ArrayList<>();
    private List<RowExport> listExport = new ArrayList<>();
    /**
     * month runs 1 to 12; the arrow handlers keep it in that range by carrying into year.
     */
    private int month, year;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by FileManager after a database restore; the agenda is read again below anyway.
        if (preferences.getBoolean("agenda_read_database", false)) {
            preferences.edit().putBoolean("agenda_read_database", false).apply();
        }
        updateAgenda();
        new SetAnalytics(context, activity, getClass().getSimpleName());

        // floating_button 1 is a single button that opens the last page; 2 is the menu with
        // income, expense and transfer sub buttons; any other value wires nothing here.
        int floatingButton = preferences.getInt("floating_button", 1);
        if (floatingButton == 1) {
            ActivityMain.floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is closed first, so it is not left open when the user returns.
                    ActivityMain.actionMenu.close(true);
                    changeActivity(LAST_FRAGMENT);
                }
            });
        }
        if (floatingButton == 2) {
            ActivityMain.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_ADD_INCOME);
                }
            });
            ActivityMain.buttonAddExpense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_ADD_EXPENSE);
                }
            });
            ActivityMain.buttonTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_TRANSFER);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        appTheme = new Theme(context, view);
        preferences = func.getSharedPreferences();
        // The callback lets ReportHelper redraw this agenda, for example after the account
        // changes.
        report = new ReportHelper(context, activity, func, dialog, new Database(context), new Runnable() {
            @Override
            public void run() {
                updateAgenda();
            }
        });
        // The agenda opens on the month of today's date; because the instance is retained, later
        // paging keeps the chosen month.
        month = func.strToInt(func.getMonth(func.getDate()));
        year = func.strToInt(func.getYear(func.getDate()));

        appTheme.setLayoutMain(R.id.layoutMain);
        textAccountName = appTheme.setTextView(R.id.textAccountName);
        textPeriod = appTheme.setCellSunday(R.id.textPeriod);
        appTheme.setHeaderText(R.id.textHeader1);
        appTheme.setHeaderText(R.id.textHeader2);
        appTheme.setHeaderText(R.id.textHeader3);
        appTheme.setHeaderText(R.id.textHeader4);
        listAgenda = appTheme.setListView(R.id.listAgenda, 1);
        gridAgenda = view.findViewById(R.id.gridAgenda);

        appTheme.setImageButtonCell(R.id.buttonLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from month 1 wraps to month 12 of the previous year.
                month--;
                if (month < 1) {
                    month = 12;
                    year--;
                }
                updateAgenda();
            }
        });
        appTheme.setImageButtonCell(R.id.buttonRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going forward from month 12 wraps to month 1 of the next year.
                month++;
                if (month > 12) {
                    month = 1;
                    year++;
                }
                updateAgenda();
            }
        });
        listAgenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position equals day - 1, the same index listDays uses.
                openDay(listDays.get(position));
            }
        });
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
                showPopupShare(ActivityMain.toolbar);
            }
        });
        return view;
    }

    private void updateAgenda() {
        textAccountName.setText(func.getCurrentAccount());
        textPeriod.setText(getSubtitle());
        // First day of the month in dd/MM/yyyy form, e.g. month 3 gives 01/03/ followed by the
        // year.
        String first = "01/" + func.doubleDigit(month) + "/" + year;
        double balance = 0;
        // The opening balance is the signed sum of every movement before midnight of the first
        // day, so each day's running balance includes all earlier months.
        Cursor c = report.query("SUM(CASE WHEN signo = '+' THEN cantidad ELSE -cantidad END)", "fecha_idx < ?", "",
                func.getDateIdx(first, "00:00:00"));
        if (c.moveToFirst()) {
            balance = c.getDouble(0);
        }
        c.close();

        int maxDay = func.getMaxDayOfMonth(month, year);
        // Sized maxDay + 1 so a day number indexes directly; slot 0 stays unused.
        double[] incomes = new double[maxDay + 1], expenses = new double[maxDay + 1];
        c = report.query("fecha, SUM(CASE WHEN signo = '+' THEN cantidad ELSE 0 END), SUM(CASE WHEN signo = '-' THEN cantidad ELSE 0 END)",
                "mes = ? AND year = ?", "GROUP BY fecha", String.valueOf(month), String.valueOf(year));
        while (c.moveToNext()) {
            int day = func.strToInt(func.getDay(c.getString(0)));
            // Rows whose day falls outside the month are skipped instead of overflowing the
            // arrays.
            if (day >= 1 && day <= maxDay) {
                incomes[day] = c.getDouble(1);
                expenses[day] = c.getDouble(2);
            }
        }
        c.close();

        // New lists replace the old ones, so the lists already handed to adapters or share calls
        // are not changed.
        listDays = new ArrayList<>();
        listCSV = new ArrayList<>();
        listExport = new ArrayList<>();
        for (int day = 1; day <= maxDay; day++) {
            // Running balance, e.g. opening 500, day 1 +100 -30 gives 570, and a day with no
            // movements stays 570.
            balance += incomes[day] - expenses[day];
            String date = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;
            listDays.add(new RowCalendar(date, day, incomes[day], expenses[day], balance));
            listCSV.add(new String[]{String.valueOf(day), func.formatDouble(incomes[day]), func.formatDouble(expenses[day]),
                    func.formatDouble(balance)});
            listExport.add(new RowExport(day, incomes[day], expenses[day], balance));
        }
        listAgenda.setAdapter(new AdapterCalendar(context, listDays));
        updateGrid();
    }

    /** Month grid of the same days: a row per week, Sunday first. */
    private void updateGrid() {
        gridAgenda.removeAllViews();
        // Number of blank cells before day 1: GregorianCalendar months are 0-based, hence month -
        // 1, and SUNDAY is 1, so a month starting on a Wednesday (4) gets 3 blanks.
        int blanks = new GregorianCalendar(year, month - 1, 1).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        LinearLayout week = null;
        for (int i = 0; i < blanks + listDays.size(); i++) {
            // A new week row starts every 7 cells; at i = 0 the first row is always created, so
            // week is never null below.
            if (i % 7 == 0) {
                week = new LinearLayout(context);
                week.setWeightSum(7);
                gridAgenda.addView(week);
            }
            // Cells before the first day get no row and render blank; column 0 of each week is
            // Sunday.
            addCell(week, i < blanks ? null : listDays.get(i - blanks), i % 7 == 0);
        }
    }

    private void addCell(LinearLayout week, final RowCalendar row, boolean sunday) {
        View v = LayoutInflater.from(context).inflate(R.layout.cell_calendar, week, false);
        week.addView(v);
        TextView textDay = v.findViewById(R.id.textDay);
        RowViewCalendar cell = new RowViewCalendar(context, row == null ? "" : row.getDate(), v.findViewById(R.id.textAlarm),
                textDay, v.findViewById(R.id.textIncome), v.findViewById(R.id.textExpense), v.findViewById(R.id.textAmount1),
                v.findViewById(R.id.textAmount2), v.findViewById(R.id.textBalance), v.findViewById(R.id.layoutCell), (ViewGroup) v);
        // A blank cell stays INVISIBLE rather than GONE, so it still takes its width in the week
        // row.
        if (row == null) {
            cell.setCellVisibility(View.INVISIBLE);
            return;
        }
        boolean today = row.getDate().equals(func.getDate());
        // Today's highlight wins over the Sunday style, which wins over the normal one.
        cell.setLayoutBackground(today ? appTheme.getCellFocusedResource()
                : sunday ? appTheme.getCellSundayResource() : appTheme.getCellNormalResource());
        cell.setTextDay(String.valueOf(row.getDay()), sunday ? appTheme.getCellSundayTextColor() : appTheme.getTextColor());
        if (today) {
            textDay.setBackgroundResource(appTheme.getCalendarFocusedDay());
        }
        cell.setTextIncome(func.formatDouble(row.getIncome()), row.getIncome(), appTheme.getColor(R.color.green_700));
        cell.setTextExpense(func.formatDouble(row.getExpense()), row.getExpense(), appTheme.getColor(R.color.red_700));
        cell.setTextBalance(func.formatDouble(row.getFinalBalance()), appTheme.getTextColor(), appTheme.getCellBalanceResource());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDay(row);
            }
        });
    }

    private void openDay(RowCalendar row) {
        // Only days with some income or expense open the detail dialog; empty days ignore the tap.
        if (row.getIncome() > 0 || row.getExpense() > 0) {
            showDay(row.getDate());
        }
    }

    private String getSubtitle() {
        return func.getElementFromResource(month - 1, R.array.months) + ", " + year;
    }

    /**
     * Shared by showDay and its share button, so the dialog and the shared file list the same rows
     * in time order.
     */
    private Cursor getDayCursor(String date) {
        return report.query("*", "fecha = ?", "ORDER BY fecha_idx", date);
    }

    private void showDay(final String date) {
        if (!activity.isFinishing()) {
            List<RowReportSimple> list = new ArrayList<>();
            Cursor c = getDayCursor(date);
            while (c.moveToNext()) {
                // A missing detail is shown as an empty string.
                String detail = c.getString(c.getColumnIndex("detalle"));
                list.add(new RowReportSimple(c.getString(c.getColumnIndex("signo")), c.getString(c.getColumnIndex("categoria")),
                        c.getDouble(c.getColumnIndex("cantidad")), detail == null ? "" : detail));
            }
            c.close();
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_list_buttons);
            dialog.setTitleDialog(R.id.titleDialog).setText(func.getCompleteDate(date));
            dialog.setListviewDialog(R.id.listView, 1).setAdapter(new AdapterReportsSimple(context, list, Gravity.LEFT));
            Button buttonShare = dialog.setButtonDialog(R.id.buttonOk);
            buttonShare.setText(R.string.popup_menu_text_03);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    // The day is queried again at share time, and the cursor is closed once
                    // FileShare has used it.
                    Cursor cursor = getDayCursor(date);
                    new FileShare(context, activity).setFileExcelAgendaDetail1(func.getCompleteDate(date), cursor);
                    cursor.close();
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

    /** Share menu: 0 the month's days, 1 the month's movements. */
    private void showPopupShare(View view) {
        List<RowImageText> list = new ArrayList<>();
        list.add(new RowImageText(R.drawable.action_share, R.string.screens_month_summary));
        list.add(new RowImageText(R.drawable.action_share, R.string.screens_month_movements));
        final PopupWindow popup = dialog.buildPopupWindow(view);
        ListView listChoice = new ListView(context);
        listChoice.setAdapter(new AdapterImageText(context, list, true));
        listChoice.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (position == 0) {
                    new FileShare(context, activity).setFileExcelFromAgenda(getSubtitle(), listCSV, listExport);
                } else {
                    shareMovements();
                }
            }
        });
        popup.setContentView(listChoice);
        View v = popup.getContentView();
        // The x offset lines the popup's right edge up with the right edge of the anchor view.
        popup.showAsDropDown(view, view.getWidth() - v.getMeasuredWidth(), 0);
    }

    private void shareMovements() {
        List<String[]> csv = new ArrayList<>();
        List<RowExport> export = new ArrayList<>();
        Cursor c = report.query("fecha, hora, cuenta, categoria, detalle, signo, cantidad", "mes = ? AND year = ?", "ORDER BY fecha_idx",
                String.valueOf(month), String.valueOf(year));
        // Movements are numbered from 1 in time order.
        int n = 1;
        while (c.moveToNext()) {
            double amount = c.getDouble(6);
            // Any sign other than "+" is treated as an expense.
            boolean income = c.getString(5).equals("+");
            csv.add(new String[]{String.valueOf(n), c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    income ? func.formatDouble(amount) : "", income ? "" : func.formatDouble(amount), c.getString(4)});
            export.add(new RowExport(n++, c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    income ? amount : 0, income ? 0 : amount));
        }
        c.close();
        // A month with no movements shows an attention dialog instead of an empty file.
        if (export.isEmpty()) {
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        } else {
            new FileShare(context, activity).setFileExcelAgendaDetail2(getSubtitle(), csv, export);
        }
    }

    private void changeActivity(int option) {
        // Guards against a tap after the fragment was detached, when startActivity would fail.
        if (activity != null && isAdded()) {
            if (option != LAST_FRAGMENT) {
                preferences.edit().putInt("pager_index", option).apply();
            }
            startActivity(new Intent(activity, ActivityAddRecords.class));
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }
}
