/*
 * Shows the recurring entries stored in the automaticas table and lets the user add, edit, delete
 * and post them. onResume rebuilds the list through getRows, which also refills ids so that a
 * tapped row position can be turned back into a record _id for editing or deleting. editRecord
 * shares the spinner fields and the period field with chooseFromList, getListCategories and
 * getListAccounts while its dialog is open, and its save handler writes the row. Every write or
 * delete ends with updateAdapter so the list matches the table.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.CategoryDrawableList;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.FrequentRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Frequent records: lists the rows of automaticas (amounts posted every day, week, month or year by
 * utils.FrequentRecords), adds, edits and deletes them, and shows which ones are due.
 */
public class FragmentFrequentRecords extends Fragment {

    /**
     * Period codes in the same order as the labels in listPeriods, so an index into one matches
     * the other; getPeriodName and chooseFromList both depend on that order.
     */
    private static final int[] PERIODS = {FrequentRecords.DAILY, FrequentRecords.WEEKLY, FrequentRecords.MONTHLY, FrequentRecords.YEARLY};

    private Activity activity;
    private Context context;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    private SharedPreferences preferences;
    private FrequentRecords frequentRecords;
    private CategoryDrawableList listDrawables;
    private ListView listFrequent;
    private TextView spinnerSign, spinnerCategory, spinnerAccount, spinnerPeriod;
    /**
     * Sign labels: index 0 is income and index 1 is expense, which getSign and editRecord rely on.
     */
    private List<String> listPeriods, listSigns;
    /**
     * Record _id values in the same order as the rows currently in listFrequent, so
     * ids.get(position) gives the record behind a tapped row.
     */
    private List<Integer> ids = new ArrayList<>();
    /**
     * Period code of the record being edited, set when the edit dialog opens and changed by the
     * period picker; the save handler writes it.
     */
    private int period;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Stored here because onCreateView hands it to CustomDialog and the dialog methods test
        // isFinishing on it.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list each time the screen becomes visible, so records posted or changed
        // elsewhere show up.
        updateAdapter();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_frequent_records, container, false);
        // The context comes from the container, so the fields set below exist only after the first
        // inflate; onResume depends on them.
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        Theme appTheme = new Theme(context, view);
        database = new Database(context);
        preferences = func.getSharedPreferences();
        frequentRecords = new FrequentRecords(context);
        listDrawables = new CategoryDrawableList(context);
        listPeriods = Arrays.asList(func.getstr(R.string.daily), func.getstr(R.string.weekly), func.getstr(R.string.monthly),
                func.getstr(R.string.screens_yearly));
        listSigns = Arrays.asList(func.getstr(R.string.screens_income), func.getstr(R.string.screens_expense));

        appTheme.setLayoutMain(R.id.layoutMain);
        listFrequent = appTheme.setListView(R.id.listFrequent, 1);
        listFrequent.setEmptyView(appTheme.setTextView(R.id.textEmpty));
        listFrequent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {
                showPopupDialog(rowView, position);
            }
        });
        // The add and scheduled buttons belong to the activity and are shared, so they are rebound
        // to this screen's actions each time its view is created.
        ActivityMain.actionButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editRecord(0);
            }
        });
        ActivityMain.actionButtonSheduled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDue();
            }
        });
        return view;
    }

    /** One row per record; with due set, only the records whose next date is today or earlier. */
    private List<RowImageText> getRows(boolean due, List<Integer> listIds) {
        List<RowImageText> list = new ArrayList<>();
        String today = frequentRecords.getKey(func.getDate());
        // fecha is read as dd/mm/yyyy: the year (chars 7-10), month (4-5) and day (1-2) are pulled
        // out so rows sort in date order rather than by text.
        Cursor c = database.getCursor("SELECT * FROM automaticas ORDER BY substr(fecha, 7, 4), substr(fecha, 4, 2), substr(fecha, 1, 2)");
        while (c.moveToNext()) {
            String date = c.getString(c.getColumnIndex("fecha"));
            // Both dates go through getKey before the string comparison; a record is skipped only
            // when its key sorts after today's, so records dated today or earlier count as due.
            if (due && frequentRecords.getKey(date).compareTo(today) > 0) {
                continue;
            }
            String category = c.getString(c.getColumnIndex("categoria"));
            String sign = c.getString(c.getColumnIndex("signo"));
            String text = getString(R.string.screens_frequent_row, category, func.formatDouble(c.getDouble(c.getColumnIndex("cantidad"))),
                    c.getString(c.getColumnIndex("cuenta")), getPeriodName(func.strToInt(c.getString(c.getColumnIndex("periodo")))),
                    func.getDateToDisplay(date));
            String detail = c.getString(c.getColumnIndex("detalle"));
            // The detail goes on a second line, and only when it is present and not empty.
            if (detail != null && !detail.isEmpty()) {
                text += "\n" + detail;
            }
            list.add(new RowImageText(text, listDrawables.getIcon(category, sign)));
            // Added in the same step as its row so the index of every id matches the index of its
            // row.
            listIds.add(c.getInt(c.getColumnIndex("_id")));
        }
        c.close();
        return list;
    }

    private void updateAdapter() {
        // Cleared before refilling so ids does not keep positions from the previous list.
        ids.clear();
        listFrequent.setAdapter(new AdapterImageText(context, getRows(false, ids), false));
    }

    /**
     * Looks the code up in PERIODS and returns the label at the same index. For example, WEEKLY is
     * at index 1, so it gives the weekly label.
     */
    private String getPeriodName(int code) {
        for (int i = 0; i < PERIODS.length; i++) {
            if (PERIODS[i] == code) return listPeriods.get(i);
        }
        // A code that is not in PERIODS gets the label at index 2, the monthly one.
        return listPeriods.get(2);
    }

    private void showDue() {
        // A throwaway id list is used here so that the ids field, which is tied to the main list,
        // is left as it is.
        final List<RowImageText> list = getRows(true, new ArrayList<Integer>());
        if (list.isEmpty()) {
            dialog.createDialog(R.string.screens_nothing_due, "", R.layout.dialog_information);
        } else if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_list_buttons);
            dialog.setTitleDialog(R.id.titleDialog).setText(R.string.screens_due);
            dialog.setListviewDialog(R.id.listView, 1).setAdapter(new AdapterImageText(context, list, false));
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            buttonOk.setText(R.string.screens_post_now);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the due records through FrequentRecords, then rebuilds the list
                    // because the stored next dates may have moved.
                    frequentRecords.updateShedule("");
                    func.toast(R.string.message_toast_01);
                    updateAdapter();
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

    private void showPopupDialog(View rowView, final int position) {
        dialog.dialogActions(rowView, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int option, long longId) {
                // Option 0 of the action menu edits the record and option 1 deletes it; the id
                // comes from ids, which shares its positions with the list rows.
                if (option == 0) {
                    editRecord(ids.get(position));
                } else if (option == 1) {
                    deleteRecord(ids.get(position));
                }
            }
        });
    }

    /** id 0 adds a record; otherwise edits the row of automaticas with that _id. */
    private void editRecord(final int id) {
        // Building a dialog on a finishing activity is skipped.
        if (activity.isFinishing()) {
            return;
        }
        final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_frequent);
        TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
        final EditText editAmount = dialog.setEditDialog(R.id.editAmount);
        final EditText editDetail = dialog.setEditDialog(R.id.editDetail);
        spinnerSign = dialog.setSpinnerDialog(R.id.spinnerSign);
        spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
        spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
        spinnerPeriod = dialog.setSpinnerDialog(R.id.spinnerPeriod);
        final TextView textDate = dialog.setSpinnerDialog(R.id.textDate);
        Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
        // The watcher gets the save button as well as the amount field.
        editAmount.addTextChangedListener(func.getWatcher(editAmount, buttonSave));

        String date = func.getDate();
        if (id == 0) {
            textTitle.setText(R.string.screens_new_frequent);
            // New records start as monthly expenses with no category chosen. When the current
            // account is "all", the first account from the database is used instead, because "all"
            // is not a real account to store.
            period = FrequentRecords.MONTHLY;
            spinnerSign.setText(listSigns.get(1));
            spinnerCategory.setText(R.string.spinner_text);
            String account = func.getCurrentAccount();
            spinnerAccount.setText(account.equals(func.getstr(R.string.all)) ? database.getAccounts().get(0) : account);
            // Save starts disabled for a new record, because its amount field is empty.
            buttonSave.setEnabled(false);
        } else {
            // If no row has this id, the fields stay empty and the date stays today.
            Cursor c = database.getWritableDatabase().rawQuery("SELECT * FROM automaticas WHERE _id = ?", new String[]{String.valueOf(id)});
            if (c.moveToFirst()) {
                textTitle.setText(R.string.screens_edit_frequent);
                editAmount.setText(func.roundDouble(c.getDouble(c.getColumnIndex("cantidad"))));
                editDetail.setText(c.getString(c.getColumnIndex("detalle")));
                // A stored sign of "+" shows the income label; any other value shows the expense
                // label.
                spinnerSign.setText(listSigns.get("+".equals(c.getString(c.getColumnIndex("signo"))) ? 0 : 1));
                spinnerCategory.setText(c.getString(c.getColumnIndex("categoria")));
                spinnerAccount.setText(c.getString(c.getColumnIndex("cuenta")));
                period = func.strToInt(c.getString(c.getColumnIndex("periodo")));
                date = c.getString(c.getColumnIndex("fecha"));
            }
            c.close();
        }
        spinnerPeriod.setText(getPeriodName(period));
        // The save handler reads the date from the real_date preference, not from textDate's text,
        // so the starting date is passed on here.
        dialog.updateRealDate(date);
        textDate.setText(func.getDateToDisplay(date));

        spinnerSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFromList(spinnerSign, listSigns, false);
            }
        });
        spinnerPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFromList(spinnerPeriod, listPeriods, true);
            }
        });
        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListCategories();
            }
        });
        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListAccounts();
            }
        });
        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.Calendar(textDate);
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double amount = func.strToDouble(editAmount.getText().toString());
                String category = spinnerCategory.getText().toString();
                // An amount of zero or less is refused with a dialog, and a category still showing
                // the placeholder text is refused with a toast. Only when both checks pass is
                // anything written.
                if (amount <= 0) {
                    dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
                } else if (category.equals(func.getstr(R.string.spinner_text))) {
                    func.toast(R.string.message_attention_11);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("cantidad", amount);
                    values.put("signo", getSign());
                    values.put("categoria", category);
                    values.put("cuenta", spinnerAccount.getText().toString());
                    values.put("detalle", editDetail.getText().toString());
                    // Falls back to today if no real_date preference is stored.
                    values.put("fecha", preferences.getString("real_date", func.getDate()));
                    // regla and periodo both get the same period code, stored as text.
                    values.put("regla", String.valueOf(period));
                    values.put("periodo", String.valueOf(period));
                    if (id == 0) {
                        // hora is set only when a record is inserted; an update leaves the stored
                        // time as it was.
                        values.put("hora", func.getTime());
                        database.getWritableDatabase().insert("automaticas", null, values);
                    } else {
                        database.getWritableDatabase().update("automaticas", values, "_id = ?", new String[]{String.valueOf(id)});
                    }
                    func.toast(R.string.message_toast_01);
                    updateAdapter();
                    dlg.dismiss();
                }
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private String getSign() {
        // Any text other than the income label gives "-", so the placeholder or an unexpected
        // label is treated as an expense.
        return spinnerSign.getText().toString().equals(listSigns.get(0)) ? "+" : "-";
    }

    private void chooseFromList(final TextView spinner, final List<String> list, final boolean isPeriod) {
        final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
        ListView listView = func.createListToChoose(dlg, spinner.getText().toString(), list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For the period list, the position is turned into a code through PERIODS, which
                // matches the order of listPeriods.
                if (isPeriod) {
                    period = PERIODS[position];
                } else if (!list.get(position).equals(spinner.getText().toString())) {
                    spinnerCategory.setText(R.string.spinner_text);
                }
                spinner.setText(list.get(position));
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private void getListCategories() {
        String account = spinnerAccount.getText().toString();
        // Categories are listed for the chosen account and sign, with the current choice passed
        // along.
        final List<RowImageText> list = listDrawables.getList(account, spinnerCategory.getText().toString(), getSign());
        if (list.isEmpty()) {
            // When the account has no categories for this sign, the create-categories dialog opens
            // instead of an empty list.
            dialog.dialogCreateCategories(account);
        } else {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, list, false));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    spinnerCategory.setText(list.get(position).getText());
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    private void getListAccounts() {
        final List<RowImageText> list = database.getAccountsImagesText(spinnerAccount.getText().toString(), false);
        final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
        ListView listView = dialog.setListviewDialog(R.id.listView, 1);
        listView.setAdapter(new AdapterImageText(context, list, false));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                spinnerAccount.setText(list.get(position).getText());
                // A new account always clears the category, since categories are listed per
                // account.
                spinnerCategory.setText(R.string.spinner_text);
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private void deleteRecord(final int id) {
        dialog.dialogConfirm(func.getstr(R.string.message_question_01), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only after the user confirms; the row is deleted by _id and the list is
                // rebuilt so positions and ids stay aligned.
                database.getWritableDatabase().delete("automaticas", "_id = ?", new String[]{String.valueOf(id)});
                func.toast(R.string.message_toast_02);
                updateAdapter();
            }
        });
    }
}
