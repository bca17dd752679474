/*
 * Shows one account's money movements for a chosen month and year in a list, with a total beside
 * it, and lets the user sort, filter by sign or category, search by detail text, switch account,
 * share the list, or open the screen for adding records. Every change to that state goes through
 * updateAdapter, which rebuilds one SELECT and one SUM query from the fields month, year,
 * category, signFilter, order and searchText. It then swaps the adapter's cursor and refreshes the
 * total. Month, year and order come back from SharedPreferences when the view is created, and
 * saveChanges writes them out again. The toolbar, drawer and search widgets are static views of
 * ActivityMain, so this fragment rewires their listeners and visibility itself.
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
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.CategoryDrawableList;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.EditRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentMovementList extends Fragment {

    /**
     * Each ACTION_* value is a row position in the popup menu and must match the order of rows in
     * getListMenu; reordering that list without changing these values makes a tap run the wrong
     * action.
     */
    private static final int ACTION_SHARE = 0;
    private static final int ACTION_ORDER_ASC = 1;
    private static final int ACTION_ORDER_DES = 2;
    private static final int ACTION_FILTER_INCOME = 3;
    private static final int ACTION_FILTER_EXPENSE = 4;
    private static final int ACTION_FILTER_TRANSFER = 5;

    /**
     * The FRAGMENT_* values are written to the "pager_index" preference before ActivityAddRecords
     * opens. LAST_FRAGMENT is only a switch case and is never stored.
     */
    private static final int FRAGMENT_ADD_INCOME = 0;
    private static final int FRAGMENT_ADD_EXPENSE = 1;
    private static final int FRAGMENT_TRANSFER = 2;
    private static final int LAST_FRAGMENT = 3;

    /**
     * These flags are static, so they outlive a single fragment instance, and other classes can
     * read or set them through the public accessors at the end of the class.
     */
    private static boolean searchMode = false;
    private static boolean filterMode = false;
    /**
     * Kept static so that a newly created view can remove the watcher that an earlier view added
     * to ActivityMain.editSearch.
     */
    private static TextWatcher searchWatcher;

    private Activity activity;
    private Context context;
    private SharedPreferences preferences;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    /**
     * Holds the cursor of the latest list query; dialogShare exports exactly these rows.
     */
    private Cursor cursor;
    private AdapterList adapter;

    private TextView textTotal;
    private TextView textCurrentAccount;
    private TextView spinnerMonth;
    private TextView spinnerYear;

    private String month;
    private String year;
    private String nameMonth;
    private String order;
    /**
     * One of "*" (no sign filter, the total is income minus expense), "+", "-" or "transfers".
     */
    private String signFilter;
    /**
     * The localized "all" string serves as the value meaning no category restriction, so any
     * comparison must use func.getstr(R.string.all).
     */
    private String category;
    private String searchText = "";
    /**
     * The last list query built, ORDER BY included; item edits receive it so they work on the same
     * row set.
     */
    private String sqlCode;
    /**
     * Read from the "filters_list" preference; when false and search mode is off, updateAdapter
     * lists movements without any WHERE clause.
     */
    private boolean filters = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is needed before onCreateView runs, because CustomDialog is built with it
        // there.
        this.activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so records added in ActivityAddRecords show up on
        // return.
        updateAdapter();
        new SetAnalytics(context, activity, getClass().getSimpleName());

        // With preference 1 the single floating button opens the add screen on whatever page it
        // last showed. With 2 each of the three menu buttons first stores its own page. Any other
        // value leaves the listeners as they were.
        int floatingButton = preferences.getInt("floating_button", 1);
        if (floatingButton == 1) {
            ActivityMain.floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // setRetainInstance keeps this fragment object, and therefore fields such as order, across
        // configuration changes of the host activity.
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_movement_list, parent, false);

        //Tools class
        this.context = parent.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        Theme appTheme = new Theme(context, view);

        //Strings
        preferences = func.getSharedPreferences();
        // Missing month or year preferences fall back to the current date's month and year.
        month = preferences.getString("list_month", func.getMonth(func.getDate()));
        year = preferences.getString("list_year", func.getYear(func.getDate()));
        order = preferences.getString("list_order", "ASC");
        // Only the exact stored value "si" turns filtering on; a missing key also counts as "si".
        filters = preferences.getString("filters_list", "si").equals("si");
        // Must run after month is read, since updateNameMonth maps month to the name shown in the
        // spinner and tested in updateAdapter.
        updateNameMonth();

        //Default filter mode
        signFilter = "*";
        category = func.getstr(R.string.all);

        //Toolbar Buttons
        ActivityMain.actionButtonAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAccounts(ActivityMain.toolbar);
            }
        });
        ActivityMain.actionButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seachModeEnable(true);
            }
        });
        ActivityMain.actionButtonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(ActivityMain.toolbar);
            }
        });
        ActivityMain.actionButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShare();
            }
        });
        ActivityMain.spinnerCategories.setText(category);

        //Declare Layout
        appTheme.setLayoutMain(R.id.layoutMain);
        textCurrentAccount = appTheme.setTextView(R.id.textAccountName);
        textCurrentAccount.setText(func.getCurrentAccount());
        spinnerMonth = appTheme.setSpinner(R.id.spinnerMonth);
        spinnerYear = appTheme.setSpinner(R.id.spinnerYear);
        spinnerMonth.setText(nameMonth);
        spinnerYear.setText(year);

        //Declare Adapter
        cursor = database.getCursor("SELECT * FROM movimientos");
        adapter = new AdapterList(context, cursor, 1);
        ListView listMovements = appTheme.setListView(R.id.listMovements, 5);
        listMovements.setAdapter(adapter);

        //Declare textview total
        textTotal = appTheme.setTotalText(R.id.textTotal);

        // When the stored "filters_list" is anything but "si", this notice shows each time the
        // view is created. updateAdapter then lists every movement outside search mode.
        if (!filters){
            dialog.createDialog(R.string.text_empty, "The filters are disabled", R.layout.dialog_information);
        }

        //Declare Listener
        //Edit the record on item click
        listMovements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // EditRecords receives the current query and the row id, plus the total view and
                // sign filter, so it can refresh the list and the total after an edit.
                EditRecords editRecords = new EditRecords(activity, context, view, adapter, sqlCode, id);
                editRecords.setTextTotal(textTotal, signFilter);
                editRecords.showPopupDialog();
            }
        });
        spinnerMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListMonths(spinnerMonth);
            }
        });
        spinnerYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListYears(spinnerYear);
            }
        });
        ActivityMain.imageCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seachModeEnable(false);
            }
        });
        // The search field is shared, so the watcher of an earlier view of the list is taken off it.
        ActivityMain.editSearch.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //Save search text
                searchText = charSequence.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable editable) {
                updateAdapter();
            }
        };
        ActivityMain.editSearch.addTextChangedListener(searchWatcher);
        ActivityMain.imageCancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFilter("*");
            }
        });
        ActivityMain.spinnerCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListCategories();
            }
        });

        return view;
    }

    /**
     * The guard skips the launch when the fragment is detached, for example when a click arrives
     * while it is being removed. The slide animation is applied after startActivity, as
     * overridePendingTransition requires.
     */
    private void changeActivity(int option) {
        if (activity != null && isAdded()) {
            Class activityClass = null;
            switch (option) {
                case FRAGMENT_ADD_INCOME:
                    preferences.edit().putInt("pager_index", option).apply();
                    activityClass = ActivityAddRecords.class;
                    break;
                case FRAGMENT_ADD_EXPENSE:
                    preferences.edit().putInt("pager_index", option).apply();
                    activityClass = ActivityAddRecords.class;
                    break;
                case FRAGMENT_TRANSFER:
                    preferences.edit().putInt("pager_index", option).apply();
                    activityClass = ActivityAddRecords.class;
                    break;
                case LAST_FRAGMENT:
                    activityClass = ActivityAddRecords.class;
                    break;
            }
            startActivity(new Intent(this.activity, activityClass));
            this.activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    private void showPopupAccounts(View view) {
        // The account list is loaded anew each time the popup opens, so newly added accounts
        // appear.
        final List<RowImageText> list = database.getAccountsImagesText(func.getCurrentAccount(), true);

        final PopupWindow popup = dialog.buildPopupWindow(view);
        ListView listChoice = new ListView(context);
        listChoice.setAdapter(new AdapterImageText(context, list, false));
        listChoice.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RowImageText row = list.get(position);
                // The account name and image are stored in the preferences before updateAdapter
                // runs, so the rebuilt query uses the newly chosen account's condition from
                // func.getSqlAccount.
                setAccount(row.getText(), row.getResource());
                popup.dismiss();
                updateAdapter();
            }
        });

        popup.setContentView(listChoice);
        View v = popup.getContentView();
        // The x offset is the anchor width minus the content's measured width, which pulls the
        // popup toward the anchor's right edge.
        popup.showAsDropDown(view, view.getWidth() - v.getMeasuredWidth(), 0);
    }

    private void showPopupMenu(View view) {
        final List<RowImageText> list = getListMenu();

        final PopupWindow popup = dialog.buildPopupWindow(view);
        ListView listChoice = new ListView(context);
        listChoice.setAdapter(new AdapterImageText(context, list, true));
        listChoice.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case ACTION_SHARE:
                        dialogShare();
                        break;
                    case ACTION_ORDER_ASC:
                        setOrder("ASC");
                        break;
                    case ACTION_ORDER_DES:
                        setOrder("DESC");
                        break;
                    case ACTION_FILTER_INCOME:
                        setFilter("+");
                        break;
                    case ACTION_FILTER_EXPENSE:
                        setFilter("-");
                        break;
                    case ACTION_FILTER_TRANSFER:
                        setFilter("transfers");
                        break;
                }
                popup.dismiss();
            }
        });

        popup.setContentView(listChoice);
        View v = popup.getContentView();
        popup.showAsDropDown(view, view.getWidth() - v.getMeasuredWidth(), 0);
    }

    /**
     * Row order here defines the positions tested against the ACTION_* constants in showPopupMenu.
     */
    private List<RowImageText> getListMenu() {
        List<RowImageText> list = new ArrayList<>();
        list.add(new RowImageText(R.drawable.action_share, R.string.popup_menu_text_03));
        list.add(new RowImageText(R.drawable.action_order_asc, R.string.popup_menu_text_04));
        list.add(new RowImageText(R.drawable.action_order_des, R.string.popup_menu_text_05));
        list.add(new RowImageText(R.drawable.simple_income_enabled, R.string.popup_menu_text_06));
        list.add(new RowImageText(R.drawable.simple_expense_enabled, R.string.popup_menu_text_07));
        list.add(new RowImageText(R.drawable.action_transfer, R.string.popup_menu_text_08));
        return list;
    }

    /**
     * Both values are written to the preferences so the rest of the app sees the new current
     * account.
     */
    private void setAccount(String account, int image) {
        textCurrentAccount.setText(account);
        preferences.edit().putString("current_account", account).apply();
        preferences.edit().putInt("current_account_image", image).apply();
    }

    private void getListMonths(final TextView textview) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            final List<String> list = getMonths();
            // The "all" entry goes after the months, so with a twelve-month array it sits at
            // position 12.
            list.add(func.getstr(R.string.all));
            ListView listView = func.createListToChoose(dlg, textview.getText().toString(), list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Months are stored 1-based: picking the third row gives month "3", and
                    // picking "all" at position 12 gives "13", which updateNameMonth maps back to
                    // the "all" name.
                    month = String.valueOf(position + 1);
                    nameMonth = list.get(position);
                    textview.setText(nameMonth);
                    saveChanges();
                    updateAdapter();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    private ArrayList<String> getMonths() {
        String[] array = getResources().getStringArray(R.array.months);
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, array);
        return list;
    }

    private void getListYears(final TextView textview) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            // Years come from the stored movements, newest first, with "all" appended last.
            final List<String> list = database.getYears("DESC");
            list.add(func.getstr(R.string.all));
            ListView listView = func.createListToChoose(dlg, textview.getText().toString(), list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    year = list.get(position);
                    textview.setText(year);
                    saveChanges();
                    updateAdapter();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    private void getListCategories() {
        CategoryDrawableList listDrawables = new CategoryDrawableList(context);
        final List<RowImageText> list = listDrawables.getList(func.getCurrentAccount(), category, signFilter);
        // The "all" row is added to the category list after the account's categories have been
        // loaded. The transfer filter has no categories, so "all" is its only row.
        list.add(new RowImageText(func.getstr(R.string.all), R.drawable.cat_symbol_10, false));

        // More than one row means the account has at least one category besides "all". Otherwise
        // the user is sent to create categories, except under the transfer filter, which opens the
        // chooser with "all" alone.
        if (list.size() > 1 || signFilter.equals("transfers")) {
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                ListView listview = dialog.setListviewDialog(R.id.listView, 1);
                listview.setAdapter(new AdapterImageText(context, list, false));
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        RowImageText row = list.get(position);
                        // Under the transfer filter updateAdapter ignores this choice and matches
                        // the transfer category instead.
                        category = row.getText();
                        ActivityMain.spinnerCategories.setText(category);
                        updateAdapter();
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        }
        else {
            dialog.dialogCreateCategories(func.getCurrentAccount());
        }
    }

    /**
     * The list is rebuilt before the new order is saved; sorting is by fecha_idx, ASC or DESC.
     */
    private void setOrder(String order) {
        this.order = order;
        updateAdapter();
        saveChanges();
    }

    /**
     * Any change of sign filter resets the category to "all", because categories differ between
     * income and expense.
     */
    private void setFilter(String sign) {
        signFilter = sign;
        category = func.getstr(R.string.all);
        ActivityMain.spinnerCategories.setText(category);

        // "*" restores the normal toolbar and hides the share button and category bar. A sign
        // filter hides the toolbar and drawer indicator and shows the category bar with its prompt
        // text.
        if (sign.equals("*")) {
            filterMode = false;
            setToolbarEnable(true);
            ActivityMain.actionButtonShare.setVisibility(View.GONE);
            ActivityMain.layoutCategories.setVisibility(View.GONE);
        }
        else {
            filterMode = true;
            setToolbarEnable(false);
            ActivityMain.actionButtonShare.setVisibility(View.VISIBLE);
            ActivityMain.layoutCategories.setVisibility(View.VISIBLE);
            String hint = func.getstr(R.string.add_category);
            ActivityMain.textFilter.setText(hint);
        }

        updateAdapter();
        saveChanges();
    }

    /**
     * searchMode is set before the field is cleared, because setText("") fires searchWatcher,
     * which rebuilds the list under the new mode. Enabling search also drops any sign filter, so
     * search totals are income minus expense.
     */
    private void seachModeEnable(boolean enable) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchMode = enable;
        searchText = "";
        ActivityMain.editSearch.setText("");

        if (enable) {
            signFilter = "*";
            setToolbarEnable(false);
            ActivityMain.layoutSearch.setVisibility(View.VISIBLE);
            ActivityMain.editSearch.requestFocus();
            imm.showSoftInput(ActivityMain.editSearch, InputMethodManager.SHOW_IMPLICIT);
        }
        else {
            setToolbarEnable(true);
            ActivityMain.layoutSearch.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(ActivityMain.editSearch.getWindowToken(), 0);
        }

        // Resyncs the drawer icon after setToolbarEnable switched the indicator on or off.
        ActivityMain.drawerToggle.syncState();
        updateAdapter();
    }

    /**
     * Locking the drawer closed while a filter or search is active stops the navigation drawer
     * from opening over that mode.
     */
    private void setToolbarEnable(boolean enable) {
        if (enable) {
            ActivityMain.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ActivityMain.drawerToggle.setDrawerIndicatorEnabled(true);
            ActivityMain.actionButtonAccount.setVisibility(View.VISIBLE);
            ActivityMain.actionButtonSearch.setVisibility(View.VISIBLE);
            ActivityMain.actionButtonMenu.setVisibility(View.VISIBLE);
            ActivityMain.textTitle.setVisibility(View.VISIBLE);
            ActivityMain.floatingActionButton.setVisibility(View.VISIBLE);
        }
        else {
            ActivityMain.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            ActivityMain.drawerToggle.setDrawerIndicatorEnabled(false);
            ActivityMain.actionButtonAccount.setVisibility(View.GONE);
            ActivityMain.actionButtonSearch.setVisibility(View.GONE);
            ActivityMain.actionButtonMenu.setVisibility(View.GONE);
            ActivityMain.textTitle.setVisibility(View.GONE);
            ActivityMain.floatingActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list query and the sum query in parallel from the same clauses, so the total
     * always matches the listed rows. Example with month "3", year "2024", sign "+" and category
     * "Food": WHERE followed by the account condition, AND mes = '3' AND year = '2024' AND
     * categoria = 'Food' AND signo = '+', then ORDER BY fecha_idx ASC.
     */
    private void updateAdapter() {
        String sql = "SELECT * FROM movimientos ";
        String sum = "SELECT SUM(cantidad) FROM movimientos ";
        // Each clause starts with AND because it is appended after the account condition from
        // func.getSqlAccount.
        String where_mes = "AND mes = '" + month + "'";
        String where_ano = "AND year = '" + year + "'";
        // Single quotes are doubled so user text cannot break the SQL literal
        String where_category =  "AND categoria = '" + category.replace("'", "''") + "'";
        String all = func.getstr(R.string.all);

        // Choosing "all" for month, year or category drops that clause; the month test uses
        // nameMonth because month then holds "13".
        if (nameMonth.equals(all)) {
            where_mes = "";
        }
        if (year.equals(all)) {
            where_ano = "";
        }
        if (category.equals(all)) {
            where_category = "";
        }

        if (searchMode) {
            if (searchText.isEmpty()) {
                // With no search text yet, the query compares detalle with a fixed literal instead
                // of building a LIKE pattern from empty text.
                sql += "WHERE detalle = '&%$#'";
                sum += "WHERE detalle = '&%$#'";
            }
            else {
                // The search is limited to the current account and the chosen month and year, and
                // matches the text anywhere in the detail.
                sql += "WHERE " + func.getSqlAccount() + " " + where_mes + " " + where_ano + "AND detalle LIKE '%" + searchText.replace("'", "''") + "%'";
                sum += "WHERE " + func.getSqlAccount() + " " + where_mes + " " + where_ano + "AND detalle LIKE '%" + searchText.replace("'", "''") + "%'";
            }
        }
        else if (filters) {
            if (signFilter.equals("*")) {
                sql += "WHERE " + func.getSqlAccount() + " " + where_mes + " " + where_ano;
                sum += "WHERE " + func.getSqlAccount() + " " + where_mes + " " + where_ano;
                // The trailing-arrow icon beside the total shows which kind of sum is displayed.
                updateDrawable(R.drawable.small_result);
            }
            else {
                if (signFilter.equals("+")) {
                    updateDrawable(R.drawable.small_income);
                    sql += "WHERE " + func.getSqlAccount() + " " + where_mes + " " + where_ano + " " + where_category + " AND signo = '+'";
                    sum += "WHERE " + func.getSqlAccount() + " " + where_mes + " " + where_ano + " " + where_category + " AND signo = '+'";
                }
                if (signFilter.equals("-")) {
                    updateDrawable(R.drawable.small_expense);
                    sql += "WHERE " + func.getSqlAccount() + " " + where_mes + " " + where_ano + " " + where_category + " AND signo = '-'";
                    sum += "WHERE " + func.getSqlAccount() + " " + where_mes + " " + where_ano + " " + where_category + " AND signo = '-'";
                }
                if (signFilter.equals("transfers")) {
                    updateDrawable(R.drawable.small_result);
                    // Transfers are recognised by their category equal to the localized transfer
                    // label, not by a sign, so the chosen category plays no part here.
                    String transfer = func.getstr(R.string.dialog_transfer);
                    sql += "WHERE " + func.getSqlAccount() + " " + where_mes + " " + where_ano + " AND categoria = '" + transfer + "'";
                    sum += "WHERE " + func.getSqlAccount() + " " + where_mes + " " + where_ano + " AND categoria = '" + transfer + "'";
                }
            }
        }
        else {
            // Every movement is listed; the sum still needs a WHERE for the sign getTotal appends.
            sum += "WHERE 1 = 1";
        }

        // sqlCode keeps the order so that item edits and sharing see rows in the order shown.
        sqlCode = sql + " ORDER BY fecha_idx " + order;
        // The total is computed before the cursor is swapped; both rely on the same clauses built
        // above.
        textTotal.setText(getTotal(sum));
        cursor = database.getCursor(sqlCode);
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    private void updateDrawable(int image) {
        textTotal.setCompoundDrawablesWithIntrinsicBounds(0, 0, image, 0);
    }

    /**
     * With no sign filter the total is income minus expense, got from two queries that add the
     * sign condition to sumQuery. For example, 1500 income and 400 expense give 1100 before
     * formatting. Any other filter uses one plain SUM. When moveToFirst fails, the value stays 0,
     * and each cursor is closed after reading.
     */
    private String getTotal(String sumQuery) {
        double total = 0;

        if (signFilter.equals("*")) {
            double income = 0;
            double expense = 0;

            Cursor cursor = database.getCursor(sumQuery + " AND signo = '+'");
            if (cursor.moveToFirst()){
                income = cursor.getDouble(0);
            }
            cursor.close();
            cursor = database.getCursor(sumQuery + " AND signo = '-'");
            if (cursor.moveToFirst()){
                expense = cursor.getDouble(0);
            }
            cursor.close();

            total = income - expense;
        }
        else {
            Cursor cursor = database.getCursor(sumQuery);
            if (cursor.moveToFirst()){
                total = cursor.getDouble(0);
            }
            cursor.close();
        }

        return func.formatDouble(total);
    }

    /**
     * Maps month "1" to "12" to names from the months array and "13" to "all"; other numbers leave
     * nameMonth unchanged. Text that is not a number falls back to the first month and resets
     * month to "1".
     */
    private void updateNameMonth() {
        List<String> listMonths = func.getListFromResource(R.array.months);
        try {
            int m = Integer.valueOf(month) - 1;
            if (m >= 0 && m <= 11) {
                nameMonth = listMonths.get(m);
            }
            if (m == 12) {
                nameMonth = func.getstr(R.string.all);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            nameMonth = listMonths.get(0);
            month = "1";
        }
    }

    /**
     * Exports the rows of the current cursor, so the file matches the active filter, search and
     * order; an empty list shows a notice instead.
     */
    private void dialogShare() {
        if (cursor.getCount() > 0) {
            FileShare fileShare = new FileShare(context, activity);
            fileShare.setFileExcelFromMovementList(cursor);
        }
        else {
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    /**
     * Lets other classes read or clear the static modes, for example to leave a filter or search
     * when the user presses back.
     */
    public static void setFilterModeEnable(boolean enable) {
        filterMode = enable;
    }

    public static boolean isFilterModeEnable() {
        return filterMode;
    }

    public static void setSearchModeEnable(boolean enable) {
        searchMode = enable;
    }

    public static boolean isSearchModeEnable() {
        return searchMode;
    }

    /**
     * All six values go out in one apply. onCreateView reads back only month, year and order; the
     * sign, category and month name are stored without being read here.
     */
    private void saveChanges() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("list_name_month", nameMonth);
        edit.putString("list_month", month);
        edit.putString("list_year", year);
        edit.putString("list_sign", signFilter);
        edit.putString("list_order", order);
        edit.putString("list_category", category);
        edit.apply();
    }

}
