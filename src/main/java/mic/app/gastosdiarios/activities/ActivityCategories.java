/*
 * Lets the user manage either expense or income categories in the categorias table, showing only
 * rows whose signo matches the sign read from preferences, and either one account's rows or every
 * account's rows. onCreate wires the list, the action buttons and the account spinner. Tapping a
 * row stores its id in pointer, then either toggles its selection or opens an actions popup; a
 * long tap (PRO only, single account) enters select mode. Each change is written through Database
 * and followed by updateAdapter, which rebuilds the shared cursor from currentAccount and sign.
 * Selection is kept in the database column selecto as "si" or "no", so the copy and delete actions
 * scan the cursor for selected rows rather than keeping a list in memory.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterEditCategories;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterImages;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.DrawableList;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityCategories extends AppCompatActivity {
    
    /**
     * Row positions in the popup built by getListActions. The first two rows come from
     * func.getListActions(false), and the remove-icon and change-icon rows are appended after
     * them, so these values must follow that order.
     */
    private static final int CATEGORY_EDIT = 0;
    private static final int CATEGORY_DELETE = 1;
    private static final int ICON_REMOVE = 2;
    private static final int ICON_CHANGE = 3;

    private SharedPreferences preferences;
    private Function func;
    private Database database;
    private CustomDialog dialog;
    private DrawableList drawableList;
    /**
     * Cursor currently given to the list adapter. updateAdapter replaces it, and onDestroy closes
     * the one held last.
     */
    private Cursor cursor;
    /**
     * Either "+" or "-", read from preferences. The list queries, getCategory and isExist all
     * filter signo with it, so only one kind of category is shown or matched at a time.
     */
    private String sign;
    /**
     * Name of the row being edited, captured when the edit dialog opens so a rename can be carried
     * over to records that still hold the old name.
     */
    private String oldCategory;
    /**
     * The icon chosen in the edit dialog is kept as a pair: the name that is stored in icono and
     * the drawable id that is shown and saved to preferences.
     */
    private String iconName;
    private int iconResource;
    /**
     * Account filter for the list. The localized "all" string means no account filter at all.
     */
    private String currentAccount;
    /**
     * Account picked inside the edit dialog. It is kept apart from currentAccount so that changing
     * it there leaves the list filter alone.
     */
    private String accountEdit;
    private boolean selectMode = false;
    /**
     * Set when the edited row's own cuenta holds the "all" string. Saving such a row rewrites only
     * that row and skips updateRecords.
     */
    private boolean lostCategory;

    /**
     * categorias._id of the last tapped row, or 0 while a new category is being added. Every
     * action dialog reads it, so it must be set before any of them opens.
     */
    private int pointer;
    private TextView textTitle;
    private ImageButton actionButtonAdd;
    private ImageButton actionButtonCopy;
    private ImageButton actionButtonDelete;
    private ImageButton actionButtonUndo;
    private TextView spinnerAccount;
    private LinearLayout layoutButtons;
    private AdapterEditCategories adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_categories);
        
        func = new Function(this);
        dialog = new CustomDialog(this, this);
        database = new Database(this);
        drawableList = new DrawableList();
        preferences = func.getSharedPreferences();
        // Defaults to "-" when the preference is missing, so the screen opens on expense
        // categories unless "+" was stored.
        sign = preferences.getString("fragment_add_sign", "-");

        int title = R.string.dialog_categories_expense;
        if (sign.equals("+")) {
            title = R.string.dialog_categories_income;
        }

        // Falls back to func.getCurrentAccount() when no account_name was saved.
        currentAccount = preferences.getString("account_name", func.getCurrentAccount());

        Theme appTheme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        Toolbar toolbar = appTheme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(appTheme.getNavigationIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(v);
            }
        });
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        
        appTheme.setLayoutMain(R.id.layoutMain);
        appTheme.setTextView(R.id.text1);
        textTitle = (TextView) toolbar.findViewById(R.id.textTitle);
        layoutButtons = (LinearLayout) findViewById(R.id.layoutButtons);
        actionButtonAdd = appTheme.setActionButton(R.id.actionButtonAdd);
        actionButtonCopy = appTheme.setActionButton(R.id.actionButtonCopy);
        actionButtonDelete = appTheme.setActionButton(R.id.actionButtonDelete);
        actionButtonUndo = appTheme.setActionButton(R.id.actionButtonUndo);
        spinnerAccount = appTheme.setSpinner(R.id.buttonAccount);
        ListView listCategories = appTheme.setListView(R.id.listCategorias, 1);

        // sign and currentAccount must both be set before this call, because getCursor builds its
        // query from them.
        cursor = getCursor();
        textTitle.setText(title);
        
        adapter = new AdapterEditCategories(this, cursor);
        // In the "all" view the adapter is told to show rows from several accounts; updateAdapter
        // repeats this check after each reload.
        if (currentAccount.equals(func.getstr(R.string.all))) {
            adapter.setAllAccounts(true);
        }
        listCategories.setAdapter(adapter);

        spinnerAccount.setText(currentAccount);

        // Starts outside select mode and sets every selecto flag back to "no", so selections left
        // from an earlier visit cannot leak into copy or delete.
        setSelectMode(false);
        unselectAllCategories();

        actionButtonAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editCategory(true);
            }
        });

        actionButtonCopy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                copyDialog();
            }
        });

        actionButtonDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteDialog();
            }
        });

        actionButtonUndo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSelectMode(false);
                unselectAllCategories();
            }
        });

        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListAccounts(spinnerAccount, "normal");
            }
        });

        listCategories.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
                // id is the adapter's item id, not the list position. Every later query uses
                // pointer as categorias._id.
                pointer = (int) id;
                // In select mode a tap toggles the row's selecto flag; otherwise it opens the
                // actions popup next to the tapped row.
                if (selectMode) {
                    selectCategory();
                } else {
                    getListActions(v);
                }
            }
        });

        // The long-tap listener is registered only for PRO users. In the "all" view it only writes
        // a log line, so select mode can be entered only while a single account is shown.
        if (func.isPRO()) {
            listCategories.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    pointer = (int) id;
                    if (currentAccount.equals(func.getstr(R.string.all))) {
                        Log.i("GastosDiarios", "Vibrator!!!!");
                    } else {
                        setSelectMode(true);
                        selectCategory();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics under the class's simple name each time it comes to the
        // foreground.
        new SetAnalytics(this, this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor held last; earlier cursors were handed over to the adapter through
        // changeCursor.
        cursor.close();
        super.onDestroy();
    }

    /**
     * Switches the toolbar between normal mode (title and add button) and select mode (the copy,
     * delete and undo bar). The account spinner is disabled while selecting, so the list cannot
     * move to another account while rows are marked.
     */
    private void setSelectMode(boolean mode) {
        this.selectMode = mode;
        if (selectMode) {
            textTitle.setVisibility(View.GONE);
            actionButtonAdd.setVisibility(View.GONE);
            if (!func.isPRO()) {
                actionButtonCopy.setVisibility(View.GONE);
            }
            layoutButtons.setVisibility(View.VISIBLE);
            spinnerAccount.setEnabled(false);
        } else {
            textTitle.setVisibility(View.VISIBLE);
            actionButtonAdd.setVisibility(View.VISIBLE);
            layoutButtons.setVisibility(View.GONE);
            spinnerAccount.setEnabled(true);
        }
    }
    
    /**
     * Opens an account picker. In "normal" mode (toolbar spinner) an "all" row is appended, and
     * picking a row changes currentAccount and reloads the list. In "short" mode (copy target) the
     * current account is removed from the choices, and picking only sets the spinner text that
     * copyDialog reads back.
     */
    private void getListAccounts(final TextView spinner, final String mode) {
        List<RowImageText> listImageText = database.getAccountsImagesText(currentAccount, false);
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            if (mode.equals("normal")) {
                listImageText.add(new RowImageText(func.getstr(R.string.all), R.drawable.acc_cards));
            }
            if (mode.equals("short")) {
                // Removing the shown account keeps the copy target from being the account the rows
                // are copied from. search returns -1 when it is absent, and then nothing is
                // removed.
                int result = search(listImageText);
                if (result > -1) {
                    listImageText.remove(result);
                }
            }
            final ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(this, listImageText, false));
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    if (mode.equals("normal")) {
                        currentAccount = listImageText.get(position).getText();
                        spinner.setText(currentAccount);
                        updateAdapter();
                    } else {
                        spinner.setText(listImageText.get(position).getText());
                    }
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }
    
    /**
     * Linear scan that returns the index of the first row whose text equals currentAccount, or -1.
     * For example, accounts [Cash, Bank] with currentAccount "Bank" give 1; an empty list gives
     * -1.
     */
    private int search(List<RowImageText> list) {
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                RowImageText row = list.get(i);
                if (row.getText().equals(currentAccount)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Popup of per-row actions for the row in pointer. The clicked position is matched against the
     * constants above, and the popup is dismissed after any choice.
     */
    private void getListActions(View parentView) {
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildPopupDialog(R.layout.dialog_listview);
            List<RowImageText> listImageText = func.getListActions(false);
            listImageText.add(new RowImageText(func.getstr(R.string.remove_icon), R.drawable.option_remove_icon));
            listImageText.add(new RowImageText(func.getstr(R.string.change_icon), R.drawable.option_change_icon));
            ListView listView = dlg.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(this, listImageText, true));
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case CATEGORY_EDIT:
                            editCategory(false);
                            break;
                        case CATEGORY_DELETE:
                            deleteCategory();
                            break;
                        case ICON_REMOVE:
                            removeIcon();
                            break;
                        case ICON_CHANGE:
                            getListDrawableCategories();
                            break;
                        default:
                            break;
                    }
                    dlg.dismiss();
                }
            });
            // Places the popup next to the tapped row view rather than centering it.
            dialog.setPositionChange(dlg, parentView);
            dlg.show();
        }
    }

    /**
     * Asks for confirmation before clearing the icon of the row in pointer.
     */
    private void removeIcon() {
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            text.setText(R.string.message_question_06);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    remove();
                    dlg.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }
    
    /**
     * Clears the icon by storing the marker name "empty_image" in icono. editCategory maps this
     * name back to the category_empty drawable.
     */
    private void remove() {
        database.update("categorias", "icono", "empty_image", "_id = '" + pointer + "'");
        func.toast(R.string.message_toast_01);
        updateAdapter();
    }

    /**
     * Shared add and edit dialog. When newCategory is true it starts from an empty name, the
     * "empty_image" icon and the currently shown account; otherwise it loads name, icon and
     * account from the row in pointer. Saving validates the name, then writes either one row or
     * rows for every account, and may rename matching records.
     */
    private void editCategory(boolean newCategory) {
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_category);
            final TextView textTitle = dlg.findViewById(R.id.titleDialog);
            final ImageView imageCategory = dlg.findViewById(R.id.imageCategory);
            final EditText editCategory = dialog.setEditDialog(R.id.editCategory);
            final TextView spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
            // Reset on every opening, because this field still holds the value left by the
            // previous dialog.
            lostCategory = false;
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            if (newCategory) {
                // New rows use id 0, the same id that copyItems and addCategoryAllAccounts pass
                // when they create rows.
                pointer = 0;
                iconName = "empty_image";
                iconResource = R.drawable.category_empty;
                editCategory.setText("");
                accountEdit = currentAccount;
                // Save starts disabled for a new, empty name; the text watcher attached below is
                // handed this button.
                buttonSave.setEnabled(false);
                textTitle.setText(R.string.category_text_01);
            } else {
                // getCategory returns "" when no row matches both pointer and sign, so a missing
                // row opens with an empty name.
                oldCategory = getCategory(pointer, "categoria");
                iconName = getCategory(pointer, "icono");
                // A row whose icon was removed shows the empty drawable and keeps iconName
                // "empty_image", so saving without picking another icon leaves it without one.
                if (iconName.equals("empty_image")) {
                    iconResource = R.drawable.category_empty;
                } else {
                    iconResource = drawableList.getCategoryDrawableByName(iconName);
                }
                editCategory.setText(oldCategory);

                // The row's own account. It is compared with "all" so that rows stored under that
                // label are treated as lostCategory.
                accountEdit = getCategory(pointer, "cuenta");
                if (accountEdit.equals(func.getstr(R.string.all))) {
                    lostCategory = true;
                }
                textTitle.setText(R.string.category_text_02);
            }

            imageCategory.setImageResource(iconResource);
            YoYo.with(Techniques.RubberBand).duration(1000).playOn(imageCategory);
            spinnerAccount.setText(accountEdit);
            // The watcher is given both the field and the Save button, which ties the button's
            // state to the text typed.
            editCategory.addTextChangedListener(func.getWatcher(editCategory, buttonSave));

            imageCategory.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListDrawableCategories(imageCategory);
                }
            });

            spinnerAccount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListAccounts(spinnerAccount);
                }
            });

            buttonSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Checks run in a fixed order and stop at the first failure: a leading space,
                    // then an apostrophe, then (for new categories only) a duplicate name. For
                    // example, " Food" fails the first check, "Kid's" the second, and a second
                    // "Food" in the same account and sign fails the third.
                    boolean ok = true;
                    boolean all = accountEdit.equals(func.getstr(R.string.all));
                    String category = editCategory.getText().toString();
                    String c = "";

                    // An empty name leaves c as "", so it passes the leading-space check.
                    if (category.length() >= 1) {
                        c = category.substring(0, 1);
                    }

                    if (c.equals(" ")) {
                        dialog.createDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
                        ok = false;
                    } else if (category.indexOf("'") > -1) {
                        dialog.createDialog(R.string.message_attention_19, "", R.layout.dialog_attention);
                        ok = false;
                    } else if (newCategory && isExist(category, accountEdit)) {
                        dialog.createDialog(R.string.message_attention_14, "", R.layout.dialog_attention);
                        ok = false;
                    }

                    if (ok) {
                        if (newCategory) {
                            // Trailing spaces are trimmed only for new categories; an edited name
                            // is saved as typed.
                            category = func.trimEnd(category);
                            // "All" on a new category writes one independent row, with id 0, to each
                            // account from database.getAccounts() that does not hold the name yet.
                            if (all) {
                                addCategoryAllAccounts(category, iconName);
                            } else {
                                database.writeCategory(pointer, category, iconName, sign, accountEdit, "no");
                                // Stores the name and drawable id of the newly added
                                // single-account category in preferences.
                                preferences.edit().putString("new_category", category).apply();
                                preferences.edit().putInt("icon_category", iconResource).apply();
                            }
                        } else {
                            // A row stored under "all" is rewritten in place, and the matching
                            // records are left unchanged.
                            if (lostCategory) {
                                database.writeCategory(pointer, category, iconName, sign, accountEdit, "no");
                            } else {
                                // With "all" picked while editing, updateCategories gets the old
                                // name, the new name and the icon; otherwise only the row in
                                // pointer is rewritten, possibly under a new account.
                                if (all) {
                                    database.updateCategories(oldCategory, category, iconName);
                                } else {
                                    database.writeCategory(pointer, category, iconName, sign, accountEdit, "no");
                                }
                                // Renames matching records. When accountEdit is "all",
                                // updateRecords adds no account filter, so every account's records
                                // with the old name change.
                                updateRecords(oldCategory, category, accountEdit);
                            }
                        }
                        func.toast(R.string.message_toast_01);
                        updateAdapter();
                        dlg.dismiss();
                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }
    
    /**
     * Account picker for the edit dialog. It sets only accountEdit and the dialog's spinner text,
     * and it offers no "all" row.
     */
    private void getListAccounts(final TextView spinner) {
        List<RowImageText> listImageText = database.getAccountsImagesText(accountEdit, false);
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            final ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(this, listImageText, false));
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    accountEdit = listImageText.get(position).getText();
                    spinner.setText(accountEdit);
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }
    
    /**
     * Icon picker for the edit dialog. It only updates the preview and the icon fields; nothing is
     * written until Save.
     */
    private void getListDrawableCategories(final ImageView imageView) {
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_gridview);
            List<Integer> list = drawableList.getListCategoryDrawables();
            AdapterImages adapterImages = new AdapterImages(this, list);
            GridView listImages = dialog.setGridviewDialog(R.id.gridView);
            listImages.setAdapter(adapterImages);
            listImages.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // The grid position gives a name from drawableList, and the name is turned
                    // back into a drawable id, so iconName and iconResource always describe the
                    // same icon.
                    iconName = drawableList.getCategoryName(position);
                    iconResource = drawableList.getCategoryDrawableByName(iconName);
                    imageView.setImageResource(iconResource);
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Icon picker for the popup action. Unlike the dialog version, it writes icono for the row in
     * pointer at once and reloads the list.
     */
    private void getListDrawableCategories() {
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_gridview);
            List<Integer> list = drawableList.getListCategoryDrawables();
            AdapterImages adapterImages = new AdapterImages(this, list);
            GridView listImages = dialog.setGridviewDialog(R.id.gridView);
            listImages.setAdapter(adapterImages);
            listImages.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    iconName = drawableList.getCategoryName(position);
                    iconResource = drawableList.getCategoryDrawableByName(iconName);
                    database.update("categorias", "icono", iconName, "_id = '" + pointer + "'");
                    updateAdapter();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Renames the category in the movimientos, automaticas and registros tables. For example, old
     * "Food", new "Meals" and account "Cash" give the condition categoria = 'Food' AND cuenta =
     * 'Cash' for all three tables; with "all", only the categoria condition is used.
     * sqlEscapeString quotes each value and doubles any single quote inside it.
     */
    private void updateRecords(String oldCategory, String newCategory, String account) {
        String sqlAccount = "";
        if (!account.equals(func.getstr(R.string.all))) {
            sqlAccount = " AND cuenta = " + DatabaseUtils.sqlEscapeString(account);
        }
        String sqlCategory = "categoria = " + DatabaseUtils.sqlEscapeString(oldCategory);
        database.update("movimientos", "categoria", newCategory, sqlCategory + sqlAccount);
        database.update("automaticas", "categoria", newCategory, sqlCategory + sqlAccount);
        database.update("registros", "categoria", newCategory, sqlCategory + sqlAccount);
    }

    /**
     * Reads one column of the row with this id and the current sign. It returns "" when no row
     * matches and closes its own cursor.
     */
    private String getCategory(int id, String columnName) {
        String category = "";
        Cursor cursor = database.getCursor("SELECT " + columnName + " FROM categorias WHERE _id = '" + id + "' AND signo = " + DatabaseUtils.sqlEscapeString(sign));
        if (cursor.moveToFirst()) {
            category = cursor.getString(0);
        }
        cursor.close();
        return category;
    }

    /**
     * Asks for confirmation, then deletes only the categorias row in pointer. The preference
     * new_category is set to "delete_category" before the delete.
     */
    private void deleteCategory() {
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            text.setText(func.getstr(R.string.message_question_01));
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    preferences.edit().putString("new_category", "delete_category").apply();
                    database.delete("categorias", "_id = '" + pointer + "'");
                    func.toast(R.string.message_toast_02);
                    updateAdapter();
                    dlg.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Toggles the selecto flag of the row in pointer between "si" and "no". The whole row is
     * written back through writeCategory with the values just read, so only selecto changes. The
     * local sign here holds the row's own signo, not the field.
     */
    private void selectCategory() {
        String select;
        Cursor c = database.getCursor("SELECT * FROM categorias WHERE _id = '" + pointer + "'");
        if (c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            String category = c.getString(c.getColumnIndex("categoria"));
            String icon = c.getString(c.getColumnIndex("icono"));
            String sign = c.getString(c.getColumnIndex("signo"));
            String account = c.getString(c.getColumnIndex("cuenta"));
            if (c.getString(c.getColumnIndex("selecto")).equals("si")) {
                select = "no";
            } else {
                select = "si";
            }
            database.writeCategory(id, category, icon, sign, account, select);
            updateAdapter();
        }
        c.close();
    }

    /**
     * Clears every selection in the database and reloads the list.
     */
    private void unselectAllCategories() {
        database.selectAllCategories("no", "");
        updateAdapter();
    }

    /**
     * getSelectedItems shows its own warning and returns "" when nothing is selected, so this
     * dialog opens only when at least one row is marked.
     */
    private void copyDialog() {
        String items = getSelectedItems();
        if (!isFinishing() && !items.isEmpty()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_paste);
            final TextView spinnerTarget = dialog.setSpinnerDialog(R.id.spinnerTarget);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            dialog.setTextDialog(R.id.text1);
            text.setText(items);
            spinnerTarget.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListAccounts(spinnerTarget, "short");
                }
            });
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String target = spinnerTarget.getText().toString();
                    // If the spinner still shows the placeholder text, no target account was
                    // picked, so the user is warned and the dialog stays open.
                    if (target.equals(func.getstr(R.string.spinner_text))) {
                        dialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
                    } else {
                        copyItems(target);
                        dlg.dismiss();
                    }
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    private void deleteDialog() {
        String items = getSelectedItems();
        if (!isFinishing() && !items.isEmpty()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            // The confirmation lists the selected names under the question, separated by a blank
            // line.
            String string = func.getstr(R.string.message_question_11) + " \n \n" + items;
            text.setText(string);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteItems();
                    dlg.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Joins the names of the selected rows in the current view with ", ". For example, Food and
     * Rent selected give "Food, Rent, ", which is cut to "Food, Rent". With no selection it shows
     * a warning and returns "".
     */
    private String getSelectedItems() {
        Cursor c = getCursor();
        int counter = 0;
        String text = "";
        if (c.moveToFirst()) {
            do {
                if (c.getString(c.getColumnIndex("selecto")).equals("si")) {
                    counter++;
                    text += (c.getString(c.getColumnIndex("categoria")) + ", ");
                }
            } while (c.moveToNext());
            c.moveToFirst();
        }
        c.close();
        if (counter == 0) {
            dialog.createDialog(R.string.message_attention_30, "", R.layout.dialog_attention);
        } else if (counter > 0) {
            return text.substring(0, text.length() - 2);
        }
        return "";
    }

    /**
     * Copies each selected row of the current view to pasteAccount as a new row with id 0,
     * skipping names that already exist there for the current sign. The view then switches to the
     * target account, the selections are cleared and select mode ends.
     */
    private void copyItems(String pasteAccount) {
        Cursor c = getCursor();
        int counter = 0;
        String category;
        String icon;
        String sign;
        if (c.moveToFirst()) {
            do {
                category = c.getString(c.getColumnIndex("categoria"));
                icon = c.getString(c.getColumnIndex("icono"));
                sign = c.getString(c.getColumnIndex("signo"));
                if (c.getString(c.getColumnIndex("selecto")).equals("si")) {
                    // Copies are written with selecto "no", so they do not show up as selected in
                    // the target account.
                    if (!isExist(category, pasteAccount)) {
                        counter++;
                        database.writeCategory(0, category, icon, sign, pasteAccount, "no");
                    }
                }
            } while (c.moveToNext());
        } else {
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
        c.close();
        // The list moves to the target so the pasted rows are visible; the toolbar spinner is
        // updated to match.
        currentAccount = pasteAccount;
        spinnerAccount.setText(currentAccount);
        unselectAllCategories();
        setSelectMode(false);
        updateAdapter();
        if (counter > 0) {
            func.toast(R.string.message_toast_01);
        }
    }

    /**
     * Deletes every selected row in the current view, one delete per id, then leaves select mode.
     */
    private void deleteItems() {
        Cursor c = getCursor();
        int counter = 0;
        int id;
        if (c.moveToFirst()) {
            do {
                id = c.getInt(c.getColumnIndex("_id"));
                if (c.getString(c.getColumnIndex("selecto")).equals("si")) {
                    counter++;
                    database.delete("categorias", "_id = '" + id + "'");
                }
            } while (c.moveToNext());
        } else {
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
        c.close();
        // Only selected rows were deleted, so the rows that remain are already unselected and need
        // no reset.
        setSelectMode(false);
        updateAdapter();
        if (counter > 0) {
            func.toast(R.string.message_toast_02);
        }
    }

    /**
     * Reloads the list. It syncs the adapter's all-accounts flag with currentAccount, rebuilds the
     * cursor with getCursor, and swaps it into the adapter.
     */
    private void updateAdapter() {
        if (currentAccount.equals(func.getstr(R.string.all))) {
            adapter.setAllAccounts(true);
        } else {
            adapter.setAllAccounts(false);
        }
        cursor = getCursor();
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    /**
     * True when a row with this exact account, name and current sign exists. Used to prevent
     * duplicates on add, copy and add-to-all.
     */
    private boolean isExist(String category, String account) {
        Cursor c = database.getCursor("SELECT categoria FROM categorias WHERE cuenta = " + DatabaseUtils.sqlEscapeString(account)
                + " AND categoria = " + DatabaseUtils.sqlEscapeString(category)
                + " AND signo = " + DatabaseUtils.sqlEscapeString(sign));
        boolean exists;
        if (c.moveToFirst()) {
            exists = true;
        } else {
            exists = false;
        }
        c.close();
        return exists;
    }

    /**
     * Writes the category, with selecto "no", to every account that does not hold it yet for the
     * current sign. Accounts that already have it are left unchanged, including their icon.
     */
    private void addCategoryAllAccounts(String category, String iconName) {
        List<String> list = database.getAccounts();
        for (String account : list) {
            if (!isExist(category, account)) {
                database.writeCategory(0, category, iconName, sign, account, "no");
            }
        }
    }

    /**
     * Builds the list query for the current sign, limited to currentAccount unless it is "all".
     * Sorting by categoria and then cuenta places rows with the same name next to each other in
     * the "all" view.
     */
    private Cursor getCursor() {
        String sql;
        if (currentAccount.equals(func.getstr(R.string.all))) {
            sql = "SELECT * FROM categorias WHERE signo = " + DatabaseUtils.sqlEscapeString(sign) + " ORDER BY categoria, cuenta";
        } else {
            sql = "SELECT * FROM categorias WHERE cuenta = " + DatabaseUtils.sqlEscapeString(currentAccount)
                    + " AND signo = " + DatabaseUtils.sqlEscapeString(sign) + " ORDER BY categoria, cuenta";
        }
        return database.getCursor(sql);
    }
    
    /**
     * Back navigation used by both the toolbar arrow and the hardware back key; it adds the
     * slide-out animation.
     */
    public void onBackPressed(View v) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is routed to the animated back above.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }
}
