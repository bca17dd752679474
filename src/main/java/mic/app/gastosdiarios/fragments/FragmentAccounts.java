/*
 * Shows every row of the cuentas table with its balance and an optional negative limit, and lets
 * PRO users add, edit or delete accounts through dialogs. updateAdapter() refills five parallel
 * lists in _id order, and edit and delete index those lists by ListView position, so the lists
 * have to match what is on screen. A rename or delete is carried by account name to every table in
 * TABLES, and the current_account preference is kept in step. The shared add button opens the edit
 * dialog with position -1, and the transfer button starts ActivityAddRecords on pager index 2.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterImages;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.DrawableList;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Accounts: lists the rows of cuentas with their balance and negative limit, and adds, edits and deletes them.
 */
public class FragmentAccounts extends Fragment {

    /** Tables whose rows belong to an account through their cuenta column. */
    private static final String[] TABLES = {"movimientos", "categorias", "presupuestos", "automaticas", "registros"};

    private Activity activity;
    private Context context;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    private SharedPreferences preferences;
    private ListView listAccounts;
    /**
     * ids, names, limits, maximums and icons are parallel: index i in each describes the same
     * cuentas row, which is row i of the list.
     */
    private List<Integer> ids = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private List<Boolean> limits = new ArrayList<>();
    private List<Double> maximums = new ArrayList<>();
    private List<String> icons = new ArrayList<>();
    /**
     * Icon chosen in the open edit dialog; chooseIcon() writes it and the save button stores it in
     * cuentas.icono.
     */
    private String iconName;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // activity is captured before onCreateView runs, which passes it to CustomDialog.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up accounts or movements changed on other screens.
        updateAdapter();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        // The context comes from the container, so this view must be inflated into a non-null
        // parent.
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        Theme appTheme = new Theme(context, view);
        database = new Database(context);
        preferences = func.getSharedPreferences();

        appTheme.setLayoutMain(R.id.layoutMain);
        listAccounts = appTheme.setListView(R.id.listAccounts, 1);
        listAccounts.setEmptyView(appTheme.setTextView(R.id.textEmpty));
        listAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {
                // Only PRO users get the edit or delete popup; others get the license dialog.
                if (func.isPRO()) {
                    showPopupDialog(rowView, position);
                } else {
                    dialog.dialogLicenseRequired();
                }
            }
        });
        // actionButtonAdd is a static button shared through ActivityMain, so this fragment
        // replaces its listener each time its view is created.
        ActivityMain.actionButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (func.isPRO()) {
                    editAccount(-1);
                } else {
                    dialog.dialogLicenseRequired();
                }
            }
        });
        ActivityMain.actionButtonTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap arriving after the fragment was detached, when
                // startActivity would fail.
                if (activity != null && isAdded()) {
                    // Page 2 of ActivityAddRecords is the one FragmentAgenda also opens for
                    // transfers.
                    preferences.edit().putInt("pager_index", 2).apply();
                    startActivity(new Intent(activity, ActivityAddRecords.class));
                    activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        });
        return view;
    }

    private void updateAdapter() {
        // Clearing first keeps the lists aligned with the new rows; without it a second call would
        // append duplicates and shift every position.
        ids.clear();
        names.clear();
        limits.clear();
        maximums.clear();
        icons.clear();
        List<RowImageText> list = new ArrayList<>();
        String current = func.getCurrentAccount();
        Cursor c = database.getCursor("SELECT _id, cuenta, limite_negativo, maximo_negativo, icono FROM cuentas ORDER BY _id");
        while (c.moveToNext()) {
            String name = c.getString(1);
            ids.add(c.getInt(0));
            names.add(name);
            // The limit flag is kept as text; only the exact value "si" counts as on.
            limits.add("si".equals(c.getString(2)));
            maximums.add(c.getDouble(3));
            icons.add(c.getString(4));
            // Each row runs its own balance query, so the number of queries grows with the number
            // of accounts.
            String text = getString(R.string.screens_account_row, name, func.formatDouble(getBalance(name)));
            if ("si".equals(c.getString(2))) {
                text += getString(R.string.screens_account_limit, func.formatDouble(c.getDouble(3)));
            }
            // The row of the account saved as current is marked.
            list.add(new RowImageText(text, func.getAccountIcon(name), name.equals(current)));
        }
        c.close();
        listAccounts.setAdapter(new AdapterImageText(context, list, false));
    }

    /**
     * Signed total of the account's movements: for +100 and -30 the SUM gives 70.
     */
    private double getBalance(String account) {
        double balance = 0;
        Cursor c = database.getWritableDatabase().rawQuery(
                "SELECT SUM(CASE WHEN signo = '+' THEN cantidad ELSE -cantidad END) FROM movimientos WHERE cuenta = ?",
                new String[]{account});
        // If the query returns no row, the balance stays 0.
        if (c.moveToFirst()) {
            balance = c.getDouble(0);
        }
        c.close();
        return balance;
    }

    private void showPopupDialog(View rowView, final int position) {
        dialog.dialogActions(rowView, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int option, long longId) {
                // Option 0 of the popup edits and option 1 deletes; any other option does nothing.
                if (option == 0) {
                    editAccount(position);
                } else if (option == 1) {
                    deleteAccount(position);
                }
            }
        });
    }

    /** position -1 adds a new account; otherwise edits the account at that position of the list. */
    private void editAccount(final int position) {
        // No dialog is built once the activity is finishing, since showing it then would fail.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_account);
            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            final EditText editAccount = dialog.setEditDialog(R.id.editAccount);
            final CheckBox checkLimit = dialog.setCheckBoxDialog(R.id.checkLimit);
            final EditText editLimit = dialog.setEditDialog(R.id.editLimit);
            final ImageView imageIcon = (ImageView) dlg.findViewById(R.id.imageIcon);
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            editAccount.addTextChangedListener(func.getWatcher(editAccount, buttonSave));

            if (position < 0) {
                textTitle.setText(R.string.screens_new_account);
                // Save starts disabled for a new account; the text watcher attached above is what
                // can change it.
                buttonSave.setEnabled(false);
                // A new account gets the cards icon, the first entry offered by chooseIcon().
                iconName = "acc_cards";
            } else {
                textTitle.setText(R.string.screens_edit_account);
                editAccount.setText(names.get(position));
                checkLimit.setChecked(limits.get(position));
                editLimit.setText(func.roundDouble(maximums.get(position)));
                iconName = icons.get(position);
                imageIcon.setImageResource(func.getAccountIcon(names.get(position)));
            }
            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseIcon(imageIcon);
                }
            });

            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = func.trimEnd(editAccount.getText().toString().trim());
                    // A new account has no old name, so the rename branch below is never reached
                    // for it.
                    String oldName = position < 0 ? null : names.get(position);
                    // A name of only spaces trims to empty, and the tap is ignored with the dialog
                    // left open.
                    if (name.isEmpty()) {
                        return;
                    }
                    // Keeping the same name is allowed, but any other existing name is refused;
                    // the check is case-sensitive, so "Bank" and "bank" count as different.
                    if (!name.equals(oldName) && names.contains(name)) {
                        dialog.createDialog(R.string.screens_account_exists, name, R.layout.dialog_attention);
                        return;
                    }
                    ContentValues values = new ContentValues();
                    values.put("cuenta", name);
                    values.put("icono", iconName);
                    values.put("limite_negativo", checkLimit.isChecked() ? "si" : "no");
                    // The limit amount is saved from the text even when the box is unchecked.
                    values.put("maximo_negativo", func.strToDouble(editLimit.getText().toString()));
                    values.put("signo", checkLimit.isChecked() ? "-" : "+");
                    SQLiteDatabase db = database.getWritableDatabase();
                    if (position < 0) {
                        db.insert("cuentas", null, values);
                    } else {
                        // The row is updated by _id, because the name itself may be changing.
                        db.update("cuentas", values, "_id = ?", new String[]{String.valueOf(ids.get(position))});
                        if (!name.equals(oldName)) {
                            ContentValues rename = new ContentValues();
                            rename.put("cuenta", name);
                            // Rows in the other tables point to the account by name, so each table
                            // is renamed too, or they would lose their account.
                            for (String table : TABLES) {
                                db.update(table, rename, "cuenta = ?", new String[]{oldName});
                            }
                            // If the renamed account was the selected one, the preference follows
                            // the new name.
                            if (oldName.equals(func.getCurrentAccount())) {
                                preferences.edit().putString("current_account", name).apply();
                            }
                        }
                    }
                    func.toast(R.string.message_toast_01);
                    // Refreshing before dismissing reloads the parallel lists, so later positions
                    // match the new rows.
                    updateAdapter();
                    dlg.dismiss();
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

    /** Icons offered for an account: the cards icon and the category symbols; cuentas.icono keeps the drawable name. */
    private void chooseIcon(final ImageView imageIcon) {
        final List<Integer> list = new ArrayList<>();
        list.add(R.drawable.acc_cards);
        // The cards icon is added first, so it is index 0 of the grid.
        list.addAll(new DrawableList().getListCategoryDrawables());
        final Dialog dlg = dialog.buildDialog(R.layout.dialog_gridview);
        GridView grid = dialog.setGridviewDialog(R.id.gridView);
        grid.setAdapter(new AdapterImages(context, list));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The resource entry name, not the numeric id, is kept, so the stored value is the
                // drawable's name.
                iconName = getResources().getResourceEntryName(list.get(position));
                imageIcon.setImageResource(list.get(position));
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /** Deletes the account and the rows of its own; other accounts keep theirs. */
    private void deleteAccount(final int position) {
        // The confirmation text is the question followed by the account name on a new line.
        dialog.dialogConfirm(func.getstr(R.string.message_question_01) + "\n" + names.get(position), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was fixed when the popup opened; the lists must not have been reloaded
                // since then for it to name the same account.
                String name = names.get(position);
                SQLiteDatabase db = database.getWritableDatabase();
                db.delete("cuentas", "_id = ?", new String[]{String.valueOf(ids.get(position))});
                // Every row in TABLES that carries this account name is removed, with no undo.
                for (String table : TABLES) {
                    db.delete(table, "cuenta = ?", new String[]{name});
                }
                // If the deleted account was selected, the selection falls back to the "all"
                // string resource.
                if (name.equals(func.getCurrentAccount())) {
                    preferences.edit().putString("current_account", func.getstr(R.string.all)).apply();
                }
                func.toast(R.string.message_toast_02);
                updateAdapter();
            }
        });
    }
}
