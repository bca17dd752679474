/*
 * Keeps a start time and a listener from newInstance, builds an AlertDialog around a
 * RadialPickerLayout each time the dialog is created, and on OK passes the picker's hour and
 * minute to the listener; Cancel closes it with no call.
 */
package mic.app.gastosdiarios.datetime.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Time picker dialog fragment; OK gives the listener the chosen time with a 24 h hour.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener listener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;

    /** hour may be 0-23 or, with amPm = Calendar.PM, 0-11. */
    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hour, int minute, boolean is24HourMode, int amPm) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        // A 12 h hour below 12 with PM is moved to the afternoon: 3 with Calendar.PM gives 15,
        // while 3 with AM stays 3 and 12 with PM stays 12.
        dialog.hourOfDay = hour < 12 && amPm == Calendar.PM ? hour + 12 : hour;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is final so the OK handler reads the same picker the dialog shows.
        final RadialPickerLayout layout = new RadialPickerLayout(getActivity(), hourOfDay, minute, is24HourMode);
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Seconds are always 0.
                        listener.onTimeSet(layout, layout.getHours(), layout.getMinutes(), 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
