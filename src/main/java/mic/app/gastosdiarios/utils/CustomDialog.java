/*
 * Creates the app's dialogs and popups and styles their views through Theme. buildDialog inflates
 * a layout, wraps it in a title-less Dialog and replaces the shared theme and dialog fields. The
 * set...Dialog helpers therefore reach only views of the layout built last, and must be called
 * after buildDialog and before the next one. Each dialogXxx method follows the same order: build,
 * style and fill views, attach button listeners, then show. realDate carries the date the calendar
 * dialog opens on from one call to the next.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAboutPRO;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.files.Database;

/**
 * Builds the app's themed dialogs; the set...Dialog helpers style views of the dialog built last.
 */
public class CustomDialog {

    private Context context;
    private Activity activity;
    private Function func;
    private Theme theme;
    private Dialog dialog;
    /**
     * Starts as func.getDate() and is replaced by updateRealDate.
     */
    private String realDate;

    public CustomDialog(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        func = new Function(context);
        realDate = func.getDate();
    }

    public Dialog buildDialog(int layout) {
        View view = LayoutInflater.from(activity).inflate(layout, null);
        // A new Theme over the new root view; the helpers look views up through it.
        theme = new Theme(context, view);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(theme.getDialogBackgroundDrawable());
        return dialog;
    }

    public Dialog buildPopupDialog(int layout) {
        buildDialog(layout);
        // The same dialog, except that a touch outside closes it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void setPositionChange(Dialog dlg, View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Top gravity with y set to the anchor's screen y places the dialog at the anchor's
        // height, centred horizontally.
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = location[1];
        dlg.getWindow().setAttributes(params);
    }

    public PopupWindow buildPopupWindow(View anchor) {
        // Uses a Theme of its own over the anchor, so the shared theme and dialog fields stay
        // untouched.
        Theme anchorTheme = new Theme(context, anchor);
        PopupWindow popup = new PopupWindow(anchor.getContext());
        popup.setWidth(anchorTheme.getDP(250));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(anchorTheme.getDialogBackgroundDrawable());
        return popup;
    }

    /**
     * These helpers style and return a view of the dialog built last; before any buildDialog,
     * theme is still null.
     */
    public TextView setTextDialog(int id) { return theme.setTextDialog(id); }

    public TextView setTitleDialog(int id) { return theme.setTitleDialog(id); }

    public Button setButtonDialog(int id) { return theme.setButton(id); }

    public ImageButton setImageButtonDialog(int id) { return theme.setImageButton(id); }

    public EditText setEditDialog(int id) { return theme.setEditText(id); }

    public TextView setSpinnerDialog(int id) { return theme.setSpinner(id); }

    public RadioButton setRadioButtonDialog(int id) { return theme.setRadioButtonDialog(id); }

    public CheckBox setCheckBoxDialog(int id) { return theme.setCheckBoxDialog(id); }

    public ListView setListviewDialog(int id, int dividerHeight) { return theme.setListView(id, dividerHeight); }

    public GridView setGridviewDialog(int id) { return theme.setGridView(id); }

    public RecyclerView setRecyclerviewDialog(int id) { return theme.setRecyclerView(id); }

    public TextView setDateTimeDialog(int id) { return theme.setDateTime(id); }

    public ImageView setImageDialog(int id) { return theme.setImageView(id); }

    public TextView setHeaderText(int id) { return theme.setHeaderText(id); }

    public TextView setCellNormal(int id) { return theme.setCellNormal(id); }

    /** Shows dialog_attention or dialog_information: message, then extra (on textLine2 if there is one). */
    public void createDialog(int message, String extra, int layout) {
        final Dialog dlg = buildDialog(layout);
        TextView text1 = setTextDialog(R.id.textLine1);
        text1.setText(message);
        // Checks whether the inflated layout has a second line; extra must not be null, since both
        // branches call isEmpty on it.
        if (dlg.findViewById(R.id.textLine2) != null) {
            TextView text2 = setTextDialog(R.id.textLine2);
            text2.setText(extra);
            // GONE rather than INVISIBLE, so an empty second line takes no space.
            text2.setVisibility(extra.isEmpty() ? View.GONE : View.VISIBLE);
        } else if (!extra.isEmpty()) {
            text1.append("\n" + extra);
        }
        dismissOn(setButtonDialog(R.id.buttonOk), dlg);
        dlg.show();
    }

    public void dialogLicenseRequired() {
        final Dialog dlg = buildDialog(R.layout.dialog_license);
        setTitleDialog(R.id.titleDialog).setText(R.string.title_activity_about_pro);
        setTextDialog(R.id.textMessage);
        setButtonDialog(R.id.buttonAboutPRO).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ActivityAboutPRO.class));
                dlg.dismiss();
            }
        });
        Button buttonClose = setButtonDialog(R.id.buttonClose);
        buttonClose.setText(R.string.button_close);
        dismissOn(buttonClose, dlg);
        dlg.show();
    }

    public void dialogAbout() {
        final Dialog dlg = buildDialog(R.layout.dialog_about);
        setTitleDialog(R.id.titleDialog).setText(R.string.dialog_about);
        setTextDialog(R.id.textVersion).setText(func.getAppNameAndVersion());
        setTextDialog(R.id.textMessage);
        dismissOn(setButtonDialog(R.id.buttonOk), dlg);
        dlg.show();
    }

    public void dialogDeveloping() {
        final Dialog dlg = buildDialog(R.layout.dialog_developing);
        setTextDialog(R.id.textMessage);
        dismissOn(setButtonDialog(R.id.buttonOk), dlg);
        dlg.show();
    }

    public void dialogCreateCategories(final String account) {
        final Dialog dlg = buildDialog(R.layout.dialog_create_categories);
        // The account name is formatted into the message resource.
        setTextDialog(R.id.textMessage).setText(context.getString(R.string.dialogs_create_categories, account));
        setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Categories are created only on OK; Cancel just closes.
                new Database(context).createCategories(account);
                dlg.dismiss();
            }
        });
        dismissOn(setButtonDialog(R.id.buttonCancel), dlg);
        dlg.show();
    }

    /** The edit (0) and delete (1) popup of func.getListActions over a row; it closes, then hands the choice on. */
    public void dialogActions(View rowView, final AdapterView.OnItemClickListener onChoice) {
        // Nothing is shown once the activity is finishing, since its window can no longer host a
        // dialog.
        if (!activity.isFinishing()) {
            final Dialog dlg = buildPopupDialog(R.layout.dialog_listview);
            ListView listView = setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, func.getListActions(false), true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int option, long id) {
                    // The popup closes before the callback runs, and the callback gets the list
                    // position as option.
                    dlg.dismiss();
                    onChoice.onItemClick(parent, view, option, id);
                }
            });
            // Positioned at the pressed row before it is shown.
            setPositionChange(dlg, rowView);
            dlg.show();
        }
    }

    /** dialog_confirm asking the question with Yes and No; Yes runs onYes, then closes. */
    public void dialogConfirm(String question, final View.OnClickListener onYes) {
        if (!activity.isFinishing()) {
            final Dialog dlg = buildDialog(R.layout.dialog_confirm);
            TextView text = setTextDialog(R.id.textBody);
            Button buttonOk = setButtonDialog(R.id.buttonOk);
            Button buttonCancel = setButtonDialog(R.id.buttonCancel);
            text.setText(question);
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // onYes runs first and the dialog closes after it; No only closes.
                    onYes.onClick(v);
                    dlg.dismiss();
                }
            });
            dismissOn(buttonCancel, dlg);
            dlg.show();
        }
    }

    /** Date (dd/MM/yyyy) the calendar opens on; it is also the stored "real_date" until one is chosen. */
    public void updateRealDate(String date) {
        realDate = date;
        // Saved with apply, which writes the preference asynchronously.
        func.getSharedPreferences().edit().putString("real_date", date).apply();
    }

    public void Calendar(final TextView target) {
        final Dialog dlg = buildDialog(R.layout.dialog_calendar);
        final DatePicker datePicker = theme.setDatePicker(R.id.datePicker);
        String[] parts = realDate.split("/");
        // realDate is dd/MM/yyyy: parts[2] is the year, parts[1] the month made zero-based for
        // DatePicker, and parts[0] the day.
        datePicker.updateDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
        setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker's zero-based month is turned back to 1-based and the text is built as
                // day/month/year, the form that the parse above expects.
                String date = func.doubleDigit(datePicker.getDayOfMonth()) + "/" + func.doubleDigit(datePicker.getMonth() + 1)
                        + "/" + datePicker.getYear();
                // Storing the choice makes the next Calendar call open on it.
                updateRealDate(date);
                // The field shows func.getDateToDisplay's form of the date, not the stored text.
                target.setText(func.getDateToDisplay(date));
                dlg.dismiss();
            }
        });
        dismissOn(setButtonDialog(R.id.buttonCancel), dlg);
        dlg.show();
    }

    public void dialogTime(final TextView target) {
        final Dialog dlg = buildDialog(R.layout.dialog_time);
        final TimePicker timePicker = theme.setTimePicker(R.id.timePicker);
        Calendar now = Calendar.getInstance();
        // Starts at the current hour and minute, in 24-hour view when func.is24HoursMode() says
        // so.
        timePicker.setIs24HourView(func.is24HoursMode());
        timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
        setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                target.setText(func.getTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                dlg.dismiss();
            }
        });
        dismissOn(setButtonDialog(R.id.buttonCancel), dlg);
        dlg.show();
    }

    /**
     * Close-only listener shared by OK, Cancel and Close buttons that do nothing else.
     */
    private void dismissOn(Button button, final Dialog dlg) {
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }
}
