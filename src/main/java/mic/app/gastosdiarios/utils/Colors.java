package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;

/**
 * Chart colour palettes as resolved ARGB values.
 */
public class Colors {
    private static final int[] LEGEND = {R.color.blue_500, R.color.red_500, R.color.green_500, R.color.yellow_700,
            R.color.purple_500, R.color.orange_500, R.color.pink_500, R.color.light_blue_300, R.color.blue_grey_500};
    private Context context;

    public Colors(Context context) {
        this.context = context;
    }

    /** Palette 4: the nine colours of circle_shape_01..09; palette 1: the same plus grey for the rest. */
    public ArrayList<Integer> getListColors(int palette) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int color : LEGEND) {
            list.add(ContextCompat.getColor(context, color));
        }
        if (palette != 4) list.add(ContextCompat.getColor(context, R.color.grey_500));
        return list;
    }
}
