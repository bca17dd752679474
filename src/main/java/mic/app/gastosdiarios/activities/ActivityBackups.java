/*
 * Screen for managing the app's database backups. A toolbar popup offers a manual backup, a
 * database reset and a details table, and three tappable text fields choose the automatic backup
 * period, destination and connection. A three-tab pager shows one fragment per destination. Each
 * choice is saved in shared preferences as its list position, so the row order built by
 * getListMenu must match the PERIOD_, BACKUP_ON_ and CONNECTION_ constants that updateText and
 * updateScreen read back. onCreate runs in a fixed order: helpers and a call to
 * createAutomaticBackup, then the views and their stored labels and visibility, then the tabs
 * restored from the saved page index, and last the storage-permission check whose outcome is
 * stored as a flag.
 */
package mic.app.gastosdiarios.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.fragments.FragmentBackupDevice;
import mic.app.gastosdiarios.fragments.FragmentBackupDrive;
import mic.app.gastosdiarios.fragments.FragmentBackupDropbox;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.TestData;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityBackups extends AppCompatActivity {

    /**
     * SRC_IN replaces the icon's colour while keeping its alpha, and setTab uses it to recolour
     * icons when the selection changes. MODE_ATOP gives the first tint when getDrawableIcon
     * creates each icon.
     */
    private static final PorterDuff.Mode MODE_IN = PorterDuff.Mode.SRC_IN;
    private static final PorterDuff.Mode MODE_ATOP = PorterDuff.Mode.SRC_ATOP;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code goes to the superclass.
     */
    private static final int REQUEST_WRITE_PERMISSION = 0;

    /**
     * Tab indices must follow the order in which onCreate adds the tabs and AdapterViewPager adds
     * the fragments, because setScreen and the saved page index work by position alone.
     */
    private static final int FRAGMENT_BACKUP_DEVICE = 0;
    private static final int FRAGMENT_BACKUP_DRIVE = 1;
    private static final int FRAGMENT_BACKUP_DROPBOX = 2;

    // Elementos del menu popup
    private static final int POPUP_CREATE_BACKUP = 0;
    /**
     * These equal the row positions in getListMenu(MENU_POPUP): create, reset, details, in that
     * order.
     */
    private static final int POPUP_RESET_DATABASE = 1;
    private static final int POPUP_DETAILS_DATABASE = 2;

    // Menu list
    private static final int MENU_POPUP = 0;
    /**
     * Selects which row list getListMenu builds; MENU_POPUP is the toolbar menu and the other
     * three fill the choice dialogs.
     */
    private static final int MENU_PERIOD = 1;
    private static final int MENU_SEND_TO = 2;
    private static final int MENU_CONNECTION = 3;

    /**
     * Values stored under backup_period. Each one equals the row position of the matching entry in
     * the MENU_PERIOD list, because the click handler saves the tapped position directly.
     */
    private static final int PERIOD_NEVER = 0;
    private static final int PERIOD_DAILY = 1;
    private static final int PERIOD_WEEKLY = 2;
    private static final int PERIOD_MONTHLY = 3;

    /**
     * Values stored under backup_send_to, equal to the row positions of the MENU_SEND_TO list.
     */
    private static final int BACKUP_ON_DEVICE = 0;
    private static final int BACKUP_ON_DRIVE = 1;
    private static final int BACKUP_ON_DROPBOX = 2;

    /**
     * Values stored under backup_connection, equal to the row positions of the MENU_CONNECTION
     * list.
     */
    private static final int CONNECTION_ONLY_WIFI = 0;
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;

    /**
     * Selectors for updateText, naming which stored preference it turns into a label.
     */
    private static final int TEXT_PERIOD = 0;
    private static final int TEXT_SEND_TO = 1;
    private static final int TEXT_CONNECTION = 2;

    // Controles de pantalla
    private LinearLayout layoutPeriod;
    private LinearLayout layoutSendTo;
    private LinearLayout layoutConnection;

    // Tabs para cambiar de pantalla
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Context context;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private Database database;
    private Function func;
    private FileManager fileManager;
    private Theme appTheme;

    /**
     * Text views styled as spinners. Each shows the current choice and opens the matching list
     * dialog when tapped.
     */
    private TextView spinnerBackup;
    private TextView spinnerSendTo;
    private TextView spinnerConnection;

    /**
     * Tap counter for the version label in the details dialog. It starts at 1, so taps one and two
     * raise it to 3 and the third tap is the first to reach activateTest's else branch. It is
     * never reset, so every later tap reaches that branch too.
     */
    private int counter = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backups);
        context = this;

        database = new Database(this);
        func = new Function(this);
        fileManager = new FileManager(this, this);
        // Called on each creation of the activity, before any view is built.
        fileManager.createAutomaticBackup();

        dialog = new CustomDialog(this, this);
        appTheme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        preferences = func.getSharedPreferences();

        final Toolbar toolbar = appTheme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_activity_database);
        toolbar.setNavigationIcon(appTheme.getNavigationIcon());
        // The navigation icon and the back key both go through onBackPressed(View), so both play
        // the same exit transition.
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

        // The popup is anchored on the whole toolbar rather than on the button, so it drops below
        // the toolbar.
        ImageButton actionButtonMenu = appTheme.setActionButton(R.id.actionButtonMenu);
        actionButtonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityBackups.this.showPopupMenu(toolbar);
            }
        });

        layoutPeriod = (LinearLayout) findViewById(R.id.layoutPeriod);
        layoutSendTo = (LinearLayout) findViewById(R.id.layoutSendTo);
        layoutConnection = (LinearLayout) findViewById(R.id.layoutConnection);

        // View Items
        appTheme.setRelativeLayout(R.id.relativeLayoutMain);
        appTheme.setTextView(R.id.text01);
        appTheme.setTextView(R.id.text02);
        appTheme.setTextView(R.id.text03);

        spinnerBackup = appTheme.setSpinner(R.id.spinnerBackup);
        spinnerSendTo = appTheme.setSpinner(R.id.spinnerSendTo);
        spinnerConnection = appTheme.setSpinner(R.id.spinnerConnection);

        // Labels are read back from the stored positions before any listener exists. A stored
        // value with no matching case yields an empty label.
        spinnerBackup.setText(updateText(TEXT_PERIOD));
        spinnerSendTo.setText(updateText(TEXT_SEND_TO));
        spinnerConnection.setText(updateText(TEXT_CONNECTION));

        // Listeners for this items
        spinnerBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListBackups();
            }
        });
        spinnerSendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListSendTo();
            }
        });
        spinnerConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListConnection();
            }
        });

        // Applies the visibility rules for the destination and connection rows from saved
        // preferences, before the user touches anything.
        updateScreen();

        // Tabs layout
        tabLayout = appTheme.setTabLayout(R.id.tabLayout);
        // Icons are added in the device, drive, dropbox order that the FRAGMENT_ constants and
        // AdapterViewPager expect.
        tabLayout.addTab(getDrawableIcon(R.drawable.backups_device));
        tabLayout.addTab(getDrawableIcon(R.drawable.backups_drive));
        tabLayout.addTab(getDrawableIcon(R.drawable.backups_dropbox));

        AdapterViewPager adapter = new AdapterViewPager(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setBackgroundResource(appTheme.getBackgroundResource());
        viewPager.setAdapter(adapter);
        // The two listeners keep pager and tabs in step: swipes select tabs, and
        // super.onTabSelected moves the pager to a tapped tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // The new tab gets the accent tint and setScreen saves it as the page to restore.
                // The tab losing selection reverts to the text colour in onTabUnselected.
                setTab(tab, true);
                setScreen(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        preferences = func.getSharedPreferences();
        // Restores the last page. The saved index must be 0 to 2, one of the three tabs added
        // above, because getTabAt returns null for any other index.
        int index = preferences.getInt("pager_index_backups", FRAGMENT_BACKUP_DEVICE);
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        assert tab != null;
        tab.select();
        // The first tab added is already selected, so select() on index 0 reaches onTabReselected,
        // which does nothing. These two calls apply the tint and page in that case as well.
        setTab(tab, true);
        setScreen(tab.getPosition());

        new SetAnalytics(this, this, this.getClass().getSimpleName());
        // Runs after preferences and fileManager are set, since savePermission uses both.
        reviewWritePermission();
    }

    /**
     * Fills a ListView with the three popup rows and shows it in a popup under the anchor. The
     * tapped position picks the action by the POPUP_ constants, and the popup is dismissed after
     * any tap.
     */
    private void showPopupMenu(View parent) {
        final List<RowImageText> list = getListMenu(MENU_POPUP);
        final PopupWindow popup = dialog.buildPopupWindow(parent);

        ListView listChoice = new ListView(context);
        listChoice.setAdapter(new AdapterImageText(context, list, true));
        listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case POPUP_CREATE_BACKUP:
                        dialogBackup();
                        break;
                    case POPUP_RESET_DATABASE:
                        fileManager.resetDatabase();
                        break;
                    case POPUP_DETAILS_DATABASE:
                        dialogDatabaseDetails();
                        break;
                }
                popup.dismiss();
            }
        });
        popup.setContentView(listChoice);

        View view = popup.getContentView();
        // The x offset aims to line up the popup's right edge with the anchor's. For example, a
        // 1080 px toolbar and a 400 px measured list shift the popup 680 px to the right.
        popup.showAsDropDown(parent, parent.getWidth() - view.getMeasuredWidth(), 0);
    }

    /**
     * PRO users go through FileShare.setFileBackup. Everyone else gets the share dialog, whose
     * send button calls fileManager.createBackup.
     */
    private void dialogBackup() {
        if (func.isPRO()) {
            FileShare fileShare = new FileShare(this, this);
            fileShare.setFileBackup();
        } else {
            dialogShare();
        }
    }

    // Sharing dialog
    private void dialogShare () {
        // Showing a dialog for an activity that is finishing can fail, so every dialog in this
        // class first checks isFinishing.
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_share);
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);

            final TextView textFileName = (TextView) dlg.findViewById(R.id.textFileName);
            ImageView imageFormat = (ImageView) dlg.findViewById(R.id.imageFile);
            ImageView imageShare = (ImageView) dlg.findViewById(R.id.imageShare);
            LinearLayout layoutFormat = (LinearLayout) dlg.findViewById(R.id.layoutFormat);
            LinearLayout layoutShare = (LinearLayout) dlg.findViewById(R.id.layoutShare);
            Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // The file name is a fixed label and the format and share sections are hidden. The
            // dialog only lets the user confirm createBackup or cancel.
            textFileName.setText("database.db");
            imageFormat.setImageResource(R.drawable.database);
            imageShare.setImageResource(R.drawable.cellphone);
            layoutFormat.setVisibility(View.GONE);
            layoutShare.setVisibility(View.GONE);
            imageFormat.setEnabled(false);

            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileManager.createBackup();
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

    //Database Details dialog
    private void dialogDatabaseDetails () {
        if (!isFinishing()) {
            // Builds a table of six database tables. Each gets its row count and column count from
            // getCount, with header and cell styling applied by id first.
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_database_details);
            LinearLayout layoutTable = (LinearLayout) dlg.findViewById(R.id.layoutTable);
            layoutTable.setBackgroundResource(appTheme.getBackgroundResource());

            // Format
            dialog.setHeaderText(R.id.database_header_1);
            dialog.setHeaderText(R.id.database_header_2);
            dialog.setHeaderText(R.id.database_header_3);

            // Set Name
            dialog.setCellNormal(R.id.database_name_1);
            dialog.setCellNormal(R.id.database_name_2);
            dialog.setCellNormal(R.id.database_name_3);
            dialog.setCellNormal(R.id.database_name_4);
            dialog.setCellNormal(R.id.database_name_5);
            dialog.setCellNormal(R.id.database_name_6);

            // Set rows numbers
            TextView row1 = dialog.setCellNormal(R.id.database_row_1);
            TextView row2 = dialog.setCellNormal(R.id.database_row_2);
            TextView row3 = dialog.setCellNormal(R.id.database_row_3);
            TextView row4 = dialog.setCellNormal(R.id.database_row_4);
            TextView row5 = dialog.setCellNormal(R.id.database_row_5);
            TextView row6 = dialog.setCellNormal(R.id.database_row_6);

            // Set columns numbers
            TextView col1 = dialog.setCellNormal(R.id.database_col_1);
            TextView col2 = dialog.setCellNormal(R.id.database_col_2);
            TextView col3 = dialog.setCellNormal(R.id.database_col_3);
            TextView col4 = dialog.setCellNormal(R.id.database_col_4);
            TextView col5 = dialog.setCellNormal(R.id.database_col_5);
            TextView col6 = dialog.setCellNormal(R.id.database_col_6);

            // Populate rows
            row1.setText(getCount("movimientos", "rows"));
            row2.setText(getCount("categorias", "rows"));
            row3.setText(getCount("automaticas", "rows"));
            row4.setText(getCount("registros", "rows"));
            row5.setText(getCount("cuentas", "rows"));
            row6.setText(getCount("presupuestos", "rows"));

            // Populate columns
            col1.setText(getCount("movimientos", "cols"));
            col2.setText(getCount("categorias", "cols"));
            col3.setText(getCount("automaticas", "cols"));
            col4.setText(getCount("registros", "cols"));
            col5.setText(getCount("cuentas", "cols"));
            col6.setText(getCount("presupuestos", "cols"));

            // The version label doubles as the trigger counted by activateTest. The dialog is
            // passed in so that activateTest can close it before its own confirmation appears.
            TextView textVersion = dialog.setTextDialog(R.id.textVersion);
            textVersion.setText(func.getDatabaseVersion());
            textVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityBackups.this.activateTest(dlg);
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
     * Converts the count to a String, because TextView.setText(int) would treat a bare int as a
     * string resource id.
     */
    private String getCount (@NonNull String table, @NonNull String type) {
        return String.valueOf(database.getCount(table, type));
    }

    /**
     * Saves the tapped row's position as backup_period, so the position serves as the PERIOD_
     * constant. It then blanks the last-backup dates and re-applies the row visibility, since a
     * period of never hides the rows below.
     */
    private void getListBackups () {
        if (!this.isFinishing()) {
            final List<RowImageText> list = getListMenu(MENU_PERIOD);
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, list, true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RowImageText row = list.get(position);
                    spinnerBackup.setText(row.getString());
                    preferences.edit().putInt("backup_period", position).apply();
                    resetDateOfLastBackups();
                    updateScreen();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    private void getListSendTo () {
        if (!this.isFinishing()) {
            final List<RowImageText> list = getListMenu(MENU_SEND_TO);
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, list, false));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without PRO the choice is neither shown nor saved, and the license dialog
                    // opens. The dates are still blanked and the screen refreshed either way, with
                    // the stored destination left unchanged.
                    if (func.isPRO()) {
                        RowImageText row = list.get(position);
                        spinnerSendTo.setText(row.getString());
                        preferences.edit().putInt("backup_send_to", position).apply();
                    } else {
                        dialog.dialogLicenseRequired();
                    }
                    resetDateOfLastBackups();
                    updateScreen();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * The connection choice does not affect which rows are shown, so unlike the other two lists
     * this handler skips updateScreen.
     */
    private void getListConnection () {
        if (!this.isFinishing()) {
            final List<RowImageText> list = getListMenu(MENU_CONNECTION);
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, list, true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RowImageText row = list.get(position);
                    spinnerConnection.setText(row.getString());
                    preferences.edit().putInt("backup_connection", position).apply();
                    resetDateOfLastBackups();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Blanks the three stored automatic-backup dates in a single apply. Each of the three choice
     * handlers calls it after a tap.
     */
    private void resetDateOfLastBackups () {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("daily_automatic_backup", "");
        edit.putString("weekly_automatic_backup", "");
        edit.putString("monthly_automatic_backup", "");
        edit.apply();
    }

    /**
     * Re-tints the tab icon with SRC_IN, using the accent colour when selected and the text colour
     * otherwise. A tab without an icon is left unchanged.
     */
    private void setTab(TabLayout.Tab tab, boolean selected) {
        Drawable drawable;
        drawable = tab.getIcon();
        if (drawable != null) {
            if (selected) {
                drawable.setColorFilter(appTheme.getAccentColor(), MODE_IN);
            } else {
                drawable.setColorFilter(appTheme.getTextColor(), MODE_IN);
            }
        }
    }

    /**
     * Moves the pager and saves the position under pager_index_backups, the key onCreate reads to
     * restore the page.
     */
    private void setScreen(int position) {
        viewPager.setCurrentItem(position);
        preferences.edit().putInt("pager_index_backups", position).apply();

        switch (position) {
            case FRAGMENT_BACKUP_DEVICE:
                break;
            case FRAGMENT_BACKUP_DRIVE:
                break;
            case FRAGMENT_BACKUP_DROPBOX:
                break;
        }
    }

    /**
     * Pager adapter that holds one fragment per tab, each created once in the constructor. getItem
     * returns the stored instance for a position, so the add order must match the tab order.
     */
    class AdapterViewPager extends FragmentPagerAdapter {

        private ArrayList<Fragment> listFragments = new ArrayList<>();

        public AdapterViewPager (FragmentManager fm){
            super(fm);
            addTab(new FragmentBackupDevice());
            addTab(new FragmentBackupDrive());
            addTab(new FragmentBackupDropbox());
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 2 throws IndexOutOfBoundsException from the list.
            return listFragments.get(position);
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }

        private void addTab(Fragment fragment){
            listFragments.add(fragment);
        }
    }

    /**
     * Loads the icon, gives it a first SRC_ATOP tint in the text colour and wraps it in a new tab.
     * tabLayout must already be assigned, which onCreate does before the addTab calls.
     */
    private TabLayout.Tab getDrawableIcon (int id) {
        Drawable drawable = ContextCompat.getDrawable(this, id);
        assert drawable != null;
        drawable.setColorFilter(new PorterDuffColorFilter(appTheme.getTextColor(), MODE_ATOP));
        return tabLayout.newTab().setIcon(drawable);
    }

    /**
     * Runtime permissions exist from API 23; below that the code saves the flag as granted
     * directly. On 23 and up, a missing grant starts a request whose answer arrives in
     * onRequestPermissionsResult, and an existing grant saves true at once.
     */
    private void reviewWritePermission () {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
            } else {
                savePermission(true);
            }
        } else {
            savePermission(true);
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On denial the explanation dialog is shown and the flag is stored as false. On grant a
        // toast is shown and the flag is stored as true. A cancelled request gives no results and
        // changes nothing.
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION:
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_DENIED)  {
                    dialogPermissions();
                    savePermission(false);
                } else {
                    func.toast(R.string.message_toast_12);
                    savePermission(true);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Stores the flag under permission_to_create_files. Only on true does it ask fileManager to
     * check the app directory; both outcomes are logged.
     */
    private void savePermission (boolean value) {
        preferences.edit().putBoolean("permission_to_create_files", value).apply();
        if (value) {
            fileManager.checkAppDirectory();
            Log.i("GastosDiarios", "The application has been authorized to create files");
        } else {
            Log.i("GastosDiarios", "The application HAS NOT been authorized to create files");
        }
    }

    /**
     * Uses its own CustomDialog instance, which shadows the field. Resolve opens this app's system
     * details page, addressed by a package URI, then dismisses the dialog and finishes the
     * activity. Close only dismisses.
     */
    private void dialogPermissions () {
        if (!this.isFinishing()) {
            final CustomDialog dialog = new CustomDialog(this, this);
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_permissions);
            dialog.setTextDialog(R.id.textLine1);
            dialog.setTextDialog(R.id.textLine2);
            Button buttonResolve = dialog.setButtonDialog(R.id.buttonResolve);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            buttonResolve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    dlg.dismiss();
                    ActivityBackups.this.finish();
                }
            });
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Builds a fresh list on each call, and an id outside the four MENU_ constants gives an empty
     * list. The row order in each case is what the stored positions and the POPUP_ constants refer
     * to.
     */
    private List<RowImageText> getListMenu (int id) {
        List<RowImageText> list = new ArrayList<>();
        switch (id) {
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
     * A period of never hides both destination and connection. Any other period shows destination,
     * and shows connection unless the destination is the device. Example: period 2 with
     * destination 0 shows destination and hides connection. Defaults are daily and device, and
     * INVISIBLE keeps each row's space in the layout.
     */
    private void updateScreen () {
        int period = preferences.getInt("backup_period", PERIOD_DAILY);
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
     * Maps one stored position to its label, with the same defaults as updateScreen plus
     * CONNECTION_ONLY_WIFI. Only the block for the given type runs. A stored value without a case,
     * or an unknown type, returns the initial empty string.
     */
    private String updateText (int type) {
        String value = "";

        if (type == TEXT_PERIOD) {
            int period = preferences.getInt("backup_period", PERIOD_DAILY);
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
     * Acts only from the third tap on. If the movimientos table has rows, it shows an attention
     * message. If the table is empty, it closes the details dialog and asks for confirmation
     * before running TestData.
     */
    private void activateTest (Dialog parent) {
        if (counter < 3) {
            counter++;
        } else {
            // Opens a separate Database for this check rather than reusing the field.
            boolean empty = new Database(context).isEmpty("movimientos");
            if (!empty) {
                dialog.createDialog(R.string.message_attention_20, "", R.layout.dialog_attention);
            } else {
                parent.dismiss();
                if (!this.isFinishing()) {
                    final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
                    TextView text = dialog.setTextDialog(R.id.textBody);
                    Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                    Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
                    text.setText("Activate test mode?");
                    buttonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            TestData testData = new TestData(context);
                            testData.execute();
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
        }
    }

    /**
     * Overload with an unused View parameter so it can serve the toolbar click and the key
     * handler. It runs the normal back handling and then the right_in/right_out transition.
     */
    public void onBackPressed(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so no key event is reported
        // as handled here. The back key's navigation comes only from the overload above.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }
}
