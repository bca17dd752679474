/*
 * Backs up, restores, resets and inspects the app's database from a settings screen. onCreateView
 * builds the shared helpers, runs FileManager's automatic backup, then wires the buttons and three
 * spinner-like TextViews that open list dialogs. Choices made in those dialogs are stored as list
 * positions in SharedPreferences under backup_period, backup_send_to and backup_connection.
 * updateText and updateScreen read these back to label the spinners and to hide the send-to and
 * connection rows. Restore dialogs fill a static ListView and list that setAdapterListBackups can
 * replace, and a row click restores the file at that position.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.drive.GetFileListFromDrive;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.rows.RowFileBackup;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.TestData;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentDatabase extends Fragment {

    /**
     * Assigned in onCreateView from the container, while activity is captured earlier in onAttach;
     * both are handed to most helpers built here.
     */
    private Context context;
    private Activity activity;
    private Theme appTheme;
    private Database database;
    private FileManager fileManager;
    private Function func;
    private CustomDialog dialog;
    private int counter = 1; // Taps on the version text before test mode is offered.

    /**
     * TextViews styled as spinners by Theme; tapping one opens a list dialog whose chosen row text
     * is written straight into it.
     */
    private TextView spinnerBackup, spinnerSendTo, spinnerConnection;
    /**
     * Rows whose visibility updateScreen toggles from the stored period and destination.
     */
    private LinearLayout layoutPeriod, layoutSendTo, layoutConnection;
    /**
     * Holds the three backup settings plus the daily, weekly and monthly keys cleared by
     * resetDateOfLastBackups.
     */
    private SharedPreferences preferences;

    /**
     * Values stored under backup_period; each equals the position of the matching entry in the
     * MENU_PERIOD list, so the stored position and the constant agree only while that list keeps
     * this order.
     */
    private static final int PERIOD_NEVER = 0;
    private static final int PERIOD_DAILY = 1;
    private static final int PERIOD_WEEKLY = 2;
    private static final int PERIOD_MONTHLY = 3;

    /**
     * Used both as the stored backup_send_to value and as the origin passed to dialogBackupsList
     * and AdapterFileBackup; the order matches the MENU_SEND_TO list positions.
     */
    private static final int BACKUP_ON_DEVICE = 0;
    private static final int BACKUP_ON_DRIVE = 1;
    private static final int BACKUP_ON_DROPBOX = 2;

    /**
     * Stored under backup_connection, matching the positions of the two MENU_CONNECTION entries.
     */
    private static final int CONNECTION_ONLY_WIFI = 0;
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;

    /**
     * Selectors for getListMenu; any other value yields an empty list.
     */
    private static final int MENU_POPUP = 0;
    private static final int MENU_PERIOD = 1;
    private static final int MENU_SEND_TO = 2;
    private static final int MENU_CONNECTION = 3;

    /**
     * Selectors for updateText, which picks the preference key to read from this value.
     */
    private static final int TEXT_PERIOD = 0;
    private static final int TEXT_SEND_TO = 1;
    private static final int TEXT_CONNECTION = 2;

    private static final int CREATE_LIST_FILES = 2;

    /**
     * Static, so it is shared by every instance of this fragment; dialogBackupsList,
     * deleteAllBackups and setAdapterListBackups replace it, and row click listeners read the
     * field at click time, not when they were created.
     */
    private static List<RowFileBackup> listFiles = new ArrayList<>();
    /**
     * Assigned each time dialogBackupsList builds its dialog and read by setAdapterListBackups and
     * deleteAllBackups.
     */
    private static ListView listBackups;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captured here because onCreateView and the dialogs need the activity for FileManager,
        // CustomDialog and isFinishing checks.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen by this class's simple name each time the fragment resumes; context
        // is already set because onCreateView runs before onResume.
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_database, container, false);

        context = container.getContext();
        appTheme = new Theme(context, rootView);
        database = new Database(container.getContext());
        func = new Function(container.getContext());
        fileManager = new FileManager(context, activity);
        // Runs on every view creation, before any of the UI below is built.
        fileManager.createAutomaticBackup();
        dialog = new CustomDialog(context, activity);
        // Must be assigned before updateText and updateScreen are called below, since both read
        // from it.
        preferences = func.getSharedPreferences();

        layoutPeriod = (LinearLayout) rootView.findViewById(R.id.layoutPeriod);
        layoutSendTo = (LinearLayout) rootView.findViewById(R.id.layoutSendTo);
        layoutConnection = (LinearLayout) rootView.findViewById(R.id.layoutConnection);

        appTheme.setRelativeLayout(R.id.relativeLayoutMain);
        appTheme.setTextView(R.id.text01);
        appTheme.setTextView(R.id.text02);
        appTheme.setTextView(R.id.text03);
        spinnerBackup = appTheme.setSpinner(R.id.spinnerBackup);
        spinnerSendTo = appTheme.setSpinner(R.id.spinnerSendTo);
        spinnerConnection = appTheme.setSpinner(R.id.spinnerConnection);
        // Labels come from the stored positions; with nothing stored, the period defaults to daily
        // and the destination to device.
        spinnerBackup.setText(updateText(TEXT_PERIOD));
        spinnerSendTo.setText(updateText(TEXT_SEND_TO));
        spinnerConnection.setText(updateText(TEXT_CONNECTION));

        // Hides or shows the send-to and connection rows before the listeners exist, so the first
        // frame already reflects the saved settings.
        updateScreen();

        spinnerBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListBackups();
            }
        });
        spinnerSendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListSendTo();
            }
        });
        spinnerConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListConnection();
            }
        });

        Button buttonBackup = appTheme.setButton(R.id.buttonBackup);
        Button buttonRestoreDevice = appTheme.setButton(R.id.buttonDevice);
        Button buttonRestoreDrive = appTheme.setButton(R.id.buttonDrive);
        Button buttonRestoreDropbox = appTheme.setButton(R.id.buttonDropbox);
        Button buttonReset = appTheme.setButton(R.id.buttonReset);
        Button buttonDetails = appTheme.setButton(R.id.buttonDetails);

        TextView textLastBackup = appTheme.setTextView(R.id.textLastBackup);
        // Shows the last-backup summary once, at view creation; it is not refreshed by actions
        // taken later on this screen.
        textLastBackup.setText(fileManager.getInfoLastBackup());

        buttonBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBackup();
            }
        });
        buttonRestoreDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBackupsList(BACKUP_ON_DEVICE);
            }
        });
        buttonRestoreDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBackupsList(BACKUP_ON_DRIVE);
            }
        });
        buttonRestoreDropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBackupsList(BACKUP_ON_DROPBOX);
            }
        });
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates entirely to FileManager; no confirmation is asked here.
                fileManager.resetDatabase();
            }
        });
        buttonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDatabaseDetails();
            }
        });

        return rootView;
    }

    /**
     * PRO users go to FileShare's backup flow; other users get the reduced share dialog, whose
     * Send button only makes a backup with fileManager.createBackup.
     */
    private void dialogBackup() {
        if (func.isPRO()) {
            FileShare fileShare = new FileShare(context, activity);
            fileShare.setFileBackup();
        } else {
            dialogShare();
        }
    }

    private void dialogShare() {
        // Skipped when the activity is finishing, so no dialog is built for a screen that is
        // closing; the same guard opens each dialog method below.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_share);

            // Applies the dialog's text styling to the three fixed labels of the share layout.
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);
            TextView textFileName = (TextView) dlg.findViewById(R.id.textFileName);
            ImageView imageFormat = (ImageView) dlg.findViewById(R.id.imageFile);
            ImageView imageShare = (ImageView) dlg.findViewById(R.id.imageShare);
            LinearLayout layoutFormat = (LinearLayout) dlg.findViewById(R.id.layoutFormat);
            LinearLayout layoutShare = (LinearLayout) dlg.findViewById(R.id.layoutShare);

            final Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            textFileName.setText("database.db");
            imageFormat.setImageResource(R.drawable.database);
            imageShare.setImageResource(R.drawable.cellphone);
            // Format and share choices are hidden and the format icon disabled, leaving only a
            // fixed database file name with Send and Cancel.
            layoutFormat.setVisibility(View.GONE);
            layoutShare.setVisibility(View.GONE);
            imageFormat.setEnabled(false);

            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fileManager.createBackup();
                    dlg.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * origin selects where backups are listed from; Drive and Dropbox require PRO, while device
     * backups are open to all users.
     */
    private void dialogBackupsList(int origin) {

        // Empties the shared list first, so the Drive and Dropbox adapters below start on an empty
        // list until it is replaced.
        listFiles.clear();

        if (!func.isPRO() && (origin == BACKUP_ON_DRIVE || origin == BACKUP_ON_DROPBOX)) {
            dialog.dialogLicenseRequired();

        } else if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_list_backups);

            // Stored in the static field so setAdapterListBackups and deleteAllBackups can later
            // reach this dialog's list.
            listBackups = dialog.setListviewDialog(R.id.listBackups, 1);

            Button buttonCleanAll = dialog.setButtonDialog(R.id.buttonCleanAll);
            buttonCleanAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clean-all is only visible for device listings, so deleteAllBackups rebuilds
                    // the list with BACKUP_ON_DEVICE.
                    deleteAllBackups();
                }
            });
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            // Shown before the switch, so the rows are filled into a dialog that is already open.
            dlg.show();

            switch (origin) {
                case BACKUP_ON_DEVICE:
                    // Device backups are read at once; the click below restores the file of the
                    // tapped row, tagged with the source string "device".
                    listFiles = fileManager.getListBackups();
                    listBackups.setAdapter(new AdapterFileBackup(context, listFiles, BACKUP_ON_DEVICE));
                    listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            RowFileBackup row = listFiles.get(position);
                            fileManager.restoreDatabase(row.getFile(), "device");
                        }
                    });
                    break;
                case BACKUP_ON_DRIVE:
                    // Starts a separate activity for Drive and binds the adapter to the
                    // still-empty list; because the click handler reads listFiles when tapped, a
                    // later setAdapterListBackups call supplies both the rows shown and the files
                    // restored.
                    context.startActivity(new Intent(activity, GetFileListFromDrive.class));
                    buttonCleanAll.setVisibility(View.INVISIBLE);
                    listBackups.setAdapter(new AdapterFileBackup(context, listFiles, BACKUP_ON_DRIVE));
                    listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            RowFileBackup row = listFiles.get(position);
                            fileManager.restoreDatabase(row.getFile(), "drive");
                        }
                    });
                    break;
                case BACKUP_ON_DROPBOX:
                    // Dropbox follows the Drive pattern: the DropboxV2 object is created with the
                    // list mode and null extras, and the list starts empty until replaced.
                    new DropboxV2(context, activity, CREATE_LIST_FILES, null, null);
                    buttonCleanAll.setVisibility(View.INVISIBLE);
                    listBackups.setAdapter(new AdapterFileBackup(context, listFiles, BACKUP_ON_DROPBOX));
                    listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            RowFileBackup row = listFiles.get(position);
                            fileManager.restoreDatabase(row.getFile(), "dropbox");
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Swaps both the shown adapter and the list that row clicks index, keeping position lookups in
     * step with the rows; listBackups must already have been set by dialogBackupsList.
     */
    public static void setAdapterListBackups(AdapterFileBackup adapter, List<RowFileBackup> list) {
        listBackups.setAdapter(adapter);
        listFiles = list;
    }

    /**
     * Asks for confirmation, then deletes every backup through FileManager and refreshes the open
     * backups list.
     */
    private void deleteAllBackups() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // Question and Yes/No labels come from string resources through func.getstr.
            text.setText(func.getstr(R.string.message_question_10));
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list the clicks index and the adapter are rebuilt together, from the
                    // device backups that remain.
                    fileManager.deleteAllBackups();
                    listFiles = fileManager.getListBackups();
                    listBackups.setAdapter(new AdapterFileBackup(context, listFiles, BACKUP_ON_DEVICE));
                    dlg.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    private void updateDatabase() {
        SQLiteDatabase db = database.getWritableDatabase();
        database.onDatabaseChanged(db);
    }

    /**
     * Builds a table of row and column counts for six tables, shows the database version, and
     * wires the version text to the hidden test-mode counter.
     */
    private void dialogDatabaseDetails() {
        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_database_details);
            LinearLayout layoutTable = (LinearLayout) dlg.findViewById(R.id.layoutTable);
            // The table background follows the current theme resource.
            layoutTable.setBackgroundResource(appTheme.getBackgroundResource());

            dialog.setHeaderText(R.id.database_header_1);
            dialog.setHeaderText(R.id.database_header_2);
            dialog.setHeaderText(R.id.database_header_3);

            // The six name cells only receive cell styling; their text comes from the layout.
            dialog.setCellNormal(R.id.database_name_1);
            dialog.setCellNormal(R.id.database_name_2);
            dialog.setCellNormal(R.id.database_name_3);
            dialog.setCellNormal(R.id.database_name_4);
            dialog.setCellNormal(R.id.database_name_5);
            dialog.setCellNormal(R.id.database_name_6);

            final TextView row1 = dialog.setCellNormal(R.id.database_row_1);
            final TextView row2 = dialog.setCellNormal(R.id.database_row_2);
            final TextView row3 = dialog.setCellNormal(R.id.database_row_3);
            final TextView row4 = dialog.setCellNormal(R.id.database_row_4);
            final TextView row5 = dialog.setCellNormal(R.id.database_row_5);
            final TextView row6 = dialog.setCellNormal(R.id.database_row_6);

            final TextView col1 = dialog.setCellNormal(R.id.database_col_1);
            final TextView col2 = dialog.setCellNormal(R.id.database_col_2);
            final TextView col3 = dialog.setCellNormal(R.id.database_col_3);
            final TextView col4 = dialog.setCellNormal(R.id.database_col_4);
            final TextView col5 = dialog.setCellNormal(R.id.database_col_5);
            final TextView col6 = dialog.setCellNormal(R.id.database_col_6);

            // Each count comes from getCount with the same table name used for its column count
            // below, row N and col N describing one table.
            row1.setText(getCount("movimientos", "rows"));
            row2.setText(getCount("categorias", "rows"));
            row3.setText(getCount("automaticas", "rows"));
            row4.setText(getCount("registros", "rows"));
            row5.setText(getCount("cuentas", "rows"));
            row6.setText(getCount("presupuestos", "rows"));

            col1.setText(getCount("movimientos", "cols"));
            col2.setText(getCount("categorias", "cols"));
            col3.setText(getCount("automaticas", "cols"));
            col4.setText(getCount("registros", "cols"));
            col5.setText(getCount("cuentas", "cols"));
            col6.setText(getCount("presupuestos", "cols"));

            TextView textVersion = dialog.setTextDialog(R.id.textVersion);
            textVersion.setText(func.getDatabaseVersion());
            textVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes this dialog so activateTest can close it before offering test mode.
                    activateTest(dlg);
                }
            });

            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Formats Database.getCount for display; type is "rows" or "cols" as used by
     * dialogDatabaseDetails.
     */
    private String getCount(String table, String type) {
        return String.valueOf(database.getCount(table, type));
    }

    /**
     * Opens the period picker; the tapped position is saved as backup_period, which is why the
     * MENU_PERIOD order must match the PERIOD constants.
     */
    private void getListBackups() {
        if (!activity.isFinishing()) {
            final List<RowImageText> list = getListMenu(MENU_PERIOD);
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            final ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, list, true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RowImageText row = list.get(position);
                    spinnerBackup.setText(row.getString());
                    preferences.edit().putInt("backup_period", position).apply();
                    // Clears the stored automatic-backup dates after any period change, then
                    // refreshes the rows because the period decides their visibility.
                    resetDateOfLastBackups();
                    updateScreen();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Opens the destination picker; non-PRO users get the license dialog and the stored
     * destination stays as it was.
     */
    private void getListSendTo() {
        if (!activity.isFinishing()) {
            final List<RowImageText> list = getListMenu(MENU_SEND_TO);
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            final ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, list, false));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (func.isPRO()) {
                        RowImageText row = list.get(position);
                        spinnerSendTo.setText(row.getString());
                        preferences.edit().putInt("backup_send_to", position).apply();
                    } else {
                        dialog.dialogLicenseRequired();
                    }
                    // Runs whether or not the choice was stored, so the dates are reset and the
                    // rows redrawn either way.
                    resetDateOfLastBackups();
                    updateScreen();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Opens the connection picker and saves the position as backup_connection.
     */
    private void getListConnection() {
        if (!activity.isFinishing()) {
            final List<RowImageText> list = getListMenu(MENU_CONNECTION);
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            final ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, list, true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RowImageText row = list.get(position);
                    spinnerConnection.setText(row.getString());
                    preferences.edit().putInt("backup_connection", position).apply();
                    // No updateScreen call is needed here, since visibility depends only on the
                    // period and destination.
                    resetDateOfLastBackups();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Writes all three keys through one editor so a single apply() stores them together.
     */
    private void resetDateOfLastBackups() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("daily_automatic_backup", "");
        edit.putString("weekly_automatic_backup", "");
        edit.putString("monthly_automatic_backup", "");
        edit.apply();
    }

    /**
     * Period never hides both rows; otherwise send-to is shown, and connection shows only for a
     * remote destination. For example, period 2 with send-to 0 shows send-to and hides connection,
     * while send-to 1 shows both.
     */
    private void updateScreen() {
        // Defaults to 1 (daily), matching the default updateText uses for the label.
        int period = preferences.getInt("backup_period", 1);
        int sendTo = preferences.getInt("backup_send_to", BACKUP_ON_DEVICE);
        if (period == PERIOD_NEVER) {
            layoutSendTo.setVisibility(View.INVISIBLE);
            layoutConnection.setVisibility(View.INVISIBLE);
        } else {
            layoutSendTo.setVisibility(View.VISIBLE);
            if (sendTo == BACKUP_ON_DEVICE) {
                layoutConnection.setVisibility(View.INVISIBLE);
            } else {
                layoutConnection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the rows for one picker; entry order equals the stored preference value for that
     * setting.
     */
    private List<RowImageText> getListMenu(int menu) {
        List<RowImageText> list = new ArrayList<>();

        switch (menu) {
            case MENU_POPUP:
                list.add(new RowImageText(R.drawable.backups_create, R.string.database_backup));
                list.add(new RowImageText(R.drawable.backups_reset, R.string.database_reset));
                list.add(new RowImageText(R.drawable.backups_information, R.string.database_details));
                break;
            case MENU_PERIOD:
                list.add(new RowImageText(R.drawable.option_remove_icon, R.string.never));
                list.add(new RowImageText(R.drawable.settings_format_date, R.string.daily));
                list.add(new RowImageText(R.drawable.settings_format_date, R.string.weekly));
                list.add(new RowImageText(R.drawable.settings_format_date, R.string.monthly));
                break;
            case MENU_SEND_TO:
                list.add(new RowImageText(R.drawable.cellphone_medium, R.string.device));
                list.add(new RowImageText(R.drawable.drive_medium, R.string.dialog_drive));
                list.add(new RowImageText(R.drawable.dropbox_medium, R.string.dialog_dropbox));
                break;
            case MENU_CONNECTION:
                list.add(new RowImageText(R.drawable.backups_wifi, R.string.database_backup_connection_01));
                list.add(new RowImageText(R.drawable.backups_mobile_data, R.string.database_backup_connection_02));
                break;
        }

        return list;
    }

    /**
     * Reads the preference chosen by type and maps it to its label; a stored value matching no
     * case, such as 7 for the period, leaves the result as "".
     */
    private String updateText(int type) {
        String value = "";
        if (type == TEXT_PERIOD) {
            int period = preferences.getInt("backup_period", 1);
            switch (period) {
                case PERIOD_NEVER:
                    value = func.getstr(R.string.never);
                    break;
                case PERIOD_DAILY:
                    value = func.getstr(R.string.daily);
                    break;
                case PERIOD_WEEKLY:
                    value = func.getstr(R.string.weekly);
                    break;
                case PERIOD_MONTHLY:
                    value = func.getstr(R.string.monthly);
                    break;
            }
        }
        if (type == TEXT_SEND_TO) {
            int sendTo = preferences.getInt("backup_send_to", BACKUP_ON_DEVICE);
            switch (sendTo) {
                case BACKUP_ON_DEVICE:
                    value = func.getstr(R.string.device);
                    break;
                case BACKUP_ON_DRIVE:
                    value = func.getstr(R.string.dialog_drive);
                    break;
                case BACKUP_ON_DROPBOX:
                    value = func.getstr(R.string.dialog_dropbox);
                    break;
            }
        }
        if (type == TEXT_CONNECTION) {
            int connection = preferences.getInt("backup_connection", CONNECTION_ONLY_WIFI);
            switch (connection) {
                case CONNECTION_ONLY_WIFI:
                    value = func.getstr(R.string.database_backup_connection_01);
                    break;
                case CONNECTION_WIFI_OR_CELLULAR:
                    value = func.getstr(R.string.database_backup_connection_02);
                    break;
            }
        }
        return value;
    }

    /**
     * Test mode needs three taps: counter starts at 1, so the first two taps only raise it to 2
     * and then 3, and the third reaches the checks; counter is never reset, so later taps go
     * straight to them.
     */
    private void activateTest(Dialog parent) {
        if (counter < 3) {
            counter++;
        } else if (!new Database(context).isEmpty("movimientos")) {
            // Test mode is refused with an attention dialog unless Database.isEmpty reports the
            // movimientos table empty.
            dialog.createDialog(R.string.message_attention_20, "", R.layout.dialog_attention);
        } else {
            // The details dialog is closed before the confirmation opens, so the two never show
            // together.
            parent.dismiss();
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
                TextView text = dialog.setTextDialog(R.id.textBody);
                Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

                text.setText("Activate test mode?");

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                        // Dismisses first, then starts the TestData task on confirmation.
                        new TestData(context).execute();
                    }
                });
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        }
    }
}
