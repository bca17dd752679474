/*
 * Screen for entering one expense (amount, detail, account, category, date and time) and storing
 * it as a "-" movement in the database. onCreateView resolves the account from preferences, binds
 * themed views into static fields and wires the calculator, category picker, account picker, date
 * and time handlers. saveMovement checks the amount, then the category, then the account, and
 * shakes the first field that fails. Otherwise it writes the record, animates the card, and runs
 * the first-run tour step, the rate prompt, analytics and, for PRO users, the negative-limit
 * warning. The tour chains tooltips from the amount field to the category spinner, the save button
 * and finally the back button.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.taptargetview.TapTarget;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.CategoryDrawableList;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Implements the picker's OnTimeSetListener so the time chosen in the dialog comes back through
 * onTimeSet.
 */
public class FragmentAddExpense extends Fragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Milliseconds used both as the length of the roll-out and roll-in animations and as the delay
     * between them, so the card reappears as soon as it has left.
     */
    private static final int SAVE_ANIMATION_DELAY = 180;
    /**
     * Milliseconds each shake lasts when a required field is missing.
     */
    private static final int SHAKE_ANIMATION_DELAY = 1500;

    /**
     * These views are static so that the static save path and the tour callbacks can reach them
     * without an instance; each onCreateView overwrites them with the newest layout.
     */
    public static EditText editExpense;
    public static EditText editDetail;
    private static TextView spinnerAccount;
    private static TextView spinnerCategory;
    private static TextView textDate;
    private static TextView textTime;

    private static Function func;
    private static Database database;
    private static SharedPreferences preferences;
    private static SetAnalytics analytics;
    private static Theme appTheme;
    private static Activity activity;
    private static CustomDialog dialog;
    private static Techniques techniqueOut;
    private static Techniques techniqueIn;

    private static RelativeLayout layoutAmount;
    private static RelativeLayout layoutAccount;
    private static RelativeLayout layoutCategory;
    private static ImageView imageCategory;
    private static ImageView imageAccount;
    private static Context context;
    private static CardView cardView;

    /**
     * Negated balance of the selected account, expenses minus incomes, compared against
     * limitNegative after each PRO save.
     */
    private static double accountBalance;
    private static double limitNegative;

    /**
     * True when the account row has its negative limit switched on; it is read in
     * getBalanceAccount.
     */
    private static boolean checkLimit = false;

    /**
     * Date of the record; saveMovement reads it again from the "real_date" preference just before
     * writing.
     */
    private static String realDate;
    private static String accountName;

    /**
     * Time handed to the picker: hour is 0 to 11 with am_pm after updateTime, or 0 to 23 after
     * onTimeSet.
     */
    private int hour;
    private int minute;
    private int am_pm;

    /**
     * Blocks a second save while the save animation runs; resetViews clears it once the card has
     * rolled back in.
     */
    private static boolean isSaving = false;
    /**
     * Mirrors the "tour_add_expense" preference; the two exit tooltips turn it off, which also
     * stops the congratulations dialog and the later tour steps.
     */
    private static boolean isTourAddExpense = false;
    /**
     * Set when the category tooltip starts, so later keystrokes in the amount field don't replay
     * it.
     */
    private static boolean categoryTourShown = false;
    private static TourGuide tourAddExpense;
    private static TourGuide tourAddCategory;

    /**
     * Per-instance ad view whose resume, pause and destroy are forwarded from the fragment
     * lifecycle.
     */
    private NativeExpressAdView adView;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Captured before onCreateView, which needs it to build the CustomDialog and the tour
        // guides.
        activity = this.getActivity();
    }

    /**
     * Each return to the screen resets the time to now, applies a category left by another screen,
     * and reattaches this fragment to a picker that is still showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTime();
        updateNewCategory();
        // A picker that survives recreation would still point at the old listener; the tag matches
        // the one used when it is shown.
        TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerDialog");
        if (tpd != null) {
            tpd.setOnTimeSetListener(this);
        }
        if (adView != null) {
            adView.resume();
        }
        // Rebuilt on every resume; saveMovement uses this instance to record each new expense.
        analytics = new SetAnalytics(context, activity, this.getClass().getSimpleName());
        getIndexFocus();
    }

    /**
     * Puts the cursor in the amount field when the stored pager index is 1.
     */
    private void getIndexFocus() {
        int page = preferences.getInt("pager_index", 0);
        if (page == 1) {
            editExpense.requestFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance, with its adView and picked time, is kept across configuration changes, but
        // this method still runs again and rebinds every static view.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.fragment_add_records, container, false);
        // Relies on a non-null container for the context that every helper below is built with.
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        appTheme = new Theme(context, view);
        database = new Database(context);
        preferences = func.getSharedPreferences();
        // The account falls back to the cash label when nothing is stored.
        accountName = preferences.getString("current_account", func.getstr(R.string.cash));

        // The "all" choice isn't a real account, so the first account in the database is used, or
        // the cash label when there are none.
        if (accountName.equals(func.getstr(R.string.all))) {
            List<String> listAccounts = database.getAccounts();

            if (!listAccounts.isEmpty()) {
                accountName = listAccounts.get(0);
            } else {
                accountName = func.getstr(R.string.cash);
            }
        }

        appTheme.setLayoutMain(R.id.layoutMain);
        cardView = appTheme.setCardView(R.id.cardView);
        layoutAmount = (RelativeLayout) view.findViewById(R.id.layoutAmount);
        layoutAccount = (RelativeLayout) view.findViewById(R.id.layoutAccount);
        layoutCategory = (RelativeLayout) view.findViewById(R.id.layoutCategory);

        ImageView imageAmount = (ImageView) view.findViewById(R.id.imageAmount);
        imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
        imageAccount = (ImageView) view.findViewById(R.id.imageAccount);

        editExpense = appTheme.setEditText(R.id.editAmount);
        editDetail = appTheme.setEditText(R.id.editDetail);
        spinnerAccount = appTheme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = appTheme.setSpinner(R.id.spinnerCategory);
        textDate = appTheme.setDateTime(R.id.textDate);
        textTime = appTheme.setDateTime(R.id.textTime);
        ImageView imageCalculator = appTheme.setImageView(R.id.imageCalculator);

        imageAmount.setImageResource(R.drawable.cristal_add_expense);
        spinnerAccount.setText(accountName);
        imageAccount.setImageResource(func.getAccountIcon(accountName));
        // Shows the placeholder text that saveMovement compares against to tell that no category
        // has been picked.
        resetSpinnerCategory();

        //Set date and time
        realDate = func.getDate();
        dialog.updateRealDate(realDate);
        textDate.setText(func.getDateToDisplay(realDate));
        updateTime();
        // Loads the balance and the limit of the resolved account so the first save can be checked
        // against them.
        getBalanceAccount();

        //Tour with tips for adding an expense
        isTourAddExpense = preferences.getBoolean("tour_add_expense", false);

        // During the tour no ad is loaded; ads start only when the tour is off.
        if (isTourAddExpense) {
            //Wait to type an amount in order to start next tooltip
            editExpense.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    // beforeTextChanged sees the text before the keystroke, so the category
                    // tooltip starts on the keystroke that follows a non-empty, non-"0" amount.
                    // Example: typing "5" sees "", nothing happens; typing "0" next sees "5" and
                    // starts it.
                    String value = editExpense.getText().toString();
                    if (!value.equals("0") && !value.isEmpty()) {
                        startToolTipAddCategory();
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Must run before startToolTipAddExpense, which plays the guide built here.
            setTourGuide();
            startToolTipAddExpense();
        } else {
            startNativeAds(view);
        }

        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calculator is handed the amount field along with the context and activity.
                new Calculator(editExpense, context, activity);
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
                // hour is 0 to 11 with am_pm from updateTime, or 0 to 23 from onTimeSet; newInstance takes either.
                TimePickerDialog tpd = TimePickerDialog.newInstance(FragmentAddExpense.this, hour, minute, func.is24HoursMode(), am_pm);
                // The tag is the one onResume searches for to reattach the listener.
                tpd.show(activity.getFragmentManager(), "TimePickerDialog");
            }
        });
        return view;
    }

    /**
     * Builds both tour guides up front with click dismissal, no pointer, and the tooltip below and
     * centred on the target.
     */
    private void setTourGuide() {
        String title = func.getstr(R.string.tutor_add_expenses_title_02);
        String description = func.getstr(R.string.tutor_add_expenses_text_02);

        tourAddExpense = TourGuide.init(activity).with(TourGuide.Technique.Click)
                .setToolTip(setToolTip(title, description, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)).
                        setPointer(null);

        title = func.getstr(R.string.tutor_add_expenses_title_03);
        description = func.getstr(R.string.tutor_add_expenses_text_03);

        tourAddCategory = TourGuide.init(activity).with(TourGuide.Technique.Click)
                .setToolTip(setToolTip(title, description, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)).
                        setPointer(null);
    }

    private static void startToolTipAddExpense() {
        tourAddExpense.playOn(editExpense);
    }

    /**
     * Clears the amount tooltip before showing the category tooltip; the flags keep it to a single
     * run while the tour is active.
     */
    private static void startToolTipAddCategory() {
        if (isTourAddExpense && !categoryTourShown) {
            if (tourAddExpense != null) {
                tourAddExpense.cleanUp();
            }
            tourAddCategory.playOn(spinnerCategory);
            categoryTourShown = true;
        }
    }

    /**
     * Runs after a category is picked. It removes the category tooltip and then highlights the
     * activity's save button. The target can't be cancelled, and tapping it saves directly through
     * saveMovement.
     */
    private void startToolTipSave() {
        if (isTourAddExpense) {
            try {
                if (tourAddCategory != null) {
                    tourAddCategory.cleanUp();
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }

            TapTargetView.Listener tapTargetListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    saveMovement();
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                }
            };

            String title = func.getstr(R.string.tutor_add_expenses_title_04);
            String description = func.getstr(R.string.tutor_add_expenses_text_04);

            TapTargetView.showFor(activity,
                    TapTarget.forView(ActivityAddRecords.actionButtonSave, title, description)
                            .outerCircleColor(R.color.blue_900)
                            .targetCircleColor(R.color.colorAccent)
                            .cancelable(false)
                            .drawShadow(true)
                            .tintTarget(false),
                    tapTargetListener);
        }
    }

    /**
     * The tour flag is cleared in memory and in preferences before the tooltip appears, so it
     * can't show twice. Tapping the back button target leaves the screen.
     */
    private static void startToolExit() {
        if (isTourAddExpense) {
            isTourAddExpense = false;
            preferences.edit().putBoolean("tour_add_expense", false).apply();

            TapTargetView.Listener tapTargetListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    activity.onBackPressed();
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                }
            };

            String title = func.getstr(R.string.tutor_add_expenses_title_05);
            String description = func.getstr(R.string.tutor_add_expenses_text_05);

            TapTargetView.showFor(activity,
                    TapTarget.forView(ActivityAddRecords.actionButtonGoBack, title, description)
                            .outerCircleColor(R.color.blue_900)
                            .targetCircleColor(R.color.colorAccent)
                            .cancelable(false)
                            .drawShadow(true)
                            .tintTarget(false),
                    tapTargetListener);
        }
    }

    /**
     * Same as startToolExit, but the target can be dismissed and tapping it does nothing further.
     */
    private static void startToolRememberExit() {
        if (isTourAddExpense) {
            isTourAddExpense = false;
            preferences.edit().putBoolean("tour_add_expense", false).apply();

            TapTargetView.Listener tapTargetListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                }
            };

            String title = func.getstr(R.string.tutor_add_expenses_title_06);
            String description = func.getstr(R.string.tutor_add_expenses_text_06);

            TapTargetView.showFor(activity,
                    TapTarget.forView(ActivityAddRecords.actionButtonGoBack, title, description)
                            .outerCircleColor(R.color.blue_900)
                            .targetCircleColor(R.color.colorAccent)
                            .cancelable(true)
                            .drawShadow(true)
                            .tintTarget(false),
                    tapTargetListener);
        }
    }

    /**
     * Shown after a save while the tour is on. It sets "tour_show_drawer" and offers two buttons,
     * and each one ends the tour through one of the exit tooltips.
     */
    private static void dialogCongratulations() {
        if (isTourAddExpense) {
            preferences.edit().putBoolean("tour_show_drawer", true).apply();
            final Dialog dlg = dialog.buildPopupDialog(R.layout.dialog_congratulations);

            TextView textGotIt = (TextView) dlg.findViewById(R.id.textGotIt);
            textGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startToolExit();
                    dlg.dismiss();
                }
            });
            TextView textRepeat = (TextView) dlg.findViewById(R.id.textRepeat);
            textRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startToolRememberExit();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Shared style for both tour tooltips: white text on a blue_900 background.
     */
    private static ToolTip setToolTip(String title, String description, int gravity) {
        return new ToolTip()
                .setTextColor(context.getResources().getColor(R.color.white))
                .setBackgroundColor(context.getResources().getColor(R.color.blue_900))
                .setDescription(description)
                .setGravity(gravity)
                .setTitle(title);
    }

    /**
     * Picks up a category created on another screen through the "new_category" and "icon_category"
     * preferences; the marker "delete_category" puts the placeholder back instead.
     */
    private void updateNewCategory() {
        String categoryNew = preferences.getString("new_category", "");
        if (!categoryNew.isEmpty()) {
            if (categoryNew.equals("delete_category")) {
                resetSpinnerCategory();
            } else {
                int iconResource = preferences.getInt("icon_category", R.drawable.cat_symbol_10);
                imageCategory.setImageResource(iconResource);
                spinnerCategory.setText(categoryNew);
                spinnerCategory.setTextColor(appTheme.getEditTextColor());
            }
        }

        // Both keys are cleared afterwards so the same category isn't applied again on the next
        // resume.
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        preferences.edit().putString("new_category", "").apply();
    }

    /**
     * Public and static, so it can run with no instance at hand. Checks happen in order: an empty
     * or "0" amount shakes the amount row; then the placeholder category shakes the category row;
     * then an empty account name shakes the account row. Example: amount "12" with no category
     * picked shakes only the category row.
     */
    public static void saveMovement() {
        if (!isSaving) {
            String valueExpense = editExpense.getText().toString();
            String valueCategory = spinnerCategory.getText().toString();
            String chooseCategory = func.getstr(R.string.spinner_category);

            if ((valueExpense.equals("") || valueExpense.equals("0"))) {
                startAnimationAmount();
            } else {
                if (valueCategory.equals(chooseCategory)) {
                    startAnimationCategory();
                } else if (accountName.equals("")) {
                    startAnimationAccount();
                } else {
                    if (!valueExpense.equals("") && !valueCategory.equals(chooseCategory)) {
                        isSaving = true;
                        String timeText = textTime.getText().toString();
                        // Converts the displayed time into the form that is stored.
                        String timeApp = func.getTimeApp(timeText);
                        // Falls back to today's date when "real_date" has not been stored.
                        realDate = preferences.getString("real_date", func.getDate());

                        // The account is taken from the spinner text and the amount is rounded by
                        // roundString before writing.
                        write(spinnerAccount.getText().toString()
                                , spinnerCategory.getText().toString()
                                , func.roundString(valueExpense)
                                , editDetail.getText().toString()
                                , realDate
                                , timeApp);

                        // These steps run after the write. The animation clears the fields 180 ms
                        // later, and the tour, rate prompt and analytics each decide for
                        // themselves whether to act.
                        editExpense.requestFocus();
                        func.toast(R.string.message_toast_01);
                        startAnimationSave();
                        dialogCongratulations();
                        suggestionToRateApp();
                        analytics.setTracker("new_record", "expense");

                        // accountBalance holds what the account owes, expenses less incomes. Example: incomes
                        // 100 and expenses 250 give -150, stored as 150; a new expense of 60
                        // raises it to 210, which is over a limit of 200 and shows the warning.
                        if (func.isPRO()) {
                            // Adds the unrounded amount, which must parse as a double, to the
                            // amount owed; the stored balance is not read again.
                            accountBalance = accountBalance + Double.parseDouble(valueExpense);
                            if (checkLimit) {
                                if (accountBalance > limitNegative) {
                                    dialog.createDialog(R.string.message_attention_26
                                            , func.getstr(R.string.add_balance) + " " + func.formatDouble(accountBalance)
                                                    + "\n" + func.getstr(R.string.account_text_03) + " " + func.formatDouble(limitNegative)
                                            , R.layout.dialog_attention);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The "-" sign marks the movement as an expense, the same sign getBalanceAccount passes to
     * getSum for expenses.
     */
    private static void write(String account, String category, String amount, String detail
            , String date, String time) {

        database.writeMovement(0, account, category, amount, "-", detail, date, time);
    }

    /**
     * Rolls the card out and back in; on KitKat and older a zoom is used instead.
     */
    private static void startAnimationSave() {
        techniqueOut = Techniques.RollOut;
        techniqueIn = Techniques.RollIn;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            techniqueOut = Techniques.ZoomOut;
            techniqueIn = Techniques.ZoomIn;
        }

        YoYo.with(techniqueOut).duration(SAVE_ANIMATION_DELAY).playOn(cardView);
        // The Handler posts to the calling thread's looper, so the roll-in and the field reset
        // happen together after SAVE_ANIMATION_DELAY.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(techniqueIn).duration(SAVE_ANIMATION_DELAY).playOn(cardView);
                resetViews();
            }
        }, SAVE_ANIMATION_DELAY);
    }

    /**
     * Each failed check pairs a shake of its row with a toast explaining the missing value.
     */
    private static void startAnimationAmount() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutAmount);
        func.toast(R.string.message_attention_01);
    }

    private static void startAnimationAccount() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutAccount);
        func.toast(R.string.message_attention_24);
    }

    private static void startAnimationCategory() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutCategory);
        func.toast(R.string.message_attention_11);
    }

    /**
     * Keeps the chosen account for the next entry but clears the amount, detail and category;
     * releasing isSaving here allows the next save.
     */
    private static void resetViews() {
        editExpense.setText("");
        editDetail.setText("");
        resetSpinnerCategory();
        spinnerAccount.setText(accountName);
        isSaving = false;
    }

    /**
     * The icon is tinted with the plain text colour so the placeholder looks unselected, while a
     * picked category uses the edit-text colour.
     */
    private static void resetSpinnerCategory() {
        imageCategory.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageCategory, appTheme.getTextColor());
        spinnerCategory.setText(func.getstr(R.string.spinner_category));
        spinnerCategory.setTextColor(appTheme.getTextColor());
    }

    /**
     * Categories come from CategoryDrawableList for the current account with the expense sign "-".
     * An empty list opens the dialog for creating categories instead of a picker.
     */
    private void getListCategories() {
        String category = spinnerCategory.getText().toString();
        CategoryDrawableList listDrawables = new CategoryDrawableList(context);
        final List<RowImageText> list = listDrawables.getList(accountName, category, "-");

        if (list.isEmpty()) {
            dialog.dialogCreateCategories(accountName);
        } else {
            // No dialog is built while the activity is finishing.
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                //Adapter to display the categories with their icons
                AdapterImageText adapterImages = new AdapterImageText(context, list, false);
                listView.setAdapter(adapterImages);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        //read the address (position) of the list to get the category name to displaying
                        RowImageText row = list.get(position);
                        imageCategory.setImageResource(row.getResource());
                        spinnerCategory.setText(row.getText());
                        spinnerCategory.setTextColor(appTheme.getEditTextColor());
                        // Picking a category moves the tour on to the save button; without the
                        // tour this does nothing.
                        startToolTipSave();
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        }
    }

    /**
     * Lists the accounts for a one-tap choice; picking one changes the account of this and later
     * entries.
     */
    private void getListAccounts() {
        final List<RowImageText> list = database.getAccountsImagesText(accountName, false);

        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            AdapterImageText adapterImageText = new AdapterImageText(context, list, false);
            listView.setAdapter(adapterImageText);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    //read the address (position) of the list to get the account name to displaying
                    RowImageText row = list.get(position);
                    // The choice is saved under "account_name". The category is reset because the
                    // category list depends on the account; its balance and limit are read again.
                    accountName = row.getText();
                    preferences.edit().putString("account_name", accountName).apply();
                    getBalanceAccount();
                    imageAccount.setImageResource(row.getResource());
                    spinnerAccount.setText(accountName);
                    resetSpinnerCategory();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * PRO only. Sums the account's incomes and expenses and negates the difference, so a positive
     * value means money owed. limitNegative starts at 0 and is replaced by the account row's
     * value.
     */
    private void getBalanceAccount() {
        if (func.isPRO()) {
            limitNegative = 0;
            double accountIncomes = func.getSum(accountName, "+");
            double accountExpenses = func.getSum(accountName, "-");
            accountBalance = accountIncomes - accountExpenses;

            // Negating 0.0 would give -0.0, so a zero balance is left as it is.
            if (accountBalance != 0) {
                accountBalance = accountBalance * (-1);
            }

            //Quotes in the account name are doubled so they stay inside the SQL literal
            Cursor c = database.getCursor("SELECT * FROM cuentas WHERE cuenta = '" + accountName.replace("'", "''") + "'");
            // With no matching row, limitNegative stays 0 and checkLimit keeps whatever value it
            // already had.
            if (c.moveToFirst()) {
                limitNegative = c.getDouble(c.getColumnIndex("maximo_negativo"));
                // The limit check is on only when the "limite_negativo" column holds "si".
                checkLimit = c.getString(c.getColumnIndex("limite_negativo")).equals("si");
            }
            c.close();
        }
    }

    /**
     * Calendar.HOUR runs 0 to 11 and is paired with AM_PM. Example: 3:07 pm gives hour 3, minute 7
     * and am_pm PM.
     */
    private void updateTime() {
        Calendar now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR);
        minute = now.get(Calendar.MINUTE);
        am_pm = now.get(Calendar.AM_PM);
        textTime.setText(func.getTimeToDisplay(func.getTime()));
    }

    /**
     * hourOfDay runs 0 to 23, so am_pm is derived from it; the seconds are ignored.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minutes, int second) {
        hour = hourOfDay;
        minute = minutes;
        am_pm = func.getAmPm(hour);
        textTime.setText(func.getTime(hourOfDay, minutes));
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Non-PRO only. Builds a 300 by 150 native ad into the layout; its card is shown when an ad
     * loads and hidden when loading fails.
     */
    private void startNativeAds(View view) {
        if (!func.isPRO()) {
            final CardView cardAds = appTheme.setCardView(R.id.cardAds);
            LinearLayout layoutAds = (LinearLayout) view.findViewById(R.id.layoutAds);
            // The retained fragment builds a new view, and with it a new ad, after a rotation.
            if (adView != null) {
                adView.destroy();
            }
            adView = new NativeExpressAdView(context);
            adView.setAdSize(new AdSize(300, 150));
            adView.setAdUnitId(appTheme.getNativeId());
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            layoutAds.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    cardAds.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    cardAds.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Counts saves in "saved_expenses", starting at 1, and prompts once the count reaches
     * "goal_to_ask", 20 by default. The first save reads 1 and stores 2, so the 20th save reads 20
     * and shows the dialog. Cancel raises the goal by 20, so the next prompt comes on the 40th
     * save. The counter grows on every call, whether or not the dialog appears.
     */
    private static void suggestionToRateApp() {
        boolean askRate = preferences.getBoolean("ask_rate", true);
        int counter = preferences.getInt("saved_expenses", 1);
        final int goalToAsk = preferences.getInt("goal_to_ask", 20);
        if (counter >= goalToAsk) {
            if (askRate) {
                if (!activity.isFinishing()) {
                    final Dialog dlg = dialog.buildDialog(R.layout.dialog_rate_app);
                    YoYo.with(Techniques.Tada)
                            .duration(1000)
                            .playOn(dlg.findViewById(R.id.imageHeart));
                    dialog.setTextDialog(R.id.text1);
                    dialog.setTextDialog(R.id.text2);
                    Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                    Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
                    CheckBox checkDontShow = dialog.setCheckBoxDialog(R.id.checkDontShow);
                    checkDontShow.setVisibility(View.VISIBLE);

                    buttonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Agreeing to rate turns the prompt off for good.
                            preferences.edit().putBoolean("ask_rate", false).apply();
                            // The store app is tried first; if no activity handles that scheme,
                            // the store's web page is opened instead.
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW
                                        , Uri.parse("market://" + func.getPackageApp())));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW
                                        , Uri.parse("http://play.google.com/store/apps/" + func.getPackageApp())));
                            }
                            dlg.dismiss();
                        }
                    });

                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preferences.edit().putInt("goal_to_ask", goalToAsk + 20).apply();
                            dlg.dismiss();
                        }
                    });

                    checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                            // A checked box stores false, which stops later prompts; unchecking
                            // stores true again.
                            boolean value = true;
                            if (checked) {
                                value = false;
                            }
                            preferences.edit().putBoolean("ask_rate", value).apply();
                        }
                    });

                    dlg.show();
                }
            }
        }
        counter++;
        preferences.edit().putInt("saved_expenses", counter).apply();
    }
}
