/*
 * Builds the settings screen as a list of fourteen rows, and sends each tapped row through
 * select() either to another activity or to a dialog made with CustomDialog. Most dialogs read
 * their current values from SharedPreferences when they open. The date, Dropbox and
 * floating-button dialogs write each radio change at once, while the currency and password dialogs
 * write only on Save. The currency dialog keeps its working values in the symbol, gravity, format
 * and decimals fields, and sampleFormat reads them to redraw a preview. The color dialog stores
 * its buttons in fields so that getTheme can mark the current theme. onAttach supplies activity
 * and onCreateView supplies context, func, dialog, appTheme, preferences and adapter, so a row can
 * only be handled after both have run.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAboutPRO;
import mic.app.gastosdiarios.activities.ActivityCategories;
import mic.app.gastosdiarios.activities.ActivityBackups;
import mic.app.gastosdiarios.activities.ActivityDevelopment;
import mic.app.gastosdiarios.activities.ActivityHelp;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterSettings;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.dropbox.ActivityLogin;
import mic.app.gastosdiarios.floatingbutton.FloatingActionMenu;
import mic.app.gastosdiarios.rows.RowSettings;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Options to configure the app.
 */
@SuppressWarnings("all")
public class FragmentSettings extends Fragment {

    // Access key DropBox
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    // System elements
    private Activity activity;
    /**
     * Taken from the container in onCreateView and used in onResume to build analytics; the
     * fragment lifecycle calls onCreateView before onResume, so it is set by then.
     */
    private Context context;
    /**
     * Rebuilt on every onResume; setTheme uses it to report the chosen color.
     */
    private SetAnalytics analytics;
    /**
     * Helper used for license checks, the preferences store, list resources, store package names,
     * links and device info.
     */
    private Function func;
    /**
     * Builds each dialog with buildDialog; the setXDialog helpers called right after it return
     * views of that dialog's layout, and their results are used that way throughout this class.
     */
    private CustomDialog dialog;
    /**
     * Theme bound to the fragment's root view; setTheme reuses it to restyle the layout and the
     * list after a color change.
     */
    private Theme appTheme;
    /**
     * The store every option reads at dialog open and writes on change or on Save; the keys and
     * value formats written here must match what the rest of the app reads.
     */
    private SharedPreferences preferences;

    // Variables
    private ListView listSettings;
    /**
     * Kept as a field so that setTheme can call notifyDataSetChanged and redraw the rows in the
     * new colors.
     */
    private AdapterSettings adapter;
    /**
     * Reloaded each time the currency dialog opens; symbol indexes into it, and index 0 is treated
     * by sampleFormat as no symbol.
     */
    private List<String> listSymbols;
    /**
     * Reloaded with the currency dialog; in sampleFormat, gravity 0 puts the symbol before the
     * number and any higher index puts it after.
     */
    private List<String> listGravities;
    /**
     * Holds exactly two entries, so format 0 means comma grouping with a dot decimal and format 1
     * swaps the two separators.
     */
    private List<String> listFormats;
    /**
     * Working copy of the decimals setting while the currency dialog is open; it is written to
     * preferences only on Save.
     */
    private boolean decimals;
    /**
     * Working indices into the three lists above: loaded from preferences when the dialog opens,
     * wrapped by the arrow buttons and saved on Save. After Cancel they keep their unsaved values,
     * but the next open reloads them.
     */
    private int symbol, gravity, format; //Stored as integer
    private int counter1 = 1;
    /**
     * Counts calls to activateFirstOpen; starting at 1, the first two calls only raise it to 3,
     * and from the third call on the confirmation dialog is shown every time.
     */
    private int counter2 = 1;
    /**
     * Text last picked in the translations dialog. It stays null until a pick is made, and since
     * it is a field it also keeps its value across later openings of that dialog.
     */
    private String originalString;
    // Options list
    private static final int OPTION_CATEGORIES_INCOME = 0;
    /**
     * These constants, with OPTION_CATEGORIES_INCOME above, are list positions: each must equal
     * the index at which onCreateView adds its row, because select() receives the clicked position
     * unchanged.
     */
    private static final int OPTION_CATEGORIES_EXPENSE = 1;
    private static final int OPTION_CURRENCY_FORMAT = 2;
    private static final int OPTION_DATE_FORMAT = 3;
    private static final int OPTION_CHANGE_COLORS = 4;
    /**
     * The only row that can be built locked; select() checks the license again before it opens the
     * option.
     */
    private static final int OPTION_DROPBOX = 5;
    private static final int OPTION_DATABASE = 6;
    private static final int OPTION_PASSWORD = 7;
    private static final int OPTION_FLOATING_BUTTON = 8;
    private static final int OPTION_RATE_APP = 9;
    private static final int OPTION_ABOUT = 10;
    private static final int OPTION_ABOUT_PRO = 11;
    private static final int OPTION_DEVELOPMENT = 12;
    private static final int OPTION_HELP = 13;
    // Dialog change colors
    private ImageButton buttonLightBlack, buttonLightBlue, buttonLightGreen, buttonLightPink, buttonLightPurple, buttonLightRed, buttonLightWhite, buttonLightYellow;
    /**
     * Assigned again from the dialog layout each time optionChangeColors runs; getTheme and
     * disableButton read these fields, so they must be assigned before either is called.
     */
    private ImageButton buttonDarkBlack, buttonDarkBlue, buttonDarkGreen, buttonDarkPink, buttonDarkPurple, buttonDarkRed, buttonDarkWhite, buttonDarkYellow;

    @Override
    public void onAttach(Context context) {
        // Stores the hosting activity; the option methods use it to check isFinishing before
        // building a dialog and to call overridePendingTransition.
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new SetAnalytics is made on each resume with this class's simple name as the screen
        // label.
        analytics = new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so its fields survive; the
        // views are still rebuilt through onCreateView.
        setRetainInstance(true);
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Instances
        context = container.getContext();
        // context is read from container on the line above, so container must be non-null when
        // this method runs; func, dialog and appTheme all depend on that context.
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        appTheme = new Theme(context, view);
        // Every preference read and write in this class goes through this one instance.
        preferences = func.getSharedPreferences();

        // Theme app
        appTheme.setLayoutMain(R.id.layoutMain);

        // Validate license
        boolean isLocked;
        // isLocked is true exactly when the license is not PRO; it is applied only to the Dropbox
        // row.
        if (func.isPRO()) isLocked = false;
        else isLocked = true;

        // Settings list
        final List<RowSettings> listRows = new ArrayList<>();
        // Rows are added in the same order as the OPTION_ constants, so row index equals option
        // id. Inserting or moving a row needs the matching constants renumbered. The third
        // constructor argument marks the row as locked.
        listRows.add(new RowSettings(R.drawable.settings_category_income, R.string.dialog_categories_income, false));//OPTION_CATEGORIES_INCOME
        listRows.add(new RowSettings(R.drawable.settings_category_expense, R.string.dialog_categories_expense, false));//OPTION_CATEGORIES_EXPENSE
        listRows.add(new RowSettings(R.drawable.settings_currency_format, R.string.dialog_currency_format, false));//OPTION_CURRENCY_FORMAT
        listRows.add(new RowSettings(R.drawable.settings_format_date, R.string.dialog_date_format, false));//OPTION_DATE_FORMAT
        listRows.add(new RowSettings(R.drawable.settings_change_colors, R.string.dialog_change_colors, false));//OPTION_CHANGE_COLORS
        // Only this row passes isLocked; every other row is built unlocked whatever the license.
        listRows.add(new RowSettings(R.drawable.settings_dropbox, R.string.dialog_dropbox, isLocked));//OPTION_DROPBOX
        listRows.add(new RowSettings(R.drawable.settings_database, R.string.dialog_database, false));//OPTION_DATABASE
        listRows.add(new RowSettings(R.drawable.settings_padlock, R.string.dialog_password, false));//OPTION_PASSWORD
        listRows.add(new RowSettings(R.drawable.settings_floating_button, R.string.dialog_floating_button, false));//OPTION_FLOATING_BUTTON
        listRows.add(new RowSettings(R.drawable.settings_rate_app, R.string.dialog_rate, false));//OPTION_RATE_APP
        listRows.add(new RowSettings(R.drawable.settings_about_app, R.string.dialog_about, false));//OPTION_ABOUT
        listRows.add(new RowSettings(R.drawable.settings_about_pro, R.string.title_activity_about_pro, false));//OPTION_ABOUT_PRO
        listRows.add(new RowSettings(R.drawable.settings_development, R.string.title_activity_development, false));//OPTION_DEVELOPMENT
        listRows.add(new RowSettings(R.drawable.settings_help, R.string.title_activity_help, false));//OPTION_HELP

        // The adapter gets the row list; the list itself is built once per onCreateView and is not
        // changed afterwards.
        adapter = new AdapterSettings(context, listRows);
        // The ListView is looked up and styled through the theme and kept in a field so that
        // setTheme can fetch and restyle it again later.
        listSettings = appTheme.setListView(R.id.listSettings, 1);
        listSettings.setAdapter(adapter);
        listSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is passed on as the option id; this relies on the row order
                // noted above.
                select(position);
            }
        });
        return view;
    }

    /**
     * Open the option chosen by the user.
     */
    private void select(int option) {
        // A position with no matching constant falls into the default branch and does nothing.
        switch (option) {
            case OPTION_CATEGORIES_INCOME:
                optionCategoriesIncomes();
                break;
            case OPTION_CATEGORIES_EXPENSE:
                optionCategoriesExpenses();
                break;
            case OPTION_CURRENCY_FORMAT:
                optionCurrencyFormat();
                break;
            case OPTION_DATE_FORMAT:
                optionDateFormat();
                break;
            case OPTION_CHANGE_COLORS:
                optionChangeColors();
                break;
            case OPTION_DROPBOX:
                // The license is checked at tap time, so a locked Dropbox row shows the
                // license-required dialog instead of the option.
                if (func.isPRO())
                    optionDropbox();
                else dialog.dialogLicenseRequired();
                break;
            case OPTION_DATABASE:
                optionDatabase();
                break;
            case OPTION_PASSWORD:
                optionPassword();
                break;
            case OPTION_FLOATING_BUTTON:
                optionFloatingButton();
                break;
            case OPTION_RATE_APP:
                optionRateApp();
                break;
            case OPTION_ABOUT:
                // The about dialog is built and shown entirely by CustomDialog.
                dialog.dialogAbout();
                break;
            case OPTION_ABOUT_PRO:
                optionAboutPRO();
                break;
            case OPTION_DEVELOPMENT:
                optionDevelopment();
                break;
            case OPTION_HELP:
                optionHelp();
                break;
            default:
                break;
        }
    }

    /**
     * View option categories of incomes.
     */
    private void optionCategoriesIncomes() {
        // The account name and the sign are passed to ActivityCategories through preferences
        // rather than as Intent extras; apply() updates the in-memory values at once, so the new
        // activity reads them even before the disk write ends.
        preferences.edit().putString("account_name", func.getCurrentAccount()).apply();
        // The sign "+" selects income categories; optionCategoriesExpenses writes "-" under the
        // same key.
        preferences.edit().putString("fragment_add_sign", "+").apply();
        startActivity(new Intent(activity, ActivityCategories.class));
        // Called right after startActivity so that the left-slide animation is used for this
        // transition.
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * View option categories of expenses.
     */
    private void optionCategoriesExpenses() {
        preferences.edit().putString("account_name", func.getCurrentAccount()).apply();
        // Same flow as the income option, differing only in the "-" sign written here.
        preferences.edit().putString("fragment_add_sign", "-").apply();
        startActivity(new Intent(activity, ActivityCategories.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * View dialog configure the currency format of the application.
     */
    private void optionCurrencyFormat() {
        // All three lists are rebuilt on every open, so changes to the symbol list or the
        // gravities resource show up the next time the dialog opens.
        listSymbols = func.getListSymbols();
        listGravities = func.getListFromResource(R.array.gravities);
        listFormats = Arrays.asList("1,000.00", "1.000,00");

        // No dialog is built while the activity is finishing; each dialog method here starts with
        // the same guard.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_currency_format);
            final CheckBox checkDecimals = dialog.setCheckBoxDialog(R.id.checkDecimals);
            // These three labels are fetched directly from the dialog because the arrow buttons
            // rewrite their text.
            final TextView textSymbol = (TextView) dlg.findViewById(R.id.textSymbol);
            final TextView textGravity = (TextView) dlg.findViewById(R.id.textGravity);
            final TextView textFormat = (TextView) dlg.findViewById(R.id.textFormat);
            final TextView textSample = dialog.setTextDialog(R.id.textSample);
            ImageButton buttonLess1 = dialog.setImageButtonDialog(R.id.buttonLess1);
            ImageButton buttonLess2 = dialog.setImageButtonDialog(R.id.buttonLess2);
            ImageButton buttonLess3 = dialog.setImageButtonDialog(R.id.buttonLess3);
            ImageButton buttonMore1 = dialog.setImageButtonDialog(R.id.buttonMore1);
            ImageButton buttonMore2 = dialog.setImageButtonDialog(R.id.buttonMore2);
            ImageButton buttonMore3 = dialog.setImageButtonDialog(R.id.buttonMore3);
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            // These calls only style the static labels; their return values are not needed.
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);

            // Preset decimals, symbol, position, format
            decimals = preferences.getString("decimals", "si").equals("si");
            // All three indices default to 0. A stored index outside its list's range would make
            // the get calls below throw IndexOutOfBoundsException.
            symbol = preferences.getInt("symbol", 0);
            gravity = preferences.getInt("gravity", 0);
            format = preferences.getInt("format", 0);
            // The checkbox is set before its listener is attached below, so this initial state
            // does not run the listener.
            if (decimals) checkDecimals.setChecked(true);
            else checkDecimals.setChecked(false);
            // The labels show the saved choices before any arrow is pressed.
            textSymbol.setText(listSymbols.get(symbol));
            textGravity.setText(listGravities.get(gravity));
            textFormat.setText(listFormats.get(format));

            // Sample of the format used
            sampleFormat(textSample);

            // Each control below first changes a working field and then calls sampleFormat, so the
            // preview always shows the unsaved choices.
            checkDecimals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the working flag changes; preferences stay untouched until Save.
                    decimals = isChecked;
                    sampleFormat(textSample);
                }
            });
            buttonLess1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stepping back from index 0 wraps to the last entry; with five symbols, index
                    // 0 becomes 4.
                    if (symbol == 0) symbol = listSymbols.size() - 1;
                    else symbol--;
                    textSymbol.setText(listSymbols.get(symbol));
                    sampleFormat(textSample);
                }
            });
            buttonMore1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stepping forward from the last entry wraps to 0; with five symbols, index 4
                    // becomes 0.
                    if (symbol == listSymbols.size() - 1) symbol = 0;
                    else symbol++;
                    textSymbol.setText(listSymbols.get(symbol));
                    sampleFormat(textSample);
                }
            });
            buttonLess2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same wrap rule applied to the gravity list.
                    if (gravity == 0) gravity = listGravities.size() - 1;
                    else gravity--;
                    textGravity.setText(listGravities.get(gravity));
                    sampleFormat(textSample);
                }
            });
            buttonMore2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forward wrap for gravity, matching the symbol buttons.
                    if (gravity == listGravities.size() - 1) gravity = 0;
                    else gravity++;
                    textGravity.setText(listGravities.get(gravity));
                    sampleFormat(textSample);
                }
            });
            buttonLess3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With two formats, both format buttons simply toggle between 0 and 1.
                    if (format == 0) format = listFormats.size() - 1;
                    else format--;
                    textFormat.setText(listFormats.get(format));
                    sampleFormat(textSample);
                }
            });
            buttonMore3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forward toggle for format, the same result as the back button.
                    if (format == listFormats.size() - 1) format = 0;
                    else format++;
                    textFormat.setText(listFormats.get(format));
                    sampleFormat(textSample);
                }
            });
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String decimal;
                    // Stored as the strings "si" or "no" to match the check made when the dialog
                    // opens.
                    if (decimals) decimal = "si";
                    else decimal = "no";
                    // Each value uses its own editor and apply(); all four are written before the
                    // dialog is dismissed.
                    preferences.edit().putString("decimals", decimal).apply();
                    preferences.edit().putInt("symbol", symbol).apply();
                    preferences.edit().putInt("gravity", gravity).apply();
                    preferences.edit().putInt("format", format).apply();
                    // The dialog closes only after all four values have been queued for writing.
                    dlg.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel leaves preferences as they were; the working fields keep their
                    // unsaved values until the next open reloads them.
                    dlg.dismiss();
                }
            });
            // Shown only after every listener is attached, so every control is live on the first
            // tap.
            dlg.show();
        }
    }

    /**
     * Method responsible for showing a sample of the format of the currency .
     */
    private void sampleFormat(TextView textSample) {
        // Starts from the default locale's symbols; the separators set below replace that locale's
        // grouping and decimal characters.
        DecimalFormatSymbols other = new DecimalFormatSymbols();
        String monetaryFormat;
        // A fixed amount, so the preview changes only with the chosen options.
        double amount = 6785.99;
        // Defaults for format 0: comma grouping and dot decimal, as in 1,000.00.
        char group = ',', decimal = '.';

        // Format 1 swaps the separators, giving the 1.000,00 style.
        if (format == 1) {
            group = '.';
            decimal = ',';
        }
        // ¤ #,##0.00   or   #,##0.00 ¤
        if (symbol > 0) {
            // Symbol index 0 means no symbol. Any other symbol is wrapped in single quotes in the
            // pattern, so DecimalFormat prints its characters literally rather than reading them
            // as pattern symbols.
            other.setCurrencySymbol(listSymbols.get(symbol));
            // With gravity above 0 the symbol comes after the number; for example, a symbol "$" at
            // gravity 1 gives "#,##0.00 '$'" and prints 6,785.99 $.
            if (gravity > 0) monetaryFormat = "#,##0.00 '" + listSymbols.get(symbol) + "'";
            else monetaryFormat = "'" + listSymbols.get(symbol) + "' #,##0.00";
        } else monetaryFormat = "#,##0.00";
        // The grouping and decimal separators come from the format choice, whatever the default
        // locale uses.
        other.setGroupingSeparator(group);
        other.setDecimalSeparator(decimal);
        // Set along with the plain decimal separator so that both the monetary and the plain
        // formatting paths use the chosen character.
        other.setMonetaryDecimalSeparator(decimal);
        // Example with format 0, symbol 0 and decimals on: the pattern "#,##0.00" prints 6,785.99.
        DecimalFormat df = new DecimalFormat(monetaryFormat, other);
        // With decimals off, lowering the maximum to 0 also lowers the pattern's minimum of 2;
        // DecimalFormat then rounds half-even, so format 1 prints 6.786.
        if (decimals) df.setMaximumFractionDigits(2);
        else df.setMaximumFractionDigits(0);
        // Only the preview text changes; nothing is saved here.
        textSample.setText(df.format(amount));//Sample
    }

    /**
     * View to set the date and time formats, used throughout the application.
     */
    private void optionDateFormat() {
        // This dialog has no Save step: every radio change below is written at once.
        if (!activity.isFinishing()) {
            // Defaults apply when a key is missing; the literal strings shown are the stored
            // values themselves.
            String dateFormat = preferences.getString("date_format", "dd/mm/yyyy");
            String timeFormat = preferences.getString("time_format", "12:00 pm");
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_date_format);
            dialog.setTitleDialog(R.id.titleDialog2);
            // These calls only style the five radio buttons; the groups are fetched directly
            // below.
            dialog.setRadioButtonDialog(R.id.radioDate1);
            dialog.setRadioButtonDialog(R.id.radioDate2);
            dialog.setRadioButtonDialog(R.id.radioDate3);
            dialog.setRadioButtonDialog(R.id.radioTime1);
            dialog.setRadioButtonDialog(R.id.radioTime2);
            RadioGroup radioDate = (RadioGroup) dlg.findViewById(R.id.radioDate);
            RadioGroup radioTime = (RadioGroup) dlg.findViewById(R.id.radioTime);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            // A stored string that matches none of these leaves that group with nothing checked.
            if (dateFormat.equals("dd/mm/yyyy")) radioDate.check(R.id.radioDate1);
            if (dateFormat.equals("mm/dd/yyyy")) radioDate.check(R.id.radioDate2);
            if (dateFormat.equals("yyyy/mm/dd")) radioDate.check(R.id.radioDate3);
            if (timeFormat.equals("12:00 pm")) radioTime.check(R.id.radioTime1);
            if (timeFormat.equals("24:00 hrs")) radioTime.check(R.id.radioTime2);

            // Listeners are attached after the preset check calls, so showing the saved value does
            // not write it back.
            radioDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radioDate1:
                            // Each choice writes its date string right away; closing the dialog
                            // cannot undo it.
                            preferences.edit().putString("date_format", "dd/mm/yyyy").apply();
                            break;
                        case R.id.radioDate2:
                            preferences.edit().putString("date_format", "mm/dd/yyyy").apply();
                            break;
                        case R.id.radioDate3:
                            preferences.edit().putString("date_format", "yyyy/mm/dd").apply();
                            break;
                        default:
                            break;
                    }
                }
            });
            radioTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radioTime1:
                            // The time choice is written right away, the same way as the date
                            // choice.
                            preferences.edit().putString("time_format", "12:00 pm").apply();
                            break;
                        case R.id.radioTime2:
                            preferences.edit().putString("time_format", "24:00 hrs").apply();
                            break;
                        default:
                            break;
                    }
                }
            });
            // Close only dismisses, because every change has already been saved.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Method responsible for showing the dialog of changing colors with interface elements.
     */
    private void optionChangeColors() {
        // Builds the palette of sixteen theme buttons, marks the current one and locks the
        // PRO-only colors.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_change_colors);
            dialog.setTextDialog(R.id.textLight);
            dialog.setTextDialog(R.id.textDark);
            // Stored in fields rather than locals because getTheme and disableButton work on these
            // fields.
            buttonLightBlack = (ImageButton) dlg.findViewById(R.id.buttonLightBlack);
            buttonLightBlue = (ImageButton) dlg.findViewById(R.id.buttonLightBlue);
            buttonLightGreen = (ImageButton) dlg.findViewById(R.id.buttonLightGreen);
            buttonLightPink = (ImageButton) dlg.findViewById(R.id.buttonLightPink);
            buttonLightPurple = (ImageButton) dlg.findViewById(R.id.buttonLightPurple);
            buttonLightRed = (ImageButton) dlg.findViewById(R.id.buttonLightRed);
            buttonLightWhite = (ImageButton) dlg.findViewById(R.id.buttonLightWhite);
            buttonLightYellow = (ImageButton) dlg.findViewById(R.id.buttonLightYellow);
            buttonDarkBlack = (ImageButton) dlg.findViewById(R.id.buttonDarkBlack);
            buttonDarkBlue = (ImageButton) dlg.findViewById(R.id.buttonDarkBlue);
            buttonDarkGreen = (ImageButton) dlg.findViewById(R.id.buttonDarkGreen);
            buttonDarkPink = (ImageButton) dlg.findViewById(R.id.buttonDarkPink);
            buttonDarkPurple = (ImageButton) dlg.findViewById(R.id.buttonDarkPurple);
            buttonDarkRed = (ImageButton) dlg.findViewById(R.id.buttonDarkRed);
            buttonDarkWhite = (ImageButton) dlg.findViewById(R.id.buttonDarkWhite);
            buttonDarkYellow = (ImageButton) dlg.findViewById(R.id.buttonDarkYellow);
            // The close button leaves the theme unchanged.
            final Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            // Must run after the sixteen buttons are assigned; it puts a check mark on the button
            // of the saved theme.
            getTheme();

            // Each color button applies its theme and closes the dialog; the string passed is the
            // theme name.
            buttonLightBlack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("light_black");
                    dlg.dismiss();
                }
            });
            buttonLightBlue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("light_blue");
                    dlg.dismiss();
                }
            });
            buttonLightGreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("light_green");
                    dlg.dismiss();
                }
            });
            buttonLightPink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("light_pink");
                    dlg.dismiss();
                }
            });
            buttonLightPurple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("light_purple");
                    dlg.dismiss();
                }
            });
            buttonLightRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("light_red");
                    dlg.dismiss();
                }
            });
            buttonLightWhite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("light_white");
                    dlg.dismiss();
                }
            });
            buttonLightYellow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("light_yellow");
                    dlg.dismiss();
                }
            });
            buttonDarkBlack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("dark_black");
                    dlg.dismiss();
                }
            });
            buttonDarkBlue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("dark_blue");
                    dlg.dismiss();
                }
            });
            buttonDarkGreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("dark_green");
                    dlg.dismiss();
                }
            });
            buttonDarkPink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("dark_pink");
                    dlg.dismiss();
                }
            });
            buttonDarkPurple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("dark_purple");
                    dlg.dismiss();
                }
            });
            buttonDarkRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("dark_red");
                    dlg.dismiss();
                }
            });
            buttonDarkWhite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("dark_white");
                    dlg.dismiss();
                }
            });
            buttonDarkYellow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTheme("dark_yellow");
                    dlg.dismiss();
                }
            });

            // To validate if it is pro version
            if (!func.isPRO()) {
                // Without PRO, every button here is locked except light_black, dark_black and
                // dark_white. This runs after the listeners are set, because setOnClickListener
                // makes a view clickable again and would undo setClickable(false).
                disableButton(buttonLightBlue);
                disableButton(buttonLightGreen);
                disableButton(buttonLightPink);
                disableButton(buttonLightPurple);
                disableButton(buttonLightRed);
                disableButton(buttonLightWhite);
                disableButton(buttonLightYellow);
                disableButton(buttonDarkBlue);
                disableButton(buttonDarkGreen);
                disableButton(buttonDarkPink);
                disableButton(buttonDarkPurple);
                disableButton(buttonDarkRed);
                disableButton(buttonDarkYellow);
            }
            // Animation lengths in milliseconds, spread across the buttons so they do not all
            // arrive together.
            int d1 = 500;
            int d2 = 750;
            int d3 = 1000;
            // light theme
            YoYo.with(Techniques.ZoomInLeft).duration(d1).playOn(buttonLightBlack);
            YoYo.with(Techniques.ZoomInLeft).duration(d2).playOn(buttonLightPurple);
            YoYo.with(Techniques.ZoomInRight).duration(d3).playOn(buttonLightPink);
            YoYo.with(Techniques.ZoomInRight).duration(d1).playOn(buttonLightYellow);
            YoYo.with(Techniques.ZoomIn).duration(d2).playOn(buttonLightBlue);
            YoYo.with(Techniques.ZoomIn).duration(d3).playOn(buttonLightWhite);
            YoYo.with(Techniques.ZoomInDown).duration(d1).playOn(buttonLightGreen);
            YoYo.with(Techniques.ZoomInDown).duration(d2).playOn(buttonLightRed);
            // dark theme
            YoYo.with(Techniques.ZoomInLeft).duration(d3).playOn(buttonDarkBlack);
            YoYo.with(Techniques.ZoomInLeft).duration(d1).playOn(buttonDarkPurple);
            YoYo.with(Techniques.ZoomInRight).duration(d2).playOn(buttonDarkPink);
            YoYo.with(Techniques.ZoomInRight).duration(d3).playOn(buttonDarkYellow);
            YoYo.with(Techniques.ZoomIn).duration(d1).playOn(buttonDarkBlue);
            YoYo.with(Techniques.ZoomIn).duration(d2).playOn(buttonDarkWhite);
            YoYo.with(Techniques.ZoomInDown).duration(d3).playOn(buttonDarkGreen);
            YoYo.with(Techniques.ZoomInDown).duration(d1).playOn(buttonDarkRed);
            // Shown after the check mark, the locks and the animations are all set up.
            dlg.show();
        }
    }

    /**
     * Lock a color button that needs the PRO version.
     */
    private void disableButton(ImageButton button) {
        // The padlock image replaces the color swatch, and also replaces the check mark if the
        // saved theme is one of the locked colors, since getTheme runs before this.
        button.setImageResource(R.drawable.settings_padlock);
        button.setClickable(false);
    }

    /**
     * Apply color theme to interface and its elements.
     */
    private void setTheme(String newColor) {
        // The new theme is applied, ActivityMain is told to restyle, then this screen's layout and
        // list are styled again and the rows redrawn.
        appTheme.setNewTheme(newColor);
        ActivityMain.updateTheme();
        appTheme.setLayoutMain(R.id.layoutMain);
        // The ListView is fetched again through the theme so the list is restyled in the new
        // color.
        listSettings = appTheme.setListView(R.id.listSettings, 1);
        adapter.notifyDataSetChanged();
        // Flags the theme change for analytics under its own preference key.
        preferences.edit().putBoolean("set_analytic_color", true).apply();//Analytics new theme
        // Reports the theme's color value under the "application" category.
        analytics.setTracker(appTheme.color, "application");
    }

    /**
     * Load the color from the set theme.
     */
    private void getTheme() {
        // A missing key counts as light_black, so a fresh install checks the light black button.
        String appColor = preferences.getString("color_app", "light_black");

        // Light theme
        if (appColor.equals("light_black"))
            updateImageButton(buttonLightBlack, Color.WHITE);
        // On light themes the check is black on pink, white and yellow and white on the others, so
        // it stays visible on each swatch; at most one condition in this method matches.
        if (appColor.equals("light_blue"))
            updateImageButton(buttonLightBlue, Color.WHITE);
        if (appColor.equals("light_green"))
            updateImageButton(buttonLightGreen, Color.WHITE);
        if (appColor.equals("light_pink"))
            updateImageButton(buttonLightPink, Color.BLACK);
        if (appColor.equals("light_purple"))
            updateImageButton(buttonLightPurple, Color.WHITE);
        if (appColor.equals("light_red"))
            updateImageButton(buttonLightRed, Color.WHITE);
        if (appColor.equals("light_white"))
            updateImageButton(buttonLightWhite, Color.BLACK);
        if (appColor.equals("light_yellow"))
            updateImageButton(buttonLightYellow, Color.BLACK);// Contrast check

        // Dark theme
        if (appColor.equals("dark_black"))
            updateImageButton(buttonDarkBlack, Color.WHITE);
        // On dark themes the check is black only on white and yellow.
        if (appColor.equals("dark_blue"))
            updateImageButton(buttonDarkBlue, Color.WHITE);
        if (appColor.equals("dark_green"))
            updateImageButton(buttonDarkGreen, Color.WHITE);
        if (appColor.equals("dark_pink"))
            updateImageButton(buttonDarkPink, Color.WHITE);
        if (appColor.equals("dark_purple"))
            updateImageButton(buttonDarkPurple, Color.WHITE);
        if (appColor.equals("dark_red"))
            updateImageButton(buttonDarkRed, Color.WHITE);
        if (appColor.equals("dark_white"))
            updateImageButton(buttonDarkWhite, Color.BLACK);
        if (appColor.equals("dark_yellow"))
            updateImageButton(buttonDarkYellow, Color.BLACK);//Contrast check
    }

    /**
     * Update with selected item.
     */
    private void updateImageButton(ImageButton button, int color) {
        // The swatch image is replaced by a check mark, and SRC_ATOP tints only its drawn pixels
        // in the given contrast color.
        button.setImageResource(R.drawable.simple_ok);
        button.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Option to enable Dropbox.
     */
    private void optionDropbox() {
        // Reached only with a PRO license, since select() checks it first.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_dropbox);
            dialog.setTitleDialog(R.id.titleDialog);
            dialog.setTextDialog(R.id.textDropbox);
            dialog.setRadioButtonDialog(R.id.radioEnabled);
            dialog.setRadioButtonDialog(R.id.radioDisabled);
            RadioGroup radioDropbox = (RadioGroup) dlg.findViewById(R.id.radioDropbox);
            final Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            // A stored 1 means enabled; a missing key or any other value shows the disabled
            // choice.
            if (preferences.getInt("dropbox", 0) == 1)
                radioDropbox.check(R.id.radioEnabled);
            else radioDropbox.check(R.id.radioDisabled);

            // Attached after the preset check, so opening the dialog does not start a login.
            radioDropbox.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radioEnabled:
                            // Enabling writes dropbox=1 and dropbox_action=2, opens ActivityLogin
                            // and closes this dialog.
                            preferences.edit().putInt("dropbox", 1).apply();
                            preferences.edit().putInt("dropbox_action", 2).apply();
                            activity.startActivity(new Intent(activity, ActivityLogin.class));
                            dlg.dismiss();
                            break;
                        case R.id.radioDisabled:
                            // Disabling writes dropbox=0 and deletes the stored access key entry;
                            // the dialog stays open.
                            preferences.edit().putInt("dropbox", 0).apply();
                            preferences.edit().remove(ACCESS_TOKEN).apply();//Key
                            break;
                        default:
                            break;
                    }
                }
            });
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Option to access the database functions .
     */
    private void optionDatabase() {
        // The backups screen is a full activity and uses the same slide transition as the other
        // screens.
        startActivity(new Intent(context, ActivityBackups.class));
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Method to test the walkthrough of the first opening.
     */
    private void activateFirstOpen() {
        // The first two calls only count up; from the third call onward each call shows the
        // dialog.
        if (counter2 < 3) {
            counter2++;
        } else {
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
                TextView text = dialog.setTextDialog(R.id.textBody);
                Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
                // This prompt is a fixed string rather than a string resource.
                text.setText("Activate tour of first open?");
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming turns both the first_open and tour_add_expense flags on so
                        // that the tour runs again.
                        preferences.edit().putBoolean("first_open", true).apply();
                        preferences.edit().putBoolean("tour_add_expense", true).apply();
                        dlg.dismiss();
                    }
                });
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel turns both flags off rather than leaving them unchanged.
                        preferences.edit().putBoolean("first_open", false).apply();
                        preferences.edit().putBoolean("tour_add_expense", false).apply();
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        }
    }

    /**
     * View to enter password and email to recover it.
     */
    private void optionPassword() {// Validate empty fields or that does not correspond to the other
        // Protection is stored as "si" or "no", and the password and its recovery email sit in two
        // more keys.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_password);
            // Missing keys read as empty strings, so protection starts off.
            String protection = preferences.getString("protection", "");
            String password = preferences.getString("password", "");
            String email = preferences.getString("password_email", "");
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);
            dialog.setTextDialog(R.id.text4);
            final CheckBox checkProtection = dialog.setCheckBoxDialog(R.id.checkActivar);
            final EditText editPassword1 = dialog.setEditDialog(R.id.editPassword1);
            final EditText editPassword2 = dialog.setEditDialog(R.id.editPassword2);
            final EditText editEmail = dialog.setEditDialog(R.id.editEmail);
            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // When protection is on, the checkbox is ticked and the saved password fills both
            // fields; otherwise all three fields start disabled.
            if (protection.equals("si")) {
                checkProtection.setChecked(true);
                editPassword1.setText(password);
                editPassword2.setText(password);
            } else {
                editPassword1.setEnabled(false);
                editPassword2.setEnabled(false);
                editEmail.setEnabled(false);
            }
            // The email is shown even while protection is off.
            editEmail.setText(email);

            // Ticking or unticking the box enables or disables all three fields together.
            checkProtection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editPassword1.setEnabled(isChecked);
                    editPassword2.setEnabled(isChecked);
                    editEmail.setEnabled(isChecked);
                }
            });
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first field is checked for blanks and spaces; the second is
                    // compared with it below.
                    String pass = editPassword1.getText().toString();
                    // With the box ticked, Save validates; with it unticked, Save clears the
                    // stored protection.
                    if (checkProtection.isChecked()) {
                        // An empty password and one containing a space both show the same
                        // attention message, and the dialog stays open for correction.
                        if (pass.equals(""))
                            dialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                        else if (pass.contains(" "))
                            dialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                        else {
                            // Both fields must match exactly. On success the three keys are saved,
                            // a confirmation is shown and the dialog closes; a mismatch shows
                            // message_attention_09 and keeps it open.
                            if (pass.equals(editPassword2.getText().toString())) {
                                preferences.edit().putString("protection", "si").apply();
                                preferences.edit().putString("password", pass).apply();
                                // The email field's text is saved as typed.
                                preferences.edit().putString("password_email", editEmail.getText().toString()).apply();
                                dialog.createDialog(R.string.message_information_03, "", R.layout.dialog_information);
                                dlg.dismiss();
                            } else
                                dialog.createDialog(R.string.message_attention_09, "", R.layout.dialog_attention);
                        }
                    } else {
                        // Saving with the box unticked stores "no" and empties the password and
                        // email, whatever the fields hold.
                        dlg.dismiss();
                        // Empty Fields
                        preferences.edit().putString("protection", "no").apply();
                        preferences.edit().putString("password", "").apply();
                        preferences.edit().putString("password_email", "").apply();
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

    /**
     * View to select the desired floating button for background application.
     */
    private void optionFloatingButton() {
        // Defaults to 1, the second style, when no choice has been saved.
        int fb = preferences.getInt("floating_button", 1);

        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_floating_button);
            final ImageView imageView = (ImageView) dlg.findViewById(R.id.imageView);
            dialog.setRadioButtonDialog(R.id.radio1);
            dialog.setRadioButtonDialog(R.id.radio2);
            dialog.setRadioButtonDialog(R.id.radio3);
            RadioGroup radioFloatingButton = (RadioGroup) dlg.findViewById(R.id.radioGroup);
            final Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            // A stored value outside 0 to 2 leaves no radio checked and the preview image unset.
            switch (fb) {
                case 0:
                    imageView.setImageResource(R.drawable.floating_button_01);
                    radioFloatingButton.check(R.id.radio1);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.floating_button_02);
                    radioFloatingButton.check(R.id.radio2);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.floating_button_03);
                    radioFloatingButton.check(R.id.radio3);
                    break;
            }

            // Attached after the preset, so opening the dialog does not write the choice again.
            radioFloatingButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radio1:
                            imageView.setImageResource(R.drawable.floating_button_01);
                            // Every choice updates the preview image and saves its index right
                            // away.
                            preferences.edit().putInt("floating_button", 0).apply();
                            break;
                        case R.id.radio2:
                            imageView.setImageResource(R.drawable.floating_button_02);
                            preferences.edit().putInt("floating_button", 1).apply();
                            break;
                        case R.id.radio3:
                            imageView.setImageResource(R.drawable.floating_button_03);
                            preferences.edit().putInt("floating_button", 2).apply();
                            // Of the three choices, only this one also rebuilds the floating menu
                            // here.
                            updateFloatingButton();
                            break;
                        default:
                            break;
                    }
                }
            });
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Update the floating button to apply changes.
     */
    private void updateFloatingButton() {
        // Replaces the static menu on ActivityMain with a new one built with this fragment's
        // context. It attaches the transfer, add-income and add-expense buttons to ActivityMain's
        // floating button with animations on.
        ActivityMain.actionMenu = new FloatingActionMenu
                .Builder(context)
                .addSubActionView(ActivityMain.buttonTransfer)
                .addSubActionView(ActivityMain.buttonAddIncome)
                .addSubActionView(ActivityMain.buttonAddExpense)
                .attachTo(ActivityMain.floatingActionButton)
                .enableAnimations()
                .build();
    }

    /**
     * View dialog to rate app.
     */
    private void optionRateApp() {
        // Confirming sends the user to the app's store page; Cancel only closes.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_rate_app);
            // A single one-second animation on the heart image as the dialog opens.
            YoYo.with(Techniques.Tada).duration(1000).playOn(dlg.findViewById(R.id.imageHeart));
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The market: URI is tried first; if no installed app handles it,
                    // ActivityNotFoundException switches to the web store URL, and the dialog
                    // closes in both cases.
                    try {// Market
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + func.getPackageApp())));
                    } catch (ActivityNotFoundException exept) {// Web browser
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + func.getPackageApp())));
                    }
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

    /**
     * View about PRO (Tablets landscape).
     */
    private void optionAboutPRO() {
        // Inline dialog only on a landscape tablet with the activity alive; when either condition
        // fails, the else branch starts ActivityAboutPRO instead.
        if (func.isTabletLandscape() && !activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_for_tablet);
            final TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            textTitle.setText(func.getstr(R.string.title_activity_about_pro));
            Button buttonBuy = (Button) dlg.findViewById(R.id.buttonBuy);
            TextView textMessage = (TextView) dlg.findViewById(R.id.textMessage);
            // With PRO the buy button is disabled and the message stays; without PRO the message
            // is hidden and buying is possible.
            if (func.isPRO()) buttonBuy.setEnabled(false);
            else textMessage.setVisibility(View.GONE);//Hide
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            buttonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {// Google Play
                        // Opens the license's store page, with the same web fallback; the dialog
                        // stays open afterwards.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + func.getPackageLicense())));
                    } catch (ActivityNotFoundException exept) {// Web Browser
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + func.getPackageLicense())));
                    }
                }
            });
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        } else {
            startActivity(new Intent(context, ActivityAboutPRO.class));
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * View development (Tablets landscape).
     */
    private void optionDevelopment() {
        // Same tablet check as optionAboutPRO: the development layout goes into a dialog or,
        // failing either condition, ActivityDevelopment is started.
        if (func.isTabletLandscape() && !activity.isFinishing()) {// Frame container
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_for_tablet);
            final TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            final ViewGroup container = (ViewGroup) dlg.findViewById(R.id.frameContainer);
            // With a non-null root, inflate attaches the layout to it and returns the root, so
            // view is the frame container and the ids below are looked up inside it.
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_development, container);
            // Theme
            final Theme appTheme = new Theme(context, view);
            // This local Theme hides the field of the same name and styles only the inflated
            // content, not the settings screen.
            appTheme.setTextView(R.id.text0);
            appTheme.setTextView(R.id.text1);
            appTheme.setTextView(R.id.text2);
            appTheme.setTextView(R.id.text3);
            appTheme.setTextView(R.id.text4);
            // The three buttons come back from the theme styled, and their listeners are attached
            // below.
            Button buttonFAQ = appTheme.setButton(R.id.buttonFAQ);
            Button buttonSuggestions = appTheme.setButton(R.id.buttonSuggestions);
            Button buttonTranslations = appTheme.setButton(R.id.buttonTranslations);
            textTitle.setText(func.getstr(R.string.title_activity_development));
            // Contributions
            appTheme.setDialogLayout(R.id.layoutMain);
            // The contributions header and its nine cells get their own theme styling.
            appTheme.setHeaderText(R.id.textContributions);
            appTheme.setCellNormal(R.id.textElment1);
            appTheme.setCellNormal(R.id.textElment2);
            appTheme.setCellNormal(R.id.textElment3);
            appTheme.setCellNormal(R.id.textElment4);
            appTheme.setCellNormal(R.id.textElment5);
            appTheme.setCellNormal(R.id.textElment6);
            appTheme.setCellNormal(R.id.textElment7);
            appTheme.setCellNormal(R.id.textElment8);
            appTheme.setCellNormal(R.id.textElment9);

            // The FAQ button opens a link directly, while Suggestions first asks whether the FAQ
            // has been read.
            buttonFAQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // func.openLink opens the link with no parameters given.
                    func.openLink();
                }
            });
            buttonSuggestions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Suggestions go through the read-the-FAQ question before any email form
                    // appears.
                    dialogReadFAQ();
                }
            });
            buttonTranslations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the translation form on top of this dialog.
                    dialogTranslations();
                }
            });
            // Botton close
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            // Closing only dismisses this dialog; any dialogs opened from it are separate.
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        } else {
            // Phone or portrait path: the full development activity with the usual slide
            // transition.
            startActivity(new Intent(context, ActivityDevelopment.class));
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * Dialog ask if you have read the FAQs before sending any suggestions.
     */
    // READ_FAQ
    private void dialogReadFAQ() {
        // Confirming continues to the suggestions form; declining opens the FAQ link instead.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            text.setText(R.string.message_question_14);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This dialog is dismissed before the next one is built, so the two are never
                    // shown together.
                    dlg.dismiss();
                    dialogSuggestions();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    // Cancel is read as not having read the FAQ, so the link opens in place of the
                    // form.
                    func.openLink();
                }
            });
            dlg.show();
        }
    }

    /**
     * Dialog to provide suggestions and comments with the developer.
     */
    // SUGGESTIONS
    private void dialogSuggestions() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_send_gmail);
            dialog.setTextDialog(R.id.textGmail);
            dialog.setTextDialog(R.id.textSendTo);
            // The subject row is hidden because the subject is always filled from the app name and
            // version.
            dlg.findViewById(R.id.layoutSubject).setVisibility(View.GONE);//Only use body
            final EditText editSendTo = dialog.setEditDialog(R.id.editSendTo);
            // The recipient comes from a string resource and cannot be edited.
            editSendTo.setText(R.string.developer_email);
            editSendTo.setEnabled(false);
            final EditText editBody = dialog.setEditDialog(R.id.editBody);
            final Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            final Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // Send starts disabled; func.getWatcher gets both the body and the button, so typing
            // can change the button's state.
            buttonSend.setEnabled(false);// Initial state
            editBody.addTextChangedListener(func.getWatcher(editBody, buttonSend));

            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user's text, then a blank line, then device info, so the two parts are
                    // easy to tell apart.
                    String text = editBody.getText().toString() + "\n \n" + func.getDeviceInfo();// A space before user data / line breaks at the end
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.developer_email)});
                    email.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion());//Name app and version
                    email.putExtra(Intent.EXTRA_TEXT, text);
                    // message/rfc822 limits the chooser to apps that accept email, and the chooser
                    // is titled with the app name.
                    email.setType("message/rfc822");
                    startActivity(Intent.createChooser(email, func.getstr(R.string.app_name)));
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
     * Dialog to provide translations of the application.
     */
    // TRANSLATIONS
    private void dialogTranslations() {
        // Lets the user pick an app string, type a replacement and email the pair to the
        // developer.
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_translate);
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            // A TextView styled as a spinner; tapping it opens a second dialog holding the list of
            // strings.
            final TextView spinnerString = dialog.setSpinnerDialog(R.id.spinnerString);
            final EditText editString = dialog.setEditDialog(R.id.editString);
            Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            spinnerString.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!activity.isFinishing()) {// Dialog
                        final Dialog dlg2 = dialog.buildDialog(R.layout.dialog_listview);
                        // The string list is fetched again on every tap.
                        final List<String> list = func.getFieldList();
                        ListView listChoice = (ListView) dlg2.findViewById(R.id.listView);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(dlg2.getContext(), android.R.layout.simple_list_item_1, list);
                        listChoice.setAdapter(adapter);
                        listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The pick is kept in the originalString field and copied into the
                                // edit box, where the user rewrites it.
                                originalString = list.get(position);
                                editString.setText(originalString);//Set in editString
                                dlg2.dismiss();
                            }
                        });
                        dlg2.show();
                    }
                }
            });
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order: an empty text gives message 36, no pick yet gives 35,
                    // an unchanged text gives 15, and only then is the email sent.
                    String newString = editString.getText().toString();
                    if (newString.isEmpty()) {
                        dialog.createDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
                    } else {
                        // The original string stays null until one is picked from the list
                        if (originalString == null)
                            dialog.createDialog(R.string.message_attention_35, "", R.layout.dialog_attention);
                        else if (editString.getText().toString().equals(originalString))
                            dialog.createDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
                        else {
                            // For example, picking "Save" and typing "Guardar" gives the language
                            // string, then 'Save', an arrow line, then 'Guardar', each on its own
                            // line.
                            String text = func.getstr(R.string.lenguage) + "\n'" + originalString + "' \n->\n'" + editString.getText().toString() + "'";
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.developer_email)});
                            // The subject is the app name and version followed by a fixed suffix.
                            email.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion() + " sugerencia de traducción");//Name app and version
                            email.putExtra(Intent.EXTRA_TEXT, text);
                            email.setType("message/rfc822");
                            startActivity(Intent.createChooser(email, func.getstr(R.string.app_name)));
                            // Closed only after the chooser is started; on any failed check the
                            // form stays open with its text.
                            dlg.dismiss();
                        }
                    }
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
     * View help (Tablets landscape).
     */
    private void optionHelp() {
        // Same tablet check as the other tablet options: help is shown in a dialog or, failing
        // either condition, ActivityHelp is started.
        if (func.isTabletLandscape() && !activity.isFinishing()) {// Frame container
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_for_tablet);
            final TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            final ViewGroup container = (ViewGroup) dlg.findViewById(R.id.frameContainer);
            // As in optionDevelopment, view is the frame container, so the theme lookups below
            // search only the help content.
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_help, container);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            // Theme
            final Theme appTheme = new Theme(context, view);
            // Every text and icon of the help page is styled one by one through this local Theme.
            appTheme.setTextView(R.id.text1);
            appTheme.setTextView(R.id.text2);
            appTheme.setTextView(R.id.text3);
            appTheme.setImageView(R.id.image_add_income);
            appTheme.setImageView(R.id.image_add_expense);
            appTheme.setImageView(R.id.image_transfer);
            appTheme.setImageView(R.id.image_movement_list);
            appTheme.setImageView(R.id.image_budgets);
            appTheme.setImageView(R.id.image_report_by_date);
            appTheme.setImageView(R.id.image_report_by_category);
            appTheme.setImageView(R.id.image_trends);
            appTheme.setImageView(R.id.image_agenda);
            appTheme.setImageView(R.id.image_accounts);
            appTheme.setImageView(R.id.image_frequent_records);
            appTheme.setImageView(R.id.image_projections);
            appTheme.setImageView(R.id.image_settings);
            appTheme.setTextView(R.id.title_add_income);
            appTheme.setTextView(R.id.title_add_expense);
            appTheme.setTextView(R.id.title_transfer);
            appTheme.setTextView(R.id.title_movement_list);
            appTheme.setTextView(R.id.title_budgets);
            appTheme.setTextView(R.id.title_report_by_date);
            appTheme.setTextView(R.id.title_report_by_category);
            appTheme.setTextView(R.id.title_trends);
            appTheme.setTextView(R.id.title_agenda);
            appTheme.setTextView(R.id.title_accounts);
            appTheme.setTextView(R.id.title_frequent_records);
            appTheme.setTextView(R.id.title_projections);
            appTheme.setTextView(R.id.title_settings);
            appTheme.setTextView(R.id.text_add_income);
            appTheme.setTextView(R.id.text_add_expense);
            appTheme.setTextView(R.id.text_transfer);
            appTheme.setTextView(R.id.text_movement_list);
            appTheme.setTextView(R.id.text_budgets);
            appTheme.setTextView(R.id.text_report_by_date);
            appTheme.setTextView(R.id.text_report_by_category);
            appTheme.setTextView(R.id.text_trends);
            appTheme.setTextView(R.id.text_agenda);
            appTheme.setTextView(R.id.text_accounts);
            appTheme.setTextView(R.id.text_frequent_records);
            appTheme.setTextView(R.id.text_projections);
            appTheme.setTextView(R.id.text_settings);
            // The dialog title is set after the content is styled; both use the same help title
            // string.
            textTitle.setText(func.getstr(R.string.title_activity_help));

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses; the help content has no state to save.
                    dlg.dismiss();
                }
            });
            dlg.show();
        } else {
            // Phone or portrait path: the full help activity with the usual slide transition.
            startActivity(new Intent(context, ActivityHelp.class));
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }
}
