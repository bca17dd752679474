/*
 * Form for entering an income record, covering amount, category, account, date, time and detail.
 * Nearly all views and helpers are static so that the static saveMovement can validate the form
 * and write the movement through Database with a "+" marker. It then plays an out/in card
 * animation, and the delayed callback clears the form and the isSaving flag. onResume refreshes
 * the time, applies a category chosen elsewhere through the "new_category" preference, and
 * reattaches a restored time picker. Non-PRO users also get a native ad card that hides itself
 * when loading fails.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.CategoryDrawableList;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentAddIncome extends Fragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * These are static so saveMovement and the other static helpers can reach them. Each
     * onCreateView overwrites them, so they point at the most recently created view.
     */
    private static SharedPreferences preferences;
    private static ImageView imageCategory;
    private static ImageView imageAccount;
    private static EditText editIncome;
    private static EditText editDetail;
    private static TextView spinnerCategory;
    private static TextView spinnerAccount;
    private static RelativeLayout layoutAmount;
    private static RelativeLayout layoutCategory;
    private static RelativeLayout layoutAccount;
    private static TextView textDate;
    private static TextView textTime;

    /**
     * Set to today's date in onCreateView and replaced from the "real_date" preference on each
     * save.
     */
    private static String realDate;
    /**
     * Account that new records are written to. onCreateView replaces the "all" value with a real
     * account.
     */
    private static String accountName;
    private static Database database;
    private static Function func;
    private static SetAnalytics analytics;
    private static Theme appTheme;
        
    private CustomDialog dialog;
    private NativeExpressAdView adView;
    private Activity activity;
    private Context context;
    /**
     * True from a passed validation until resetViews runs after the save animation, so repeated
     * save calls in that window do nothing.
     */
    private static boolean isSaving = false;

    private static Techniques techniqueOut, techniqueIn;
    /**
     * Length in milliseconds of each half of the save animation, and also the delay before the
     * form resets.
     */
    private static final int SAVE_ANIMATION_DELAY = 180;
    private static final int SHAKE_ANIMATION_DELAY = 1500;

    /**
     * Current picker values, passed to TimePickerDialog.newInstance as its initial time.
     */
    private int hour;
    private int minute;
    private int am_pm;
    private static CardView cardView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTime();
        updateNewCategory();
        TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerDialog");
        // After recreation the picker dialog is found again by its tag, but its listener must be
        // set again, or a chosen time would not reach onTimeSet.
        if(tpd != null) tpd.setOnTimeSetListener(this);
        if (adView != null) {
            adView.resume();
        }
        analytics = new SetAnalytics(context, activity, getClass().getSimpleName());
        getIndexFocus();
    }

    private void getIndexFocus() {
        int index = preferences.getInt("pager_index", 0);
        // The amount field gets focus only when pager_index is 0.
        if (index == 0) {
            editIncome.requestFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps adView and the other instance fields across rotation, which
        // lets startNativeAds destroy the old ad.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.fragment_add_records, container, false);
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        appTheme = new Theme(context, view);
        preferences = func.getSharedPreferences();

        accountName = preferences.getString("current_account", func.getstr(R.string.cash));
        // The "all" value is not used as a record's account: the first account from the database
        // is used instead, or cash when the list is empty.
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
        imageAmount.setImageResource(R.drawable.cristal_add_income);

        imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
        imageAccount = (ImageView) view.findViewById(R.id.imageAccount);

        editIncome = appTheme.setEditText(R.id.editAmount);
        editDetail = appTheme.setEditText(R.id.editDetail);
        spinnerAccount = appTheme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = appTheme.setSpinner(R.id.spinnerCategory);
        textDate = appTheme.setDateTime(R.id.textDate);
        textTime = appTheme.setDateTime(R.id.textTime);
        ImageView imageCalculator = appTheme.setImageView(R.id.imageCalculator);

        spinnerAccount.setText(accountName);
        imageAccount.setImageResource(func.getAccountIcon(accountName));
        resetSpinnerCategory();

        // The dialog receives today's date, which the calendar picker works from.
        realDate = func.getDate();
        dialog.updateRealDate(realDate);
        textDate.setText(func.getDateToDisplay(realDate));

        updateTime();

        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Calculator(editIncome, context, activity);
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
            public void onClick(View v) {
                dialog.Calendar(textDate);
            }
        });

        textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(FragmentAddIncome.this, hour, minute, func.is24HoursMode(), am_pm);
                tpd.show(activity.getFragmentManager(),"TimePickerDialog");
            }
        });

        startNativeAds(view);

        return view;
    }

    private void updateNewCategory() {
        String categoryNew = preferences.getString("new_category", "");
        // if you added a new category
        if (!categoryNew.isEmpty()) {
            // "delete_category" is a marker meaning the selected category was removed, so the
            // placeholder is restored.
            if (categoryNew.equals("delete_category")) {
                resetSpinnerCategory();
            } else {
                int iconResource = preferences.getInt("icon_category", R.drawable.cat_symbol_10);
                imageCategory.setImageResource(iconResource);
                spinnerCategory.setText(categoryNew);
                spinnerCategory.setTextColor(appTheme.getEditTextColor());
            }
        }
        // Both keys are reset on every resume, so a new category is applied only once.
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        preferences.edit().putString("new_category", "").apply();
    }

    public static void saveMovement() {

        if (!isSaving) {

            final String valueIncome = editIncome.getText().toString();
            final String valueCategory = spinnerCategory.getText().toString();
            final String chooseCategory = func.getstr(R.string.spinner_category);

            // The checks run in order and only the first failure is reported. Only the exact
            // strings "" and "0" count as a missing amount, so "0.00" passes.
            if (valueIncome.equals("") || valueIncome.equals("0")) {
                startAnimationAmount();
            }
            else if (valueCategory.equals(chooseCategory)) {
                startAnimationCategory();
            }
            else if (accountName.equals("")) {
                startAnimationAccount();
            }

            else {

                if (!valueIncome.equals("") && !valueCategory.equals(chooseCategory)) {

                    isSaving = true;
                    String time = textTime.getText().toString();
                    String realTime = func.getTimeApp(time);

                    // The date comes from the "real_date" preference, defaulting to today, not
                    // from the realDate field. The amount is passed through func.roundString
                    // before writing.
                    realDate = preferences.getString("real_date", func.getDate());
                    write(spinnerAccount.getText().toString(),
                            spinnerCategory.getText().toString(),
                            func.roundString(valueIncome),
                            editDetail.getText().toString(),
                            realDate, realTime);

                    func.toast(R.string.message_toast_01);
                    startAnimationSave();
                    analytics.setTracker("new_record", "income");
                    
                }
            }
        }
    }

    private static void write(String accountName, String spinnerCategory, String income, String detail,
                              String realDate, String time) {
        // Passes 0 as the first argument and "+", the same marker this form uses to list its
        // categories.
        database.writeMovement(0, accountName, spinnerCategory, income,
                "+", detail, realDate, time);
    }

    private static void startAnimationSave() {

        techniqueOut = Techniques.RollOut;
        techniqueIn = Techniques.RollIn;
        // Devices at KitKat or older get zoom animations instead of roll animations.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            techniqueOut = Techniques.ZoomOut;
            techniqueIn = Techniques.ZoomIn;
        }
        YoYo.with(techniqueOut).duration(SAVE_ANIMATION_DELAY).playOn(cardView);
        // The in-animation and the form reset start after SAVE_ANIMATION_DELAY ms, when the
        // out-animation ends. isSaving stays true until then.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                YoYo.with(techniqueIn).duration(SAVE_ANIMATION_DELAY).playOn(cardView);
                resetViews();
            }
        }, SAVE_ANIMATION_DELAY);

    }

    private static void startAnimationAmount() {
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutAmount);
        func.toast(R.string.message_attention_01);
    }

    private static void startAnimationAccount() {
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutAccount);
        func.toast(R.string.message_attention_24);
    }

    private static void startAnimationCategory() {
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutCategory);
        func.toast(R.string.message_attention_11);
    }

    private static void resetViews() {
        // Re-enables the save button of ActivityAddRecords. The selected account is kept for the
        // next record.
        ActivityAddRecords.actionButtonSave.setEnabled(true);
        editIncome.setText("");
        editDetail.setText("");
        resetSpinnerCategory();
        spinnerAccount.setText(accountName);
        isSaving = false;
    }

    private void getListCategories() {

        String category = spinnerCategory.getText().toString();
        CategoryDrawableList listDrawables = new CategoryDrawableList(context);
        // Categories are filtered by the current account and the "+" marker, and the current
        // spinner text is passed along as well.
        final List<RowImageText> list = listDrawables.getList(accountName, category, "+");
        if (!list.isEmpty()) {
            // No dialog is built once the activity is finishing.
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                listView.setAdapter(new AdapterImageText(context, list, false));
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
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
        } else {
            // When the account has no matching categories, the dialog for creating categories is
            // shown instead.
            dialog.dialogCreateCategories(accountName);
        }

    }

    private void getListAccounts() {

        final List<RowImageText> list = database.getAccountsImagesText(accountName, false);
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, list, false));
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RowImageText row = list.get(position);
                    accountName = row.getText();
                    // The choice is stored under "account_name", not "current_account", so the
                    // next onCreateView still starts from current_account.
                    preferences.edit().putString("account_name", accountName).apply();
                    imageAccount.setImageResource(row.getResource());
                    spinnerAccount.setText(accountName);
                    // The category list depends on the account, so the previous category choice is
                    // cleared.
                    resetSpinnerCategory();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }

    }

    private static void resetSpinnerCategory() {
        imageCategory.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageCategory, appTheme.getTextColor());
        // saveMovement compares against this placeholder text to detect that no category was
        // picked.
        spinnerCategory.setText(func.getstr(R.string.spinner_category));
        spinnerCategory.setTextColor(appTheme.getTextColor());
    }

    private void updateTime() {
        Calendar cal = Calendar.getInstance();
        // Stores the current time as the picker's initial values and shows it in the time field.
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        am_pm = cal.get(Calendar.AM_PM);
        textTime.setText(func.getTimeToDisplay(func.getTime()));
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minutes, int second) {
        // Seconds are ignored, and am_pm is derived from the 24-hour hour.
        hour = hourOfDay;
        minute = minutes;
        am_pm = func.getAmPm(hour);
        textTime.setText(func.getTime(hourOfDay, minutes));
    }

    @Override
    public void onPause() {
        // The ad follows the fragment lifecycle: it is paused here, resumed in onResume and
        // destroyed in onDestroy.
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

    private void startNativeAds(View view) {
        // PRO users get no ad.
        if (!func.isPRO()) {

            final CardView cardAds = appTheme.setCardView(R.id.cardAds);
            LinearLayout layoutAds = (LinearLayout) view.findViewById(R.id.layoutAds);
            // The retained fragment builds a new view, and with it a new ad, after a rotation.
            if (adView != null) {
                adView.destroy();
            }
            adView = new NativeExpressAdView(context);
            // AdSize takes dp units, so this requests a 300 x 150 dp ad.
            adView.setAdSize(new AdSize(300, 150));
            adView.setAdUnitId(appTheme.getNativeId());
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
            layoutAds.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // The ad card is hidden when loading fails and shown once an ad loads.
                    cardAds.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    cardAds.setVisibility(View.VISIBLE);
                }
            });
        }
    }

}
