/*
 * Shows the saved budgets for one chosen month and works out how much of each has been spent,
 * using the movements stored in the database. The month and year are shared state. The arrow
 * buttons and the month picker change them, saveChanges stores them in preferences, and
 * onCreateView reads them back. updateBudgets sums the spending for every budget through
 * getTotalSpent, writes each total with setTotalSpent, and then requeries the cursor behind the
 * list adapter. PRO users open the edit form from the add button or a row popup. Its pickers fill
 * fields such as period, pointer and the spinner texts, and the save handler reads those fields
 * before calling writeBudget.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterBudgets;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.CategoryDrawableList;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * setRetainInstance keeps this instance across configuration changes, so fields such as month,
 * year, pointer and the open cursor outlive a rebuilt view.
 */
public class FragmentBudgets extends Fragment {

    private Function func;
    private Theme appTheme;
    private CustomDialog dialog;
    private Database database;
    private SharedPreferences preferences;
    private RelativeLayout layoutCategory;
    private TextView textMonth, spinnerAccount, spinnerCategory, spinnerPeriod;
    private ArrayList<String> listPeriods;
    private String nameMonth, accountName;
    private CategoryDrawableList listDrawables;
    private ImageView imageCategory, imageAccount;
    private EditText editBudget;
    private AdapterBudgets adapter;
    /**
     * Cursor over every budget ordered by category. The list adapter shows it, and the edit form
     * reads values from its current row. updateAdapter replaces it with a fresh query.
     */
    private Cursor cursor;
    private final static int SHAKE_ANIMATION_DELAY = 1500;
    /**
     * These period codes are positions in the reports_03 string list and are stored unchanged in
     * the periodo column. getTotalSpent turns each code into a different date filter on the
     * movements.
     */
    private final static int BUDGET_BY_DAY = 0;
    private final static int BUDGET_BY_PERIOD = 1;
    private final static int BUDGET_BY_WEEK = 2;
    private final static int BUDGET_BY_BIWEEK = 3;
    private final static int BUDGET_BY_MONTH = 4;
    private final static int BUDGET_BY_YEAR = 5;
    /**
     * month runs from 1 to 12 and, together with year, picks the month on screen. pointer is the
     * id of the budget being edited or deleted, or 0 for a new one. period is the code chosen in
     * the edit form.
     */
    private int month, year, pointer, period;
    private Context context;
    private Activity activity;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The activity is kept for the isFinishing checks that wrap the dialog builders below.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Spent totals are recomputed on every resume, so the list matches the current contents of
        // the movements table.
        updateBudgets();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_budgets, container, false);
        func = new Function(container.getContext());
        context = container.getContext();
        database = new Database(context);
        dialog = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();
        int currentMonth = func.strToInt(func.getMonth(func.getDate()));
        int currentYear = func.strToInt(func.getYear(func.getDate()));
        // A saved budget month and year take priority. Today's month and year are used only when
        // saveChanges has never stored them.
        accountName = preferences.getString("current_account", func.getstr(R.string.cash));
        month = preferences.getInt("budget_number_month", currentMonth);
        year = preferences.getInt("budget_number_year", currentYear);
        appTheme = new Theme(context, view);
        appTheme.setRelativeLayout(R.id.relativeLayoutMain);
        ImageButton buttonLeft = appTheme.setImageButtonCell(R.id.buttonLeft);
        ImageButton buttonRight = appTheme.setImageButtonCell(R.id.buttonRight);
        textMonth = appTheme.setCellSunday(R.id.textMonth);
        updateNameMonth();
        listDrawables = new CategoryDrawableList(context);
        listPeriods = func.getListFromResource(R.array.reports_03);
        // The retained fragment builds a new view after a rotation; the cursor of the old one is closed.
        if (cursor != null) {
            cursor.close();
        }
        cursor = database.getCursor("SELECT * FROM presupuestos ORDER BY categoria");
        adapter = new AdapterBudgets(context, cursor);
        ListView listBudgets = appTheme.setListView(R.id.listBudgets, 5);
        listBudgets.setAdapter(adapter);


        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back from month 1 wraps to month 12 of the year before, so month 1 of
                // year Y becomes month 12 of Y-1. After that the label is rebuilt, the totals are
                // recomputed and the new month is persisted.
                if (month > 1) {
                    month--;
                } else {
                    month = 12;
                    year--;
                }
                updateNameMonth();
                updateBudgets();
                saveChanges();
            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping forward from month 12 wraps to month 1 of the next year. The label, the
                // totals and the saved preferences then follow, in the same order as the left
                // button.
                if (month < 12) {
                    month++;
                } else {
                    month = 1;
                    year++;
                }
                updateNameMonth();
                updateBudgets();
                saveChanges();
            }
        });

        textMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListMonths(textMonth);
            }
        });

        // The add button belongs to the activity and is static. This listener replaces any
        // listener another screen set on it. Only PRO users reach the new budget form.
        ActivityMain.actionButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (func.isPRO()) {
                    editBudget(true);
                } else {
                    dialog.dialogLicenseRequired();
                }

            }
        });

        // The item id passed on becomes pointer, the id that the edit and delete actions later
        // use.
        listBudgets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View rowView, int position, long longId) {
                if (func.isPRO()) {
                    showPopupDialog(rowView, longId);
                } else {
                    dialog.dialogLicenseRequired();
                }

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // The cursor is closed in onDestroy because a rotation only rebuilds the view. In that
        // case onCreateView closes the previous cursor itself.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    private void updateNameMonth() {
        // A month outside 1 to 12 leaves nameMonth unchanged, so the label keeps its previous
        // text. The index month - 1 maps month 1 to the first entry of the months array.
        if (month >= 1 && month <= 12) {
            nameMonth = func.getElementFromResource(month - 1, R.array.months) + ", " + year;
        }
        textMonth.setText(nameMonth);
    }

    private void getListMonths(final TextView textview) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            final List<String> list = getMonths();
            ListView listView = func.createListToChoose(dlg, textview.getText().toString(), list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions start at 0, so position 0 becomes month 1. The year stays the
                    // same, and the label is rebuilt here in the same "name, year" form that
                    // updateNameMonth uses.
                    month = position + 1;
                    nameMonth = list.get(position);
                    textview.setText(nameMonth + ", " + year);
                    updateBudgets();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    private ArrayList<String> getMonths() {
        String[] array = getResources().getStringArray(R.array.months);
        ArrayList<String> listMonths = new ArrayList<>();
        Collections.addAll(listMonths, array);
        return listMonths;
    }

    private void showPopupDialog(final View rowView, long longId) {
        // The long id is narrowed to int. writeBudget and the delete query then use it to find the
        // budget row.
        pointer = (int) longId;
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildPopupDialog(R.layout.dialog_listview);
            List<RowImageText> listImageText = func.getListActions(false);
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, listImageText, true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long longId) {
                    // Positions follow the order of the list returned by getListActions(false):
                    // the first entry edits and the second deletes. Any other position only closes
                    // the popup.
                    switch (position) {
                        case 0: // Edit
                            editBudget(false);
                            break;
                        case 1: // Delete
                            deleteBudget(rowView);
                            break;
                    }
                    dlg.dismiss();
                }
            });
            // The popup is positioned relative to the tapped row before it is shown.
            dialog.setPositionChange(dlg, rowView);
            dlg.show();
        }
    }

    private void editBudget(final boolean newBudget) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_budget);
            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            imageAccount = (ImageView) dlg.findViewById(R.id.imageAccount);
            imageCategory = (ImageView) dlg.findViewById(R.id.imageCategory);
            editBudget = dialog.setEditDialog(R.id.editAmount);
            spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
            spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
            spinnerPeriod = dialog.setSpinnerDialog(R.id.spinnerPeriod);
            layoutCategory = (RelativeLayout) dlg.findViewById(R.id.layoutCategory);
            LinearLayout layoutDate = (LinearLayout) dlg.findViewById(R.id.layoutDate);
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // The date row of this layout is hidden, and the save handler stores empty date1 and
            // date2 values.
            layoutDate.setVisibility(View.GONE);
            ArrayList<String> listPeriods = func.getListFromResource(R.array.reports_03);
            // The watcher is tied to both the amount field and the save button. The button starts
            // disabled for a new budget.
            editBudget.addTextChangedListener(func.getWatcher(editBudget, buttonSave));

            // A new budget starts with pointer 0, the monthly period and the account stored in
            // preferences. The category shows the placeholder text until the user picks one.
            if (newBudget) {
                pointer = 0;
                period = BUDGET_BY_MONTH;
                textTitle.setText(R.string.budget_text_01);
                editBudget.setText("");
                spinnerAccount.setText(accountName);
                spinnerCategory.setText(R.string.spinner_text);
                spinnerPeriod.setText(listPeriods.get(period));
                imageAccount.setImageResource(func.getAccountIcon(accountName));
                buttonSave.setEnabled(false);
            } else {
                // Edit mode fills the form with account, category, period and amount from the row
                // the shared cursor currently points to. pointer keeps the id taken from the list
                // click.
                String account = cursor.getString(cursor.getColumnIndex("cuenta"));
                String category = cursor.getString(cursor.getColumnIndex("categoria"));
                period = cursor.getInt(cursor.getColumnIndex("periodo"));
                String budget = cursor.getString(cursor.getColumnIndex("presupuesto"));
                textTitle.setText(R.string.budget_text_02);
                editBudget.setText(budget);
                spinnerAccount.setText(account);
                spinnerCategory.setText(category);
                spinnerPeriod.setText(listPeriods.get(period));
                imageAccount.setImageResource(func.getAccountIcon(account));
                imageCategory.setImageResource(listDrawables.getIcon(category, "-"));
            }

            spinnerAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListAccounts();
                }
            });

            spinnerCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListCategories();
                }
            });

            spinnerPeriod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListPeriods();
                }
            });

            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = editBudget.getText().toString();
                    String account = spinnerAccount.getText().toString();
                    String category = spinnerCategory.getText().toString();
                    // budget is parsed from the same text as value. The check below rejects that
                    // text when it is empty or parses to 0.
                    double budget = func.strToDouble(editBudget.getText().toString());
                    String date1 = "";
                    String date2 = "";
                    boolean ok = true;

                    // The checks run one after another and several can fire together. An empty or
                    // zero amount opens an attention dialog, the placeholder category shakes the
                    // category row, and the free period option is refused. The budget is saved
                    // only when none of them fired.
                    if (value.equals("") || func.strToDouble(value) == 0) {
                        dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
                        ok = false;
                    }
                    if (category.equals(func.getstr(R.string.spinner_text))) {
                        startAnimationCategory();
                        ok = false;
                    }

                    switch (period) {
                        case BUDGET_BY_PERIOD:
                            dialog.dialogDeveloping();
                            ok = false;
                            break;
                    }

                    if (ok) {
                        // The spent total starts at 0 and both dates are empty. updateBudgets then
                        // computes the spent total for the new or changed row and requeries the
                        // list.
                        database.writeBudget(pointer, account, category, period, 0, budget, date1, date2, false);
                        func.toast(R.string.message_toast_01);
                        updateBudgets();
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
    }

    private void startAnimationCategory() {
        // The category row shakes for SHAKE_ANIMATION_DELAY, which is 1500 milliseconds, and a
        // toast explains that a category is missing.
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutCategory);
        func.toast(R.string.message_attention_33);
    }

    private void getListCategories() {
        String category = spinnerCategory.getText().toString();
        // The categories are those of the account chosen in the dialog.
        String account = spinnerAccount.getText().toString();
        CategoryDrawableList listDrawables = new CategoryDrawableList(context);
        final List<RowImageText> list = listDrawables.getList(account, category, "-");
        // The "All" entry lets a budget cover every category. getTotalSpent drops the category
        // filter for that name. An account without categories is offered to create them instead.
        list.add(new RowImageText(func.getstr(R.string.all), R.drawable.category_empty, false));
        // "All" is always appended, so a size above 1 means the account has at least one category
        // of its own.
        if (list.size() > 1) {
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                listView.setAdapter(new AdapterImageText(context, list, false));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RowImageText row = list.get(position);
                        // The picked row's icon and name fill the form. On save, this text is
                        // compared with the placeholder.
                        imageCategory.setImageResource(row.getResource());
                        spinnerCategory.setText(row.getText());
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        } else {
            dialog.dialogCreateCategories(account);
        }
    }

    private void getListAccounts() {
        if (func.isPRO()) {
            String account = spinnerAccount.getText().toString();
            // Even inside the form, choosing an account is a PRO feature. The current spinner text
            // and true are passed to getAccountsImagesText to build the choices.
            final List<RowImageText> list = database.getAccountsImagesText(account, true);
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                listView.setAdapter(new AdapterImageText(context, list, false));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RowImageText row = list.get(position);
                        imageAccount.setImageResource(row.getResource());
                        spinnerAccount.setText(row.getText());
                        // The category list depends on the account, so changing the account resets
                        // the category to the placeholder. The save check then forces a new pick.
                        spinnerCategory.setText(func.getstr(R.string.spinner_text));
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        } else {
            dialog.dialogLicenseRequired();
        }
    }

    private void getListPeriods() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            // The label of the current period is passed along with the list. The chosen position
            // is stored as the new period code, which lines up with the BUDGET_BY constants.
            ListView listChoice = func.createListToChoose(dlg, listPeriods.get(period), listPeriods);
            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    period = position;
                    spinnerPeriod.setText(listPeriods.get(position));
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    private void deleteBudget(final View rowView) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk  = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            text.setText(func.getstr(R.string.message_question_01));
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row whose _id equals pointer is removed. pointer is an int, so the
                    // quoted value holds only digits.
                    database.delete("presupuestos", "_id = '" + pointer + "'");
                    func.toast(R.string.message_toast_02);
                    dlg.dismiss();
                    // The delete animation plays on the tapped row, and the list is requeried 500
                    // ms later so the row stays in place while the animation runs. The Handler
                    // posts the refresh to the thread that created it, which is the UI thread
                    // here.
                    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
                    rowView.startAnimation(animation);
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateAdapter();
                            animation.cancel();
                        }
                    }, 500);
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
    }

    private void updateAdapter() {
        // The new query replaces the field, so later edits read the same cursor the adapter shows.
        // changeCursor hands that cursor to the adapter.
        cursor = database.getCursor("SELECT * FROM presupuestos ORDER BY categoria");
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    private void updateBudgets() {
        // A separate cursor ordered by _id walks every budget. For each one, the spending for its
        // account, category and period is computed and stored with setTotalSpent. An empty table
        // skips the loop. This cursor is closed before updateAdapter requeries the list, so the
        // list shows the fresh totals.
        Cursor c = database.getCursor("SELECT * FROM presupuestos ORDER BY _id");
        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("_id"));
                String account = c.getString(c.getColumnIndex("cuenta"));
                String category = c.getString(c.getColumnIndex("categoria"));
                int period = c.getInt(c.getColumnIndex("periodo"));
                double totalSpent = getTotalSpent(account, category, period);
                database.setTotalSpent(id, totalSpent);
            } while (c.moveToNext());
        }
        c.close();
        updateAdapter();
    }

    private double getTotalSpent(String account, String category, int period) {
        Calendar c = Calendar.getInstance();
        int d = Math.min(c.get(Calendar.DATE), func.getMaxDayOfMonth(month, year));
        // The reference day combines today's day of the month with the month and year on screen,
        // in day/month/year order. Moving to another month keeps today's day number, or that
        // month's last day when the month is shorter.
        String date = func.doubleDigit(d) + "/" + func.doubleDigit(month) + "/" + year;
        // date1 and date2 mark the start and end of that single reference day. Only the
        // BUDGET_BY_PERIOD filter uses them.
        String date1 = func.getDateIdx(date, "00:00:00");
        String date2 = func.getDateIdx(date, "23:59:59");
        // week and biweek come from the same reference day, and the queries pair them with the
        // year on screen.
        String week = func.getWeek(date);
        String biweek = func.getBiweek(date);
        String sqlAccount = "";
        String sqlCategory = "";
        String sqlTransfer = "";

        // When the account stored in preferences is "All", movements in the transfer category are
        // left out of the sum.
        if (func.getCurrentAccount().equals(func.getstr(R.string.all))) {
            sqlTransfer = " AND categoria <> '" + func.getstr(R.string.dialog_transfer) + "'";
            }

        // Quotes are doubled so names containing an apostrophe stay inside the SQL literal
        if (!account.equals(func.getstr(R.string.all))) {
            sqlAccount = " AND cuenta = '" + account.replace("'", "''") + "'";
        }

        if (!category.equals(func.getstr(R.string.all))) {
            sqlCategory = " AND categoria = '" + category.replace("'", "''") + "'";
        }

        // Only rows with signo '-' are counted, so the total is spending. The account, category
        // and transfer filters each add nothing when they do not apply.
        String sql = "SELECT SUM(cantidad) FROM movimientos WHERE signo = '-' " + sqlAccount + sqlCategory + sqlTransfer;

        // The period code adds one more filter. Day matches the fecha text exactly. Week, biweek
        // and month match their own column plus year. Year matches the year alone. An unknown code
        // adds no filter, so every matching movement is summed.
        switch (period) {
            case BUDGET_BY_DAY:
                sql += " AND fecha = '" + date + "'";
                break;
            case BUDGET_BY_PERIOD:
                sql += " AND fecha_idx BETWEEN '" + date1 + "' AND '" + date2 + "'";
                break;
            case BUDGET_BY_WEEK:
                sql += " AND semana = '" + week + "' AND year = '" + year + "'";
                break;
            case BUDGET_BY_BIWEEK:
                sql += " AND quincena = '" + biweek + "' AND year = '" + year + "'";
                break;
            case BUDGET_BY_MONTH:
                sql += " AND mes = '" + month + "' AND year = '" + year + "'";
                break;
            case BUDGET_BY_YEAR:
                sql += " AND year = '" + year + "'";
                break;
        }

        double total = 0;
        Cursor cursor = database.getCursor(sql);
        // The SUM query returns a single row. total stays 0 if no row comes back, and Android's
        // SQLite cursor reads a NULL sum, caused by no matching movements, as 0.
        if (cursor.moveToFirst()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        return total;
    }

    private void saveChanges() {
        // The month, year and label are stored. onCreateView reads the month and year back, so the
        // screen reopens on the last month reached with the arrow buttons.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("budget_number_month", month);
        edit.putInt("budget_number_year", year);
        edit.putString("budget_name_month", nameMonth);
        edit.apply();
    }
}
