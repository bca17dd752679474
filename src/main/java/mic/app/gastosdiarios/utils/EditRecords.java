/*
 * Handles the context-menu actions for one row of a movement list: editing it, copying it as a new
 * row, or deleting it after confirmation. Row values are read from the adapter's cursor at its
 * current position, so that cursor must sit on the chosen row when an action runs. Transfers are
 * stored as paired rows that share the transfer category and a fecha_idx value, and edits and
 * deletes are carried over to the paired row. After each change, updateAdapter re-runs sqlCode and
 * swaps in the new cursor. If setTextTotal was called first, it also rewrites the total.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;

public class EditRecords {
    private Activity activity;
    private View parentView;
    private Context context;
    private AdapterList adapterList;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private Theme appTheme;
    private Database database;
    /**
     * Starts as the adapter's cursor and is replaced by updateAdapter. Code that must read the row
     * as it was before a change has to run before that swap.
     */
    private Cursor cursor;
    private Function func;
    private CategoryDrawableList listDrawables;

    private String signEdit;
    /**
     * The amount and detail the row had when the edit dialog opened. updateTransferBrother
     * compares them with the saved values to decide which field to copy to the paired row.
     */
    private String oldAmount;
    private String oldDetail;
    /**
     * Row id from the adapter, narrowed to int. The copy action sets it to 0 and it stays 0 for
     * later actions on this instance.
     */
    private int id;
    private String accountName;
    private String realDate;
    private String sqlCode;
    private ImageView imageAmount;
    private ImageView imageAccount;
    private ImageView imageCategory;
    private TextView spinnerAccount;
    private TextView spinnerCategory;
    private TextView textDate;
    private TextView textTime;
    private TextView textTotal;
    private String filterSign;

    public EditRecords(Activity activity, Context context, View view, AdapterList adapterList, String sqlCode, long id) {
        this.activity = activity;
        this.adapterList = adapterList;
        this.context = context;
        parentView = view;
        this.sqlCode = sqlCode;
        this.id = (int) id;
        database = new Database(context);
        dialog = new CustomDialog(context, activity);
        func = new Function(context);
        appTheme = new Theme(context, view);
        listDrawables = new CategoryDrawableList(context);
        // The cursor is taken here and not moved by this class, so its position when an action
        // runs decides which row is read.
        cursor = adapterList.getCursor();
        preferences = func.getSharedPreferences();
    }

    /**
     *
     * Context Menu
     *
     */

    public void showPopupDialog() {
        // Every dialog here is built only while the activity is not finishing, so no window is
        // shown for a closing activity.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildPopupDialog(R.layout.dialog_listview);

            // The copy entry is appended after the entries from getListActions, so it is always
            // the last row of the menu.
            List<RowImageText> listImageText = func.getListActions(false);
            listImageText.add(new RowImageText(func.getstr(R.string.copy), R.drawable.option_copy));

            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, listImageText, true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long longId) {
                    // Position 0 edits, 1 deletes and 2 copies, which is an edit with copyRecord
                    // true. Any other position only dismisses the popup.
                    switch (position) {
                        case 0: editRecord(false);
                                break;
                        case 1: deleteRecord();
                                break;
                        case 2: editRecord(true);
                    }

                    dlg.dismiss();
                }
            });

            // Places the popup relative to the row view that was clicked, before it is shown.
            dialog.setPositionChange(dlg, parentView);
            dlg.show();
        }
    }

    /**
     *
     * Set the view that shows the total and the sign filter used to compute it
     *
     */

    public void setTextTotal(TextView textTotal, String filterSign) {
        // Both values are needed by getTotal. Until this is called, textTotal is null and
        // updateAdapter skips the total.
        this.textTotal = textTotal;
        this.filterSign = filterSign;
    }

    /**
     *
     * Edit the record, or copy it when copyRecord is true
     *
     */

    private void editRecord(boolean copyRecord) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_movement);

            TextView title = dialog.setTitleDialog(R.id.titleDialog);
            final EditText editAmount = dialog.setEditDialog(R.id.editAmount);
            final EditText editDetail = dialog.setEditDialog(R.id.editDetail);
            imageAmount = (ImageView) dlg.findViewById(R.id.imageAmount);
            imageAccount = (ImageView) dlg.findViewById(R.id.imageAccount);
            imageCategory = (ImageView) dlg.findViewById(R.id.imageCategory);
            spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
            spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
            textDate = dialog.setDateTimeDialog(R.id.textDate);
            textTime = dialog.setDateTimeDialog(R.id.textTime);
            ImageView imageCalculator = dialog.setImageDialog(R.id.imageCalculator);
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // Get field data

            String category = getString("categoria");

            // Sign, date and account go into fields because the save handler and the account and
            // category pickers read them after this method returns.
            signEdit = getString("signo");
            realDate = getString("fecha");
            accountName = getString("cuenta");

            // Set fields data

            oldAmount = func.roundDouble(getDouble("cantidad"));
            oldDetail = getString("detalle");

            if (signEdit.equals("+")) {
                imageAmount.setImageResource(R.drawable.cristal_add_income);
            }
            else {
                imageAmount.setImageResource(R.drawable.cristal_add_expense);
            }

            editAmount.setText(func.roundDouble(getDouble("cantidad")));
            imageAccount.setImageResource(func.getAccountIcon(accountName));
            spinnerAccount.setText(accountName);
            imageCategory.setImageResource(listDrawables.getIcon(category, signEdit));
            spinnerCategory.setText(category);
            editDetail.setText(getString("detalle"));
            textDate.setText(func.getDateToDisplay(realDate));
            textTime.setText(func.getTimeToDisplay(getString("hora")));

            // Passes the row's stored date to the dialog helper before any date is picked. The
            // save handler later reads the date from the real_date preference, not from textDate's
            // text.
            dialog.updateRealDate(realDate);

            if (copyRecord) {
                // With id set to 0, writeMovement gets 0 instead of the row's id when saving.
                id = 0;
                title.setText(R.string.copy);
            }

            // For a transfer, amount, account and category are locked, while detail, date, time
            // and save stay usable. Transfers are detected by comparing the shown category with
            // the localized transfer string.
            if (spinnerCategory.getText().toString().equals(func.getstr(R.string.dialog_transfer))) {
                editAmount.setEnabled(false);
                spinnerAccount.setEnabled(false);
                spinnerCategory.setEnabled(false);
                editDetail.setEnabled(true);
                textDate.setEnabled(true);
                textTime.setEnabled(true);
                buttonSave.setEnabled(true);
            }

            // Events or actions to Dialog's widgets

            imageCalculator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Layout and function calculator
                    new Calculator(editAmount, context, activity);
                }
            });

            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean ok = true;

                    // The placeholder text that resetSpinnerCategory puts back after an account
                    // change. A save is refused while the category still shows it.
                    String chooseCategory = func.getstr(R.string.spinner_category);
                    String amount = func.roundString(editAmount.getText().toString());
                    String timeApp = func.getTimeApp(textTime.getText().toString());
                    String category = spinnerCategory.getText().toString();
                    String detail = editDetail.getText().toString();

                    // Falls back to func.getDate() if no real_date preference is stored.
                    realDate = preferences.getString("real_date", func.getDate());

                    // An empty amount or one that parses to 0 shows attention 01 and stops the
                    // save. The category check only runs when the amount passed.
                    if (amount.equals("") || (func.strToDouble(amount) == 0)) {
                        dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
                        ok = false;
                    }

                    else if (category.equals(chooseCategory)) {
                        dialog.createDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
                        ok = false;
                    }

                    if (ok) {
                        // accountName and signEdit come from the fields, so an account picked in
                        // this dialog is the one saved. signEdit is never changed here, so the
                        // sign stays the row's.
                        database.writeMovement(id, accountName, category, amount, signEdit, detail, realDate, timeApp);
                        func.toast(R.string.message_toast_01);
                        // This must run before updateAdapter, because it reads fecha_idx from the
                        // old cursor, which updateAdapter replaces. A copy is a new row, so the
                        // original pair is left as it was.
                        if (!copyRecord) {
                            updateTransferBrother(category, amount, detail);
                        }
                        // Refreshes the list and total only after a successful save. A failed
                        // validation leaves the dialog open.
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
                public void onClick(View view) {
                    dialog.Calendar(textDate);
                }
            });

            textTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dialogTime(textTime);
                }
            });

            dlg.show();
        }
    }

    /**
     *
     * List and selected category when click the spinner
     *
     */

    private void getListCategories() {
        String category = spinnerCategory.getText().toString();
        // Categories are listed per account and sign, so a change of account invalidates the
        // current category.
        final List<RowImageText> list = listDrawables.getList(accountName, category, signEdit);

        // With no categories for this account and sign, the user is sent to the create-categories
        // dialog instead of an empty list.
        if (!list.isEmpty()) {
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                listView.setAdapter(new AdapterImageText(context, list, false));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RowImageText row = list.get(position);

                        imageCategory.setImageResource(row.getResource());
                        spinnerCategory.setText(row.getText());
                        spinnerCategory.setTextColor(appTheme.getEditTextColor());

                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        }
        else {
            dialog.dialogCreateCategories(accountName);
        }
    }

    /**
     *
     * List and selected accounts when click the spinner
     *
     */

    private void getListAccounts() {
        // Changing the account is gated behind func.isPRO(). Otherwise the license dialog is
        // shown.
        if (func.isPRO()) {
            final List<RowImageText> list = database.getAccountsImagesText(accountName, false);

            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                listView.setAdapter(new AdapterImageText(context, list, false));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RowImageText row = list.get(position);
                        accountName = row.getText();

                        imageAccount.setImageResource(row.getResource());
                        spinnerAccount.setText(accountName);

                        // Clears the category after an account change, because the old category
                        // came from the previous account's list.
                        resetSpinnerCategory();

                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        } else {
            dialog.dialogLicenseRequired();
        }
    }

    /**
     *
     * Reset category with default layout
     *
     */

    private void resetSpinnerCategory() {
        // Puts back the empty icon, the theme text color and the placeholder text that the save
        // handler treats as no category chosen.
        imageCategory.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageCategory, appTheme.getTextColor());
        spinnerCategory.setText(func.getstr(R.string.spinner_category));
        spinnerCategory.setTextColor(appTheme.getTextColor());
    }

    /**
     *
     * Delete the record after confirmation
     *
     */

    private void deleteRecord() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(func.getstr(R.string.message_question_01));
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deletes by the stored id. If a copy dialog already set id to 0, this targets
                    // id 0.
                    database.delete(
                            "movimientos",
                            "_id = '" + id + "'");

                    func.toast(R.string.message_toast_02);
                    // Runs before updateAdapter, because it reads categoria and fecha_idx from the
                    // old cursor.
                    deleteTransferBrother();

                    dlg.dismiss();

                    // The refresh waits for the delete animation's delay, so the row can animate
                    // out before the cursor is swapped. The animation is cancelled once the list
                    // is rebuilt.
                    int delay = context.getResources().getInteger(R.integer.animation_delete_delay);
                    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
                    parentView.startAnimation(animation);

                    final Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateAdapter();
                            animation.cancel();
                        }
                    }, delay);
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

    /**
     *
     * Update transfer brother into database
     *
     */

    private void updateTransferBrother(String category, String amount, String detail) {
        String transfer = func.getstr(R.string.dialog_transfer);

        if (category.equals(transfer)) {
            // Both rows of a transfer share fecha_idx with the transfer category. This value comes
            // from the cursor as it was before the save.
            String dateIdx = cursor.getString(cursor.getColumnIndex("fecha_idx"));
            String where = "categoria = '" + transfer + "' AND fecha_idx = '" + dateIdx + "'";

            // If the amount is unchanged, the new detail is written to every transfer row with
            // this fecha_idx and amount, the edited row and its pair. If only the amount changed,
            // rows still holding the unchanged detail get the new amount. When both changed,
            // nothing is written.
            if (oldAmount.equals(amount)) {
                database.update("movimientos", "detalle", detail, where + " AND cantidad = '" + amount + "'");
            }
            else if (oldDetail.equals(detail)) {
                // Escape quotes so the detail is kept as an SQL literal
                database.update("movimientos", "cantidad", amount, where + " AND detalle = '" + detail.replace("'", "''") + "'");
            }
        }
    }

    /**
     *
     * Delete transfer brother into database
     *
     */

    private void deleteTransferBrother() {
        // Read from the old cursor, which still points at the deleted row. A transfer removes
        // every row with the transfer category and this fecha_idx, including the pair.
        String category = cursor.getString(cursor.getColumnIndex("categoria"));
        String dateIdx = cursor.getString(cursor.getColumnIndex("fecha_idx"));
        String transfer = func.getstr(R.string.dialog_transfer);

        if (category.equals(transfer)) {
            database.delete(
                    "movimientos",
                    "categoria = '" + transfer + "'" +
                    " AND fecha_idx = '" + dateIdx + "'");
        }
    }

    /**
     *
     * Update adapter, necessary after that insert,
     * delete or update any registers
     *
     */

    private void updateAdapter() {
        // The total is queried first, through its own cursors, then the list cursor is replaced.
        // changeCursor on a CursorAdapter also closes the old cursor.
        if (textTotal != null) {
            textTotal.setText(getTotal());
        }

        cursor = database.getCursor(sqlCode);
        adapterList.changeCursor(cursor);
        adapterList.notifyDataSetChanged();
    }

    /**
     *
     * Get balance of the records selected by sqlCode
     *
     */

    private String getTotal() {
        // The SUM query reuses sqlCode's FROM and WHERE parts without its ORDER clause. If ORDER
        // is absent, or at index 0, the whole string is kept.
        int cut = sqlCode.indexOf("ORDER");

        if (cut > 0) {
            // Steps back one character so the space before ORDER is dropped as well.
            cut--;
        }
        else {
            cut = sqlCode.length();
        }

        // Drops the first eight characters, so sqlCode must begin with an eight-character select
        // list such as "SELECT *". For example, "SELECT * FROM movimientos WHERE cuenta = 'A'
        // ORDER BY fecha" becomes "SELECT SUM(cantidad) FROM movimientos WHERE cuenta = 'A'". The
        // conditions appended below start with AND, so sqlCode needs a WHERE clause.
        String sqlSum = "SELECT SUM(cantidad)" + sqlCode.substring(8, cut);
        double total = 0, income = 0, expense = 0;
        Cursor c;

        // With filter "*", incomes and expenses are summed apart and the balance is income minus
        // expense, for example 500 - 120 = 380. Any other filter sums cantidad as the query
        // already selects it.
        if (filterSign.equals("*")) {
            c = database.getCursor(sqlSum + " AND signo = '+'");
            // SUM over no rows returns a single NULL row. getDouble reads that as 0, so the total
            // stays 0.
            if (c.moveToFirst()) income = c.getDouble(0);
            c.close();

            c = database.getCursor(sqlSum + " AND signo = '-'");
            if (c.moveToFirst()) expense = c.getDouble(0);
            c.close();

            total = income - expense;
        }
        else {
            c = database.getCursor(sqlSum);
            if (c.moveToFirst()) total = c.getDouble(0);
            c.close();
        }

        c.close();

        // Returns the number as text formatted by func.formatDouble, ready to set on textTotal.
        return func.formatDouble(total);
    }

    /**
     *
     * Shortcut to get field from cursor
     *
     */

    private String getString(String colName) {
        // Reads the named column at the cursor's current position. A name missing from the query
        // makes getColumnIndex return -1, and the read then fails.
        return cursor.getString(cursor.getColumnIndex(colName));
    }

    private double getDouble(String colName) {
        return cursor.getDouble(cursor.getColumnIndex(colName));
    }
}
