/*
 * Wraps a TimePicker preset to a given time and display mode, and reads its current hour and
 * minute back.
 */
package mic.app.gastosdiarios.datetime.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * Frame holding Android's TimePicker, the view the time picker dialog shows.
 */
public class RadialPickerLayout extends FrameLayout {

    private TimePicker timePicker;

    public RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourMode);
        // setCurrentHour takes 0-23 in both display modes, so hourOfDay is given in 24 h form;
        // getHours returns the same range.
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        addView(timePicker);
    }

    public int getHours() {
        return timePicker.getCurrentHour();
    }

    public int getMinutes() {
        return timePicker.getCurrentMinute();
    }
}
