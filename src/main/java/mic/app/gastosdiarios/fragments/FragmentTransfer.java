/*
 * Runs the screen for moving money from one account to another. The user picks a source and a
 * target account from list dialogs, enters an amount and a detail, and may change the date and
 * time. The static saveTransfer method then checks the input and writes two movements: a "-"
 * movement on the source account and a "+" movement on the target account, with the same amount,
 * detail, date and time. The views and helpers sit in static fields so that saveTransfer can reach
 * them without an instance. For that reason onCreateView must have run before saveTransfer is
 * called.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Implements OnTimeSetListener so that the time picker dialog can report the chosen time back to
 * this fragment through onTimeSet.
 */
public class FragmentTransfer extends Fragment implements TimePickerDialog.OnTimeSetListener {
//Clase que contiene todo para llevar a cabo las Transferencias entre cuentas

    private static final int SAVE_ANIMATION_DELAY = 180;
    /**
     * Duration of the shake played on a field whose input is rejected, in milliseconds.
     */
    private static final int SHAKE_ANIMATION_DELAY = 1500;

    private Activity activity;
    private Context context;
    /**
     * These static fields are reassigned on every onCreateView, so the static methods always work
     * on the most recently built view and helpers.
     */
    private static Function func;
    private static CustomDialog dialog;
    private static Database database;
    private static Theme appTheme;
    private static SetAnalytics analytics;

    private static CardView cardView;
    private static SharedPreferences preferences;

    private static ImageView imageSource, imageTarget;
    private static RelativeLayout layoutSource, layoutTarget, layoutAmount;
    private static TextView spinnerSource, spinnerTarget;
    private static EditText editAmount, editDetail;
    private static TextView textDate, textTime;

    private static Techniques techniqueOut;
    private static Techniques techniqueIn;

    /**
     * Holds the stored movement date, which is separate from the display text in textDate.
     * saveTransfer reloads it from preferences before writing.
     */
    private static String realDate;
    /**
     * Set when a save starts and cleared only in resetViews, after the save animation. A second
     * saveTransfer call made during that window does nothing.
     */
    private static boolean isSaving = false;

    /**
     * Time used to open the picker. It starts at the current clock time and is replaced by
     * whatever the user picks in onTimeSet.
     */
    private static int hour, minute, am_pm;

    /**
     * Instance field rather than static, so the ad's lifecycle calls in onPause and onDestroy act
     * on the ad created by this fragment.
     */
    private NativeExpressAdView adView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Runs before onCreateView, which depends on activity being set to build CustomDialog and
        // to open dialogs.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume puts the picker fields and textTime back to the current clock time.
        updateTime();
        // After recreation the picker dialog lives on in the activity's fragment manager under the
        // "TimePickerDialog" tag. Its listener must be re-pointed to this fragment, or a picked
        // time would be lost.
        final TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerDialog");
        if (tpd != null) tpd.setOnTimeSetListener(this);//Restaurar el listener de TimePicker


        if (adView != null) adView.resume();//Reanudar el Native Ad

        // Created here because context is only assigned in onCreateView, which always runs before
        // onResume.
        analytics = new SetAnalytics(context, activity, getClass().getSimpleName());

        getIndexFocus();

    }

    private void getIndexFocus(){
        // Focuses the amount field only when the stored "pager_index" preference is 2; it defaults
        // to 0 when the preference is missing.
        if (preferences.getInt("pager_index", 0) == 2) editAmount.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance across configuration changes. onCreateView still runs again
        // and rebinds every static view field to the new layout.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.fragment_transfer, container, false);

        context = container.getContext();

        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        appTheme = new Theme(context, view);
        preferences = func.getSharedPreferences();

        appTheme.setLayoutMain(R.id.layoutMain);

        cardView = appTheme.setCardView(R.id.cardView);
        ImageView imageCalculator = appTheme.setImageView(R.id.imageCalculator);
        layoutAmount = (RelativeLayout) view.findViewById(R.id.layoutAmount);
        layoutSource = (RelativeLayout) view.findViewById(R.id.layoutSource);
        layoutTarget = (RelativeLayout) view.findViewById(R.id.layoutTarget);
        imageSource = (ImageView) view.findViewById(R.id.imageSource);
        imageTarget = (ImageView) view.findViewById(R.id.imageTarget);
        editAmount = appTheme.setEditText(R.id.editAmount);
        editDetail = appTheme.setEditText(R.id.editDetail);
        spinnerSource = appTheme.setSpinner(R.id.spinnerSource);
        spinnerTarget = appTheme.setSpinner(R.id.spinnerTarget);
        textDate = appTheme.setDateTime(R.id.textDate);
        textTime = appTheme.setDateTime(R.id.textTime);

        // Sets the placeholder texts that saveTransfer compares against to tell whether an account
        // has been chosen yet.
        resetSpinnersAccount();

        realDate = func.getDate();
        // Passes the starting date to CustomDialog, so that its calendar opens on the same date
        // shown in textDate.
        dialog.updateRealDate(realDate);
        textDate.setText(func.getDateToDisplay(realDate));
        textTime.setText(func.getTimeToDisplay(func.getTime()));

        updateTime();

        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Calculator(editAmount, context, activity);//Mostrar calculadora
            }
        });

        spinnerSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListAccounts(spinnerSource, imageSource);//Mostrar las cuentas disponibles en un dialog
            }
        });

        spinnerTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListAccounts(spinnerTarget, imageTarget);//Mostrar las cuentas disponibles en un dialog
            }
        });

        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.Calendar(textDate);//Mostrar el calendario
            }
        });

        textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker at the fields' current time, either the time set at the last
                // resume or the last picked time. The 24-hour mode follows the user's setting.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        FragmentTransfer.this,
                        hour,
                        minute,
                        func.is24HoursMode(),
                        am_pm);

                tpd.show(activity.getFragmentManager(), "TimePickerDialog");
            }
        });

        //Mostrar/cargar Google Native Ads
        startNativeAds(view);


        return view;
    }


    /**
     * Static entry point for saving a transfer. It reads input from the static view fields, so it
     * must only be called after onCreateView.
     */
    public static void saveTransfer(){

        if (!isSaving) {

            // Only the first failing check runs, in this order: empty amount or "0", source not
            // chosen, target not chosen, same account on both sides, then insufficient funds. Each
            // failure shakes its field and shows its own message.
            boolean save = true;//Asumimos que si podemos guardar

            //Obtenemos los datos y los validamos
            final String spinner_source = spinnerSource.getText().toString();
            final String spinner_target = spinnerTarget.getText().toString();
            final String amount = editAmount.getText().toString();

            // Builds one shared detail string for both movements: the user's detail, then a
            // parenthesised note naming the source and target accounts joined by " -> ".
            String detailAccount = editDetail.getText().toString()
                    + " ("
                    + func.getstr(R.string.dialog_transfer)
                    +" "
                    + func.getstr(R.string.account_text_05)
                    +" "
                    + spinnerSource.getText().toString()
                    + " -> "
                    + func.getstr(R.string.account_text_06)
                    + " "
                    + spinnerTarget.getText().toString()
                    + ")";

            if (amount.equals("") || amount.equals("0")){
                startAnimationAmount(R.string.message_attention_01);
                save = false;
            } else if (spinner_source.equals(func.getstr(R.string.spinner_source))){
                startAnimationSource();
                save = false;
            } else if (spinner_target.equals(func.getstr(R.string.spinner_target))){
                startAnimationTarget();
                save = false;
            } else if (spinner_source.equals(spinner_target)){
                startAnimationSameAccount();
                save = false;
            } else if (isInsufficientFunds(spinner_source, amount)){
                startAnimationAmount(R.string.message_attention_32);
                save = false;
            }


            //Si estamos conforme con los datos
            if (save) {

                isSaving = true;//Cuando se encuentre en valor true, evitara que el usuario toque el boton guardar invocando este mismo metodo accidentalmente

                // Uses the stored "real_date" preference and falls back to today's date from
                // func.getDate() when the preference is missing.
                realDate = preferences.getString("real_date", func.getDate());
                final String timeApp = func.getTimeApp(textTime.getText().toString());

                //Guardamos en la DB la cuenta de egreso, concepto, cantidad, signo, fecha real y fecha de registro de la cuenta: Debit_account
                database.writeMovement(0, spinnerSource.getText().toString(), func.getstr(R.string.dialog_transfer), amount, "-", detailAccount, realDate, timeApp);

                //Guardamos en la DB la cuenta de ingreso, concepto, cantidad, signo, fecha real y fecha de registro de la cuenta: Credit_account
                database.writeMovement(0, spinnerTarget.getText().toString(), func.getstr(R.string.dialog_transfer), amount, "+", detailAccount, realDate, timeApp);

                // Resets the picker time and textTime to the current clock time after a save.
                updateTime();


                func.toast(R.string.message_toast_01);//Mensaje de Registro Guardado

                // The form is cleared and isSaving released only when this animation's delayed
                // step runs.
                startAnimationSave();//Ejecutar animacion de guardado

                analytics.setTracker("new_record", "transfer");

            }
        }
    }

    /**
     * Returns true when the transfer must be blocked: the amount is greater
     * than the account's balance and the account's "signo" is "+". Example: balance 50, amount 80,
     * sign "+" returns true. Accounts with another sign, or not found in cuentas, never block.
     */
    private static boolean isInsufficientFunds(String account, String value){
        /*Indica si el dinero de una cuenta es insuficiente para la transferencia, cuando el saldo es menor al monto retirado*/
        boolean isBalanceLess = false;

        double amount = func.strToDouble(value);
        // Works out the balance as total "+" amounts minus total "-" amounts in movimientos. For
        // example, deposits of 120 and withdrawals of 70 give a balance of 50.
        double sum = getSum(account, " AND signo = '+'") - getSum(account, " AND signo = '-'");

        if (amount > sum){
            // The cuentas lookup runs only when the amount is larger than the balance, so a
            // transfer that fits the balance never queries the account's sign.
            if (isIncomeAccount(account)){
                isBalanceLess = true;
            }
        }

        return isBalanceLess;
    }

    /**
     * Returns true only when the account has a row in cuentas whose "signo" column is "+". The
     * first matching row decides, and an account without a row returns false.
     */
    private static boolean isIncomeAccount(String account){

        boolean isIncome = false;

        //Se duplican las comillas simples para que el nombre de la cuenta no rompa la consulta
        Cursor c = database.getCursor("SELECT * FROM cuentas WHERE cuenta = '" + account.replace("'", "''") + "'");

        if (c.moveToFirst() && c.getString(c.getColumnIndex("signo")).equals("+")) {
            isIncome = true;
        }

        c.close();

        return isIncome;
    }

    /**
     * Shows the accounts in a list dialog and writes the picked one into the given spinner text
     * and icon. The same method serves both the source and the target pickers.
     */
    private void getListAccounts(final TextView spinnerView, final ImageView imageView){


        String account = spinnerView.getText().toString();

        // The current spinner text is passed to the database query together with the false flag.
        final List<RowImageText> list = database.getAccountsImagesText(account, false);

        //Creamos un dialog para cargar el layout y mostrar un listview con las cuentas disponibles
        if (!activity.isFinishing()){

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            ListView listView = dialog.setListviewDialog(R.id.listView, 1);

            AdapterImageText adapter = new AdapterImageText(context, list, false);
            listView.setAdapter(adapter);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    RowImageText row = list.get(position);

                    imageView.setImageResource(row.getResource());
                    spinnerView.setText(row.getText());
                    // Switches from the placeholder color to the edit-text color, so a chosen
                    // account looks different from the unselected prompt.
                    spinnerView.setTextColor(appTheme.getEditTextColor());

                    dlg.dismiss();//Cierra el dialog
                }
            });

            dlg.show();//Muestra el dialog
        }
    }



    /**
     * Adds up cantidad for one account plus the extra SQL condition appended to the WHERE clause.
     * isInsufficientFunds passes " AND signo = '+'" or " AND signo = '-'".
     */
    private static double getSum(String account, String sql){
        //Obtenemos la suma total de los registros de una cuenta
        double sum = 0;

        // An aggregate query returns one row even when no movements match, so moveToFirst
        // succeeds.
        Cursor c = database.getCursor("SELECT SUM(cantidad) FROM movimientos WHERE cuenta = '" + account.replace("'", "''") + "'" + sql);

        if (c.moveToFirst()) sum = c.getDouble(0);
        c.close();


        return sum;

    }

    private static void startAnimationSave(){

        //Ejecutar animacion de guardado
        techniqueOut = Techniques.RollOut;
        techniqueIn = Techniques.RollIn;
        // On KitKat and older, zoom animations are used in place of the roll animations.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            techniqueOut = Techniques.ZoomOut;
            techniqueIn = Techniques.ZoomIn;
        }

        YoYo.with(techniqueOut).duration(SAVE_ANIMATION_DELAY).playOn(cardView);

        // The delay equals the roll-out duration, so the card rolls back in and the form resets
        // just as the out animation ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                YoYo.with(techniqueIn).duration(SAVE_ANIMATION_DELAY).playOn(cardView);
                resetViews();
            }
        }, SAVE_ANIMATION_DELAY);

    }

    /**
     * Re-enables the save button in ActivityAddRecords, clears the form, and clears isSaving last
     * so that a new save becomes possible only after the form is empty.
     */
    private static void resetViews(){

        ActivityAddRecords.actionButtonSave.setEnabled(true);
        resetSpinnersAccount();
        editAmount.setText("");
        editDetail.setText("");

        isSaving = false;

    }

    /**
     * Puts back the placeholder texts and empty icons. These placeholder strings are exactly what
     * saveTransfer checks to detect an unchosen account.
     */
    private static void resetSpinnersAccount(){

        imageSource.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageSource, appTheme.getTextColor());
        spinnerSource.setText(func.getstr(R.string.spinner_source));
        spinnerSource.setTextColor(appTheme.getTextColor());

        imageTarget.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageTarget, appTheme.getTextColor());
        spinnerTarget.setText(func.getstr(R.string.spinner_target));
        spinnerTarget.setTextColor(appTheme.getTextColor());

    }

    private static void startAnimationAmount(int message){

        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutAmount);

        func.toast(message);
    }

    private static void startAnimationSource(){

        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutSource);

        func.toast(R.string.message_attention_16);
    }

    private static void startAnimationTarget(){

        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutTarget);

        func.toast(R.string.message_attention_17);
    }

    /**
     * Shakes both account rows, because the problem lies in their combination and not in either
     * field alone.
     */
    private static void startAnimationSameAccount(){

        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutSource);

        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutTarget);

        func.toast(R.string.message_attention_18);
    }

    private static void updateTime(){

        Calendar now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute =now.get(Calendar.MINUTE);
        am_pm = now.get(Calendar.AM_PM);
        textTime.setText(func.getTimeToDisplay(func.getTime()));
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minutes, int second) {

        hour = hourOfDay;
        minute = minutes;
        // func.getAmPm derives the AM/PM value from the 24-hour hour, so the next picker opens on
        // the matching half of the day.
        am_pm = func.getAmPm(hour);
        // The second value from the picker is ignored; only the hour and minutes are shown and
        // stored.
        textTime.setText(func.getTime(hourOfDay, minutes));
    }

    @Override
    public void onPause() {
        // Pauses the ad before the fragment pauses. onResume resumes it.
        if (adView != null) adView.pause();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    private void startNativeAds(View view){

        // Ads are built only when func.isPRO() is false. Otherwise adView stays null and the
        // lifecycle calls skip it.
        if (!func.isPRO()) {

            final CardView cardAds = appTheme.setCardView(R.id.cardAds);
            LinearLayout layoutAds = (LinearLayout) view.findViewById(R.id.layoutAds);

            //Create the NativeExpressAdView; the retained fragment builds a new one with each new view
            if (adView != null) adView.destroy();
            adView = new NativeExpressAdView(context);
            // Fixed ad size of 300 by 150 dp.
            adView.setAdSize(new AdSize(300, 150));//Tamaño fijo del anuncio en dp
            adView.setAdUnitId(appTheme.getNativeId());

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            layoutAds.addView(adView);


            // Shows the ad card once an ad loads and hides it if loading fails, so the space is
            // not left empty.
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


}
