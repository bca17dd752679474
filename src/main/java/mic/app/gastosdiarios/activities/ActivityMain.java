/*
 * Hosts the app's main screen: a navigation drawer whose row positions equal the fragment
 * constants, a themed toolbar whose action buttons are shown per fragment, and a floating action
 * menu with three sub-buttons. onCreate opens and seeds the database and checks the licence. It
 * then builds the floating button, toolbar, drawer and banner before the home fragment is shown,
 * because displayFragment touches all of them. It then starts Initialize, whose background work is
 * followed on the UI thread by the recover-data dialog and the write-permission check. Most views
 * and helpers live in static fields so other screens can call updateTheme, setChecked,
 * setToolbarTitle and the floating-button methods, which work only after onCreate has run.
 * SharedPreferences flags make one-time prompts and analytics events fire once.
 */
package mic.app.gastosdiarios.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterDrawer;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.files.VerifyUpdatesOnDatabase;
import mic.app.gastosdiarios.floatingbutton.FloatingActionButton;
import mic.app.gastosdiarios.floatingbutton.FloatingActionMenu;
import mic.app.gastosdiarios.floatingbutton.SubActionButton;
import mic.app.gastosdiarios.fragments.FragmentAboutNewVersion;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentBudgets;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentProgress;
import mic.app.gastosdiarios.fragments.FragmentProjections;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.rows.RowDrawer;
import mic.app.gastosdiarios.rows.RowFileBackup;
import mic.app.gastosdiarios.taptargetview.TapTarget;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.FrequentRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;
import mic.app.gastosdiarios.widgets.WidgetHandler;

import tourguide.tourguide.TourGuide;

public class ActivityMain extends AppCompatActivity {

    /**
     * Shared flag read by showFloatingButton to decide whether the current fragment may show the
     * floating button; displayFragment clears it and sets it back only for the home, movement list
     * and agenda cases.
     */
    public static boolean isFragmentforFAB = true;

    /**
     * constants for fragments in Drawer
     */
    private static final int FRAGMENT_ABOUT_NEW_VERSION = -2;
    /**
     * Negative positions are screens reached without a drawer row, so displayFragment skips
     * setChecked and drawer closing for them; listDrawer has no negative index.
     */
    private static final int FRAGMENT_PROGRESS = -1;
    /**
     * Positions 0 to 13 follow the exact order in which setListDrawer adds rows, so a tapped row's
     * index goes straight to displayFragment. Header and line positions are ignored there. Adding
     * or moving a drawer row means renumbering every constant after it.
     */
    private static final int DRAWER_HEADER = 0;
    private static final int FRAGMENT_HOME = 1;
    private static final int FRAGMENT_MOVEMENT_LIST = 2;
    private static final int FRAGMENT_AGENDA = 3;
    private static final int FRAGMENT_ACCOUNTS = 4;
    private static final int FRAGMENT_BUDGETS = 5;
    private static final int DRAWER_LINE_01 = 6;
    private static final int FRAGMENT_REPORTS_BY_DATE = 7;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 8;
    private static final int FRAGMENT_TRENDS = 9;
    private static final int DRAWER_LINE_02 = 10;
    private static final int FRAGMENT_FREQUENT_RECORDS = 11;
    private static final int FRAGMENT_PROJECTIONS = 12;
    private static final int FRAGMENT_SETTINGS = 13;

    /**
     * constant for requesting some permissions
     */
    private static final int REQUEST_WRITE_PERMISSION = 0;

    /**
     * Interface variables
     */
    public static Toolbar toolbar;
    /**
     * These views are reassigned whenever setToolbar, setListDrawer, setFloatingButton or
     * setBanner run, including after a tablet configuration change re-inflates the layout, so
     * static callers reach the views of the latest inflation.
     */
    public static DrawerLayout drawerLayout;
    public static RelativeLayout layoutDrawer;
    public static LinearLayout layoutLandScape;
    public static LinearLayout layoutBanner;
    public static TextView textTitle;
    public static ImageButton actionButtonSave;
    public static ImageButton actionButtonAdd;
    public static ImageButton actionButtonAddCategories;
    public static ImageButton actionButtonConfig;
    public static ImageButton actionButtonDate;
    public static ImageButton actionButtonMenu;
    public static ImageButton actionButtonShare;
    public static ImageButton actionButtonSearch;
    public static ImageButton actionButtonSheduled;
    public static ImageButton actionButtonTransfer;
    public static ImageButton actionButtonAccount;
    public static ActionBarDrawerToggle drawerToggle;
    public static RelativeLayout layoutSearch;
    public static EditText editSearch;
    public static ImageView imageCancelSearch;
    public static RelativeLayout layoutCategories;
    public static TextView spinnerCategories;
    public static TextView textFilter;
    public static ImageView imageCancelFilter;
    public static FloatingActionMenu actionMenu;
    public static FloatingActionButton floatingActionButton;
    public static SubActionButton buttonAddExpense;
    public static SubActionButton buttonAddIncome;
    public static SubActionButton buttonTransfer;

    public static TourGuide tourButtonAdd;

    /**
     * Class variables
     */
    private static AdapterDrawer adapterDrawer;
    /**
     * Set to this activity in onCreate; static helpers such as setFloatingButton, FloatingButton
     * and restoreToolbar build views or fetch services with it, so they cannot run before
     * onCreate.
     */
    private static Context context;
    private static Function func;
    private static final String TAG = "GastosDiarios";
    /**
     * Title picked by setChecked, or by the about-new-version branch of displayFragment, which
     * assigns it without passing it to setToolbarTitle.
     */
    private static String title;
    /**
     * Position of the drawer row last checked. Only setChecked writes it, so the negative progress
     * and about screens leave it on the previous row. onResume, onBackPressed and
     * onConfigurationChanged decide their behaviour from it.
     */
    private static int currentFragment = 0;
    private static ArrayList<RowDrawer> listDrawer;
    private static ListView drawerListview;
    private static SharedPreferences preferences;

    private static Database database;
    private static Theme appTheme;
    /**
     * Layout mode flags: setListDrawer uses them to hide the drawer in tablet landscape or show
     * and lock it in tablet portrait, and updateFAB skips repositioning when isLandscape is true.
     */
    private boolean isTablet;
    private boolean isLandscape;
    private SetAnalytics analytics;

    private FileManager fileManager;

    private AdView mAdView;
    private CustomDialog dialog;
    private Button actionButtonIGetIt;

    /**
     * True for two seconds after the first back press on the home screen; a second press inside
     * that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // context, func and preferences must be assigned before any static helper runs, because
        // setFloatingButton, showFloatingButton and setChecked read them.
        context = this;
        func = new Function(context);
        preferences = func.getSharedPreferences();
        fileManager = new FileManager(context, this);
        // Theme is given the content view; its set* lookups in setToolbar and setListDrawer find
        // and style views through it, so it must exist before those run.
        appTheme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));

        dialog = new CustomDialog(this, this);

        isTablet = func.isTablet();
        isLandscape = func.isTabletLandscape();

        analytics = new SetAnalytics(this, this, getClass().getSimpleName());

        // The database is opened and seeded before anything reads it. checkLicenseOnDevice stores
        // is_pro before the drawer decides whether to show the PRO link.
        openDatabase();
        checkLicenseOnDevice();

        // The floating button is built first because setListDrawer's toggle callbacks and
        // displayFragment open, close and hide it. The toolbar is built before the drawer because
        // ActionBarDrawerToggle attaches to it.
        setFloatingButton();
        setToolbar();
        setListDrawer();
        setBanner();

        // Home is shown synchronously, so setChecked(1) sets currentFragment and the toolbar title
        // before Initialize starts.
        displayFragment(FRAGMENT_HOME);
        // Initialize runs its clean-up off the UI thread; only when it finishes are the
        // recover-data dialog and permission check shown.
        new Initialize().execute();
        // Runs on every creation, so the ad and record counters start over each time the activity
        // is created, not only on first install.
        resetAdsCounters();
        confirmWayToAddRecords();
        fileManager.createAutomaticBackup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * Routine to check if the package is installed and enables features of PRO license 
         */
        checkLicenseOnDevice();

        /**
         * Update widgets in Activity
         */
        WidgetHandler widget = new WidgetHandler(this, this);
        widget.getValues();
        widget.update();

        /**
         * Resume the ad banner and hide it for PRO users
         */
        if (mAdView != null) {
            mAdView.resume();
            if (func.isPRO()) {
                layoutBanner.setVisibility(View.GONE);
            }
        }

        /**
         * Reset title ActivityHome
         */
        if (currentFragment == FRAGMENT_HOME) {
            // setToolbarTitle is public and static, so the title may have changed while this
            // activity was paused; only the home screen's title is restored here.
            setToolbarTitle(context.getResources().getString(R.string.title_activity_home));
        }

        /**
         * call to method that updates the floating button if
         * it is enabled, activated in settings.
         */
        if (isFragmentforFAB) {
            // The refresh is skipped while the action menu is open, leaving the menu and its
            // button as they are.
            if (!actionMenu.isOpen()){
                showFloatingButton();
            }
        }

        // The default true marks the first resume after install: the flag is flipped to false and
        // tour_add_expense is armed once, never again on later resumes.
        boolean firstOpen = preferences.getBoolean("first_open", true);
        if (firstOpen) {
            preferences.edit().putBoolean("first_open", false).apply();
            preferences.edit().putBoolean("tour_add_expense", true).apply();
        }

        // tour_show_drawer is cleared before the tour starts, so the drawer hint appears only once
        // each time the flag is set.
        boolean isTourShowDrawer = preferences.getBoolean("tour_show_drawer", false);
        if (isTourShowDrawer) {
            preferences.edit().putBoolean("tour_show_drawer", false).apply();
            startToolShowDrawer();
        }

        setApplicationColor();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void setApplicationColor() {
        // Sends the theme colour to analytics once per install: set_analytic_color defaults to
        // false and is set to true here, so later resumes skip the event.
        boolean isSetApplicationColor = preferences.getBoolean("set_analytic_color", false);
        if (! isSetApplicationColor) {
            preferences.edit().putBoolean("set_analytic_color", true).apply();
            analytics.setTracker(appTheme.color, "application");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle is told about the change so its indicator follows the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
        // isTablet is only ever switched on here, never back off.
        if (getResources().getBoolean(R.bool.isTablet)) {
            isTablet = true;
        }
        // Unlike isTabletLandscape, this takes orientation alone, so a phone in landscape also
        // sets the flag, though phones skip the rebuild below.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Tablets re-inflate the layout for the new orientation and rebuild every static view
        // reference in the same order as onCreate, then redisplay currentFragment. Phones keep the
        // existing layout and views.
        if (isTablet) {
            setContentView(R.layout.activity_main);
            setFloatingButton();
            setToolbar();
            setListDrawer();
            setBanner();
            displayFragment(currentFragment);
        }
    }

    /**
     * Set the toolbar and action buttons in ActionToolbar
     */
    private void setToolbar() {
        // appTheme finds and themes the toolbar; making it the support action bar lets the drawer
        // toggle put its navigation icon on it.
        toolbar = appTheme.setToolbar(R.id.toolbar); // set main toolbar
        setSupportActionBar(toolbar);

        textTitle = (TextView) toolbar.findViewById(R.id.textTitle);

        //getting the actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title and custom view are switched off because the visible title is
            // textTitle, which setToolbarTitle keeps in step.
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        /**
         * set Toolbar and buttons
         */
        int color = appTheme.getToolbarTextColor();

        // Each action button is looked up and themed once here. displayFragment later only toggles
        // their visibility and updateTheme only recolours them, so a new button must be added in
        // all three places.
        actionButtonAccount = appTheme.setActionButton(R.id.actionButtonAccount);
        actionButtonAdd = appTheme.setActionButton(R.id.actionButtonAdd);
        actionButtonDate = appTheme.setActionButton(R.id.actionButtonDate);
        actionButtonConfig = appTheme.setActionButton(R.id.actionButtonConfig);
        actionButtonAddCategories = appTheme.setActionButton(R.id.actionButtonAddCategories);
        actionButtonSave = appTheme.setActionButton(R.id.actionButtonSave);
        actionButtonSheduled = appTheme.setActionButton(R.id.actionButtonSheduled);
        actionButtonTransfer = appTheme.setActionButton(R.id.actionButtonTransfer);
        actionButtonShare = appTheme.setActionButton(R.id.actionButtonShare);
        actionButtonSearch = appTheme.setActionButton(R.id.actionButtonSearch);
        actionButtonMenu = appTheme.setActionButton(R.id.actionButtonMenu);

        layoutSearch = (RelativeLayout) toolbar.findViewById(R.id.layoutSearch);

        editSearch = appTheme.setEditText(R.id.editSearch);
        editSearch.setTextColor(color);

        imageCancelSearch = (ImageView) toolbar.findViewById(R.id.imageCancelSearch);
        appTheme.changeDrawableColor(imageCancelSearch, color);

        imageCancelFilter = (ImageView) toolbar.findViewById(R.id.imageCancelFilter);
        appTheme.changeDrawableColor(imageCancelFilter, color);

        layoutCategories = (RelativeLayout) toolbar.findViewById(R.id.layoutCategories);

        spinnerCategories = appTheme.setSpinner(R.id.spinnerCategories);
        spinnerCategories.setTextColor(color);

        textFilter = (TextView) toolbar.findViewById(R.id.textFilter);
        // The filter text uses a fixed grey rather than the theme's toolbar text colour.
        textFilter.setTextColor(getResources().getColor(R.color.grey_500));

        actionButtonIGetIt = (Button) toolbar.findViewById(R.id.actionButtonIGetIt);
        // This button is made visible only in the about-new-version branch of displayFragment;
        // tapping it returns to the home screen.
        actionButtonIGetIt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayFragment(FRAGMENT_HOME);
            }
        });
    }

    /**
     * Set the Floating Action Button
     */
    public static void setFloatingButton() {
        // Static so other screens can rebuild the menu; it reads context and appTheme, so onCreate
        // must have run. The main button takes the theme's background, while the three sub-buttons
        // use fixed drawables that ignore the theme.
        floatingActionButton = FloatingButton(R.drawable.fab_image_edit, appTheme.getFloatingButtonBackgroundDrawable());

        buttonTransfer = NewSubActionButton(R.drawable.fab_image_transfer, R.drawable.floating_button_purple);
        buttonAddIncome = NewSubActionButton(R.drawable.fab_image_income, R.drawable.floating_button_green);
        buttonAddExpense = NewSubActionButton(R.drawable.fab_image_expense, R.drawable.floating_button_red);

        // Transfer, income and expense are added to the menu in that order; the menu is attached
        // to floatingActionButton with animations on.
        actionMenu = new FloatingActionMenu.Builder(context)
                .addSubActionView(buttonTransfer)
                .addSubActionView(buttonAddIncome)
                .addSubActionView(buttonAddExpense)
                .attachTo(floatingActionButton)
                .enableAnimations()
                .build();
    }

    /**
     * Set up the drawer menu
     */
    private void setListDrawer() {
        // Row order here fixes the drawer positions: 0 header, 1 to 5 screens, 6 a line, 7 to 9
        // reports, 10 a line, 11 to 13 tools. These are the indexes displayFragment and setChecked
        // expect.
        listDrawer = new ArrayList<>();

        listDrawer.add(new RowDrawer("header"));

        listDrawer.add(new RowDrawer(R.drawable.drawer_home, R.string.title_activity_home, false));
        listDrawer.add(new RowDrawer(R.drawable.drawer_movement_list, R.string.title_activity_movement_list, false));
        listDrawer.add(new RowDrawer(R.drawable.drawer_agenda, R.string.title_activity_agenda, true));
        listDrawer.add(new RowDrawer(R.drawable.drawer_accounts, R.string.title_activity_accounts, true));
        listDrawer.add(new RowDrawer(R.drawable.drawer_budgets, R.string.title_activity_budgets, true));

        listDrawer.add(new RowDrawer("line"));

        listDrawer.add(new RowDrawer(R.drawable.drawer_report_by_date, R.string.title_activity_report_by_date, false));
        listDrawer.add(new RowDrawer(R.drawable.drawer_report_by_category, R.string.title_activity_report_by_category, false));
        listDrawer.add(new RowDrawer(R.drawable.drawer_trends, R.string.title_activity_trends, true));

        listDrawer.add(new RowDrawer("line"));

        listDrawer.add(new RowDrawer(R.drawable.drawer_frequent_records, R.string.title_activity_frequent_records, false));
        listDrawer.add(new RowDrawer(R.drawable.drawer_projections, R.string.title_activity_projections, false));
        listDrawer.add(new RowDrawer(R.drawable.drawer_settings, R.string.title_activity_settings, false));

        layoutDrawer = (RelativeLayout) findViewById(R.id.layoutDrawer);
        layoutDrawer.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        layoutLandScape = (LinearLayout) findViewById(R.id.layoutLandscape);
        layoutLandScape.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        final TextView textAboutPRO = (TextView) findViewById(R.id.textAboutPRO);
        // Closes the drawer before starting the PRO screen, which opens with a left slide
        // transition.
        textAboutPRO.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawer(layoutDrawer);
                startActivity(new Intent(context, ActivityAboutPRO.class));
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // PRO users never see this link; the licence flag was refreshed by checkLicenseOnDevice in
        // onCreate.
        if (func.isPRO()) textAboutPRO.setVisibility(View.GONE);

        drawerListview = appTheme.setListDrawer(R.id.listSliderMenu);
        drawerListview.setOnItemClickListener(new SlideMenuClickListener());
        // The adapter holds listDrawer itself, so setChecked and updateTheme change rows or theme
        // and then call notifyDataSetChanged to redraw.
        adapterDrawer = new AdapterDrawer(getApplicationContext(), listDrawer);
        drawerListview.setAdapter(adapterDrawer);
        // Opening the drawer hides the floating button and closes its menu; closing shows it
        // again, subject to showFloatingButton's checks.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideFloatingButton();
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                showFloatingButton();
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);

        /**
         * Check if in the device is a tablet and landscape
         * set the activity_main layout without drawer menu
         */
        if (func.isTabletLandscape()) {
            // A tablet in landscape forces both flags on, whatever onCreate or
            // onConfigurationChanged set earlier.
            isTablet = true;
            isLandscape = true;
        }

        if (isTablet) {
            if (isLandscape) {
                // Tablet landscape hides the DrawerLayout and tablet portrait shows it; on phones
                // its visibility stays as the layout declares.
                drawerLayout.setVisibility(View.GONE); // ocultamos el drawerLayout
            } else {
                drawerLayout.setVisibility(View.VISIBLE); // mostramos el drawerLayout
            }
        }

        if (isTablet) {
            if (isLandscape) {
                // In landscape the hamburger and navigation icon are removed; in portrait the
                // drawer is locked closed while the menu icon is still set. syncState applies the
                // indicator change.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                drawerToggle.setDrawerIndicatorEnabled(false); // Remove hamburger
                toolbar.setNavigationIcon(null);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerToggle.setDrawerIndicatorEnabled(true);
                toolbar.setNavigationIcon(R.drawable.ic_action_menu);
            }
            drawerToggle.syncState();
        }
    }

    /**
     * Update the theme of the application
     * static method, can called from others activities
     */
    public static void updateTheme() {
        // appTheme.update() comes first so every colour and background getter below returns the
        // new theme's values. Only views already assigned are recoloured, so it needs setToolbar,
        // setListDrawer, setBanner and setFloatingButton to have run.
        appTheme.update();
        int color = appTheme.getToolbarTextColor();

        textTitle.setTextColor(color);
        appTheme.changeDrawableColor(actionButtonAdd, color);
        appTheme.changeDrawableColor(actionButtonAccount, color);
        appTheme.changeDrawableColor(actionButtonAddCategories, color);
        appTheme.changeDrawableColor(actionButtonDate, color);
        appTheme.changeDrawableColor(actionButtonConfig, color);
        appTheme.changeDrawableColor(actionButtonMenu, color);
        appTheme.changeDrawableColor(actionButtonSave, color);
        appTheme.changeDrawableColor(actionButtonSearch, color);
        appTheme.changeDrawableColor(actionButtonShare, color);
        appTheme.changeDrawableColor(actionButtonSheduled, color);
        appTheme.changeDrawableColor(actionButtonTransfer, color);

        // The search field and category spinner are fetched again through the theme so its styling
        // is reapplied, not only their text colour.
        editSearch = appTheme.setEditText(R.id.editSearch);
        editSearch.setTextColor(color);

        spinnerCategories = appTheme.setSpinner(R.id.spinnerCategories);
        spinnerCategories.setTextColor(color);

        appTheme.changeDrawableColor(imageCancelSearch, color);
        appTheme.changeDrawableColor(imageCancelFilter, color);

        layoutDrawer.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        layoutLandScape.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        layoutBanner.setBackgroundResource(appTheme.getBackgroundResource());
        toolbar.setBackgroundResource(appTheme.getToolbarBackgroundResource());
        drawerListview.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        // The drawer rows are redrawn so the adapter picks up the new theme.
        adapterDrawer.notifyDataSetChanged();
        floatingActionButton.setBackgroundResource(appTheme.getFloatingButtonBackgroundDrawable());
    }

    /**
     * Method that manages the call to the fragments
     *
     * @param position of the button to pass reference to the corresponding fragment
     */
    private void displayFragment(int position) {

        /**
         * Evaluate if the element is the header or line
         */
        if ((position == DRAWER_HEADER) || (position == DRAWER_LINE_01) || (position == DRAWER_LINE_02))
            return;

        // Header and line positions return before any state changes, so tapping them leaves the
        // current screen and the drawer as they were.
        Fragment fragment = null;

        // The flag starts false and only the home, movement list and agenda cases set it true, so
        // every other screen ends with the floating button hidden.
        isFragmentforFAB = false;
        isLandscape = func.isTabletLandscape();

        // An open action menu is closed so its sub-buttons do not stay spread over the next
        // screen.
        if (actionMenu.isOpen()) actionMenu.close(true);

        // Every toolbar button is hidden first and each case then shows only its own, so no button
        // from the previous screen is left behind.
        actionButtonAccount.setVisibility(View.GONE);
        actionButtonAdd.setVisibility(View.GONE);
        actionButtonAddCategories.setVisibility(View.GONE);
        actionButtonDate.setVisibility(View.GONE);
        actionButtonConfig.setVisibility(View.GONE);
        actionButtonMenu.setVisibility(View.GONE);
        actionButtonSave.setVisibility(View.GONE);
        actionButtonSearch.setVisibility(View.GONE);
        actionButtonShare.setVisibility(View.GONE);
        actionButtonSheduled.setVisibility(View.GONE);
        actionButtonTransfer.setVisibility(View.GONE);
        actionButtonIGetIt.setVisibility(View.GONE);

        // Negative positions skip setChecked because listDrawer.get would throw on them;
        // currentFragment and the toolbar title keep their previous values. Example:
        // displayFragment(2) checks row 2, sets currentFragment to 2, titles the toolbar from that
        // row, closes the drawer, shows the menu, search and account buttons and keeps the
        // floating button.
        if (position >= 0) {
            setChecked(position);
            drawerLayout.closeDrawer(layoutDrawer);
        }

        switch (position) {
            case FRAGMENT_ABOUT_NEW_VERSION:
                title = func.getstr(R.string.app_name);
                actionButtonIGetIt.setVisibility(View.VISIBLE);
                fragment = new FragmentAboutNewVersion();
                break;
            case FRAGMENT_PROGRESS:
                fragment = new FragmentProgress();
                break;
            case FRAGMENT_HOME:
                isFragmentforFAB = true;
                actionButtonDate.setVisibility(View.VISIBLE);
                actionButtonConfig.setVisibility(View.VISIBLE);
                fragment = new FragmentHome();
                break;
            case FRAGMENT_MOVEMENT_LIST:
                isFragmentforFAB = true;
                actionButtonMenu.setVisibility(View.VISIBLE);
                actionButtonSearch.setVisibility(View.VISIBLE);
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentMovementList();
                break;
            case FRAGMENT_AGENDA:
                isFragmentforFAB = true;
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentAgenda();
                break;
            case FRAGMENT_ACCOUNTS:
                actionButtonTransfer.setVisibility(View.VISIBLE);
                actionButtonAdd.setVisibility(View.VISIBLE);
                fragment = new FragmentAccounts();
                break;
            case FRAGMENT_BUDGETS:
                actionButtonAdd.setVisibility(View.VISIBLE);
                fragment = new FragmentBudgets();
                break;
            case FRAGMENT_REPORTS_BY_DATE:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentReportByDate();
                break;
            case FRAGMENT_REPORTS_BY_CATEGORY:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentReportByCategory();
                break;
            case FRAGMENT_TRENDS:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentTrends();
                break;
            case FRAGMENT_FREQUENT_RECORDS:
                actionButtonSheduled.setVisibility(View.VISIBLE);
                actionButtonAdd.setVisibility(View.VISIBLE);
                fragment = new FragmentFrequentRecords();
                break;
            case FRAGMENT_PROJECTIONS:
                actionButtonSave.setVisibility(View.VISIBLE);
                fragment = new FragmentProjections();
                break;
            case FRAGMENT_SETTINGS:
                fragment = new FragmentSettings();
                break;
        }

        // Hiding also closes an open action menu; showing still depends on the floating-button
        // setting.
        if (isFragmentforFAB) {
            showFloatingButton();
        } else {
            hideFloatingButton();
        }

        // The fragment is swapped only when a case matched and the toolbar exists; an unknown
        // position such as 14 hides every button and the floating button but keeps the old
        // fragment. Menu items are cleared first. commitAllowingStateLoss lets the swap run even
        // after the activity state has been saved, at the risk of the change being lost if the
        // state is restored.
        if (fragment != null && toolbar != null) {
            toolbar.getMenu().clear();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContainer, fragment)
                    .commitAllowingStateLoss();
        }

    }

    /**
     * Set the banner layout, hidden
     */
    private void setBanner() {
        // set banner layout
        layoutBanner = (LinearLayout) findViewById(R.id.layoutBanner);
        // The banner container starts hidden; updateTheme still sets its background.
        layoutBanner.setVisibility(View.GONE);
    }


    /**
     * Method that updates the floating button
     */
    public static void showFloatingButton() {
        // With the button disabled in settings it is always hidden. When enabled it is shown only
        // if the current fragment allows it; otherwise visibility is left unchanged, because
        // displayFragment has already hidden it.
        boolean isFABEnabled = func.isEnabledFloatingButton();
        if (isFABEnabled) {
            if (isFragmentforFAB) floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
    }

    public static void hideFloatingButton() {
        // The menu is closed before hiding so no sub-buttons stay open without their anchor.
        if (actionMenu.isOpen()) actionMenu.close(true);
        floatingActionButton.setVisibility(View.GONE);
    }

    /**
     * Method that creates the floating button
     */
    private static FloatingActionButton FloatingButton(int icon, int background) {
        // The icon drawable is wrapped in an ImageView that becomes the button's content, and
        // background is a drawable resource id passed to the builder.
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(icon));

        return new FloatingActionButton.Builder(context)
                .setContentView(imageView)
                .setBackgroundDrawable(background)
                .build();
    }

    /**
     * Unlike FloatingButton, background here is resolved to a Drawable before it reaches the
     * builder.
     */
    private static SubActionButton NewSubActionButton(int icon, int background) {
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(context);
        itemBuilder.setBackgroundDrawable(context.getResources().getDrawable(background));

        ImageView itemIcon = new ImageView(context);
        itemIcon.setImageDrawable(context.getResources().getDrawable(icon));

        return itemBuilder.setContentView(itemIcon).build();
    }

    /**
     * Only in portrait is the button sized from action_button_size and anchored bottom-right. With
     * a loaded banner it is lifted above the ad: with a 16 px margin and a 50 px high ad, the
     * bottom margin becomes 66 px. Landscape keeps the existing layout params.
     */
    private void updateFAB(boolean isBannerLoaded) {
        if (!isLandscape) {
            int size = getResources().getDimensionPixelSize(R.dimen.action_button_size);
            int margin = getResources().getDimensionPixelSize(R.dimen.action_button_margin);
            int marginBottom = margin;
            if (isBannerLoaded) {
                marginBottom = mAdView.getHeight() + margin;
            }
    
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(margin, margin, margin, marginBottom);
            floatingActionButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Set the fragment checked and title and notify the changes in the adapter
     *
     * @param position The button that receives comes from the drawer
     */
    public static void setChecked(int position) {
        // Clears every row's check, marks only the given row, records it as currentFragment and
        // titles the toolbar with the row's string. position must be a valid index into
        // listDrawer, 0 to 13, or get throws. This method does not filter header or line
        // positions; displayFragment does that before calling it.
        for (RowDrawer drawer : listDrawer) {
            drawer.setChecked(false);
        }
        RowDrawer row = listDrawer.get(position);
        row.setChecked(true);

        currentFragment = position;
        title = func.getstr(row.getItem());
        // update Title Toolbar
        setToolbarTitle(title);

        adapterDrawer.notifyDataSetChanged();
    }


    public static void setToolbarTitle(String newTitle) {
        // Both are set, but setToolbar turned off the built-in title display, so textTitle is the
        // one the user sees.
        toolbar.setTitle(newTitle);
        textTitle.setText(newTitle);
    }

    /**
     * Method of sync the ActionBarDrawerToggle after the onRestoreInstanceState ()
     *
     * @param savedInstanceState
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    private void dialogRecoverData() {
        // A restore is offered only when the prompt has not been turned off, at least one backup
        // exists, the "movimientos" table is empty and the activity is not finishing. OK restores
        // list.get(0), the first backup FileManager returns, tagged "older_version".
        boolean showRecoverData = preferences.getBoolean("show_recover_data", true);
        
        if (showRecoverData) {
            final List<RowFileBackup> list = fileManager.getListBackups();
            if ((!list.isEmpty()) && (database.isEmpty("movimientos")) && (!isFinishing())) {

                final Dialog dlg = dialog.buildDialog(R.layout.dialog_recover_data);
    
                Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
                CheckBox checkDontShow = dialog.setCheckBoxDialog(R.id.checkDontShow);
                // Ticking the box only turns the prompt off; unticking it does not turn it back
                // on.
                checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            preferences.edit().putBoolean("show_recover_data", false).apply();
                        }
                    }
                });
    
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        fileManager.restoreDatabase(list.get(0).getFile(), "older_version");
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

    }

    /**
     * Routine to check if the package is installed and enables features of PRO license 
     */
    private void checkLicenseOnDevice() {
        // Recomputes is_pro on every create and resume. It stays false unless the named licence
        // package is installed and one of the two version checks passes; an installed package that
        // fails both shows a warning toast and stays free. Any installed licence package also
        // stores show_about_pro as "no".
        boolean isPRO = false;

        if (func.isPackageExisted("mic.app.gastosdiarios_licencia")) {
            if (func.isRightVersion("1.5.8") || func.isRightVersion("1.5.9")) {
                isPRO = true;
            } else {
                Toast.makeText(this, R.string.message_attention_34, Toast.LENGTH_SHORT).show();
            }
            preferences.edit().putString("show_about_pro", "no").apply();
            Log.i(TAG, "mic.app.gastosdiarios_licencia");
        } else {
            Log.i(TAG, "mic.app.gastosdiarios");
        }

        preferences.edit().putBoolean("is_pro", isPRO).apply();

        // Each licence analytics event is sent once per install, and its set_analytic_* flag is
        // written only after sending. The two flags are separate, so a free user who later
        // installs the licence still sends the pro event.
        boolean isSetFreeUser = preferences.getBoolean("set_analytic_free_user", false);
        boolean isSetProUser = preferences.getBoolean("set_analytic_pro_user", false);

        if (!isSetProUser && isPRO) {
            analytics.setTracker("pro_user", "license");
            preferences.edit().putBoolean("set_analytic_pro_user", true).apply();
        }

        if (!isSetFreeUser && !isPRO) {
            analytics.setTracker("free_user", "license");
            preferences.edit().putBoolean("set_analytic_free_user", true).apply();
        }
    }

    /**
     * Reset counters values
     */
    private void resetAdsCounters() {
        // Every onCreate puts both counters back to 1 and re-arms the interstitial delay.
        preferences.edit().putInt("interstitial_counter", 1).apply();
        preferences.edit().putInt("add_records_counter", 1).apply();
        preferences.edit().putBoolean("interstitial_delay", true).apply();
    }

    private void startToolShowDrawer() {

        // Tapping the highlighted navigation icon opens the drawer from the left; dismissing the
        // hint does nothing. Title and description come from string resources and the target is
        // not tinted.
        TapTargetView.Listener tapTargetListener = new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                drawerLayout.openDrawer(Gravity.LEFT);
            }

            @Override
            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {

            }
        };

        String title = func.getstr(R.string.tutor_drawer_title_01);
        String description = func.getstr(R.string.tutor_drawer_text_01);

        TapTargetView.showFor(this,
            TapTarget.forToolbarNavigationIcon(toolbar, title, description)
                .id(1)
                .outerCircleColor(R.color.blue_900)
                .targetCircleColor(R.color.colorAccent)
                .cancelable(true)
                .drawShadow(true)
                .tintTarget(false),
            tapTargetListener);
    }

    @Override
    public void onBackPressed() {

        // The drawer is closed on every back press. Leaving the movement list while search or
        // filter mode is on first restores the toolbar, since those modes replace parts of it.
        drawerLayout.closeDrawer(layoutDrawer);

        if ((currentFragment == FRAGMENT_MOVEMENT_LIST) && ((FragmentMovementList.isSearchModeEnable() || FragmentMovementList.isFilterModeEnable()))) {
            restoreToolbar();
        }

        // Any other screen goes back to home instead of exiting. On home, the first press closes
        // the action menu, shows a toast and arms the flag; a second press within 2000 ms finishes
        // the activity through super.onBackPressed and then closes the database.
        if (currentFragment != FRAGMENT_HOME) {
            displayFragment(FRAGMENT_HOME);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                database.closeDatabase();
            } else {
                doubleBackToExitPressedOnce = true;
                if (actionMenu.isOpen()) actionMenu.close(true);
                func.toast(R.string.message_toast_10);
                // A Handler made with no arguments posts to the current thread's looper, here the
                // main thread, where the flag is cleared two seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }

    }

    private void restoreToolbar() {

        // Turns off both FragmentMovementList modes, unlocks the drawer and brings back the
        // hamburger. Date and config are the home screen's buttons, which matches the
        // displayFragment(FRAGMENT_HOME) call that onBackPressed makes right after. The keyboard
        // is then hidden using editSearch's window token.
        FragmentMovementList.setSearchModeEnable(false);
        FragmentMovementList.setFilterModeEnable(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);

        layoutCategories.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.GONE);
        actionButtonDate.setVisibility(View.VISIBLE);
        actionButtonConfig.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);

        floatingActionButton.setVisibility(View.VISIBLE);

        drawerToggle.syncState();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

    }

    private void openDatabase() {
        // An empty "categorias" table is treated as a fresh install: budgets, categories (given
        // the cash string) and accounts are created and first-run preferences stored, including
        // floating_button 1. The cardviews and "cuentas" checks run on their own, so a database
        // missing only one of those tables is filled again; createAccounts(false) runs only if
        // "cuentas" is still empty.
        database = new Database(context);
        // Set the default categories, accounts and budget.
        if (database.isEmpty("categorias")) {
            database.createBudgets();
            database.createCategories(func.getstr(R.string.cash));
            database.createAccounts(true);
            // Disable dialog box message update fragment home
            preferences.edit().putBoolean("show_update_fragment", false).apply();
            preferences.edit().putInt("floating_button", 1).apply();
            preferences.edit().putString("verify_accounts", "si").apply();
            preferences.edit().putString("verify_categories", "si").apply();
            preferences.edit().putBoolean("verify_frequent_records", true).apply();
        }

        if (database.isEmpty("cardviews")) {
            database.createCardviews();
        }

        if (database.isEmpty("cuentas")) {
            database.createAccounts(false);
        }
    }

    private void confirmWayToAddRecords() {
        // The dialog is offered only when the database does not report the add buttons as shown
        // and the floating button is disabled; otherwise nothing is asked.
        boolean isVisibleFloatingButton = func.isEnabledFloatingButton();
        if (database.isShownViewButtonsAdd()) {
            Log.i(TAG, "Enable buttons to add records");
        } else if (!isVisibleFloatingButton) {
            dialogWayToAddRecords();
        }
    }

    /**
     * Yes stores floating_button as 1 and calls showFloatingButton at once, which still needs the
     * current fragment to allow the button; No only dismisses. Nothing is shown if the activity is
     * finishing.
     */
    private void dialogWayToAddRecords() {
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
    
            TextView text = dialog.setTextDialog(R.id.textBody);
    
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(R.string.message_information_10);
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));
    
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    preferences.edit().putInt("floating_button", 1).apply();
                    showFloatingButton();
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
     * From the sixth start up of the application on, ask for permission writing.
     */
    private void reviewWritePermission() {
        // open_times counts completed Initialize runs. Stored values 0 to 4 skip the request, so
        // the permission is first asked on the sixth run, when the value read is 5. The counter is
        // incremented and saved whether or not a request was made.
        int openTimes = preferences.getInt("open_times", 0);
        Log.i(TAG, "open times: " + openTimes);

        if (openTimes >= 5) {
            // check if the permission exists
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = ContextCompat.checkSelfPermission(this,
                                                                   Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                                                      new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                      REQUEST_WRITE_PERMISSION);
                }
            }
        }

        openTimes++;
        preferences.edit().putInt("open_times", openTimes).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the write-storage request code is handled here: a denial opens dialogPermissions
        // and a grant shows a confirmation toast. Other codes go to the superclass.
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION:
                // an interrupted request delivers no results
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialogPermissions();
                } else {
                    func.toast(R.string.message_toast_12);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void dialogPermissions() {

        // counter starts at 1 and grows by one each time the dialog is shown. The don't-show box
        // appears from the third showing on: the first shows with 1 and stores 2, the second with
        // 2 and stores 3, the third sees 3 > 2 and shows the box.
        boolean show = preferences.getBoolean("message_permission_show", true);
        int counter = preferences.getInt("message_permission_counter", 1);

        Log.i(TAG, "counter: " + counter);

        if (!isFinishing() && show) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_permissions);

            dialog.setTextDialog(R.id.textLine1);
            dialog.setTextDialog(R.id.textLine2);

            CheckBox checkDontShow = dialog.setCheckBoxDialog(R.id.checkDontShow);
            checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        preferences.edit().putBoolean("message_permission_show", false).apply();
                    }
                }
            });

            if (counter > 2) {
                checkDontShow.setVisibility(View.VISIBLE);
            }

            Button buttonResolve = dialog.setButtonDialog(R.id.buttonResolve);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            // Opens the system details screen for this app's own package, where the user can grant
            // the permission by hand.
            buttonResolve.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    dlg.dismiss();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            counter += 1;
            preferences.edit().putInt("message_permission_counter", counter).apply();

            dlg.show();
        }


    }

    /**
     * doInBackground runs on a worker thread and returns null; onPostExecute then runs on the UI
     * thread, so the dialogs appear only after the clean-up has finished.
     */
    class Initialize extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "Opening application Daily Expenses...");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialogRecoverData();
            reviewWritePermission();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Finishes the ActivityPassword instance when getInstance returns one.
            Activity activityPassword = ActivityPassword.getInstance();
            if (activityPassword != null) activityPassword.finish();

            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            int orientation = getResources().getConfiguration().orientation;
            // Here isLandscape is true only for a tablet in landscape; a phone in landscape gives
            // false.
            isLandscape = ((isTablet) && (orientation == Configuration.ORIENTATION_LANDSCAPE)) ? true : false;

            FrequentRecords records = new FrequentRecords(context);
            // updateShedule is passed an empty string. The database update check and the backup
            // and temporary directory clean-ups also run before the dialogs.
            records.updateShedule("");
            new VerifyUpdatesOnDatabase(context);
            fileManager.cleanDirectoryBackup();
            fileManager.cleanDirectoryTemporal();

            return null;
        }

    }

    /**
     * Clase que gestiona las opciones del menu deslizante
     */
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {

        /**
         * position is the tapped row's index, which equals that row's FRAGMENT_ constant, so it is
         * passed on unchanged.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // call to method to evaluate which fragment is called
            displayFragment(position);
        }
    }
}
