/*
 * Shows rows of an icon plus text, with an optional check mark. The text comes from the row itself
 * or, when that is null, from a string resource id the row holds. The constructor fixes whether
 * icons are tinted with the theme's row text color, and whether the larger tablet check mark is
 * used.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterImageText extends ArrayAdapter<RowImageText> {
    private Context context;
    /**
     * changeDrawableColor tints every icon; isTablet is read once from Function.
     */
    private boolean changeDrawableColor = false, isTablet = false;

    public AdapterImageText(Context context, List<RowImageText> objects,
                            boolean changeDrawableColor) {
        super(context, R.layout.row_image_text, objects);
        this.context = context;
        this.changeDrawableColor = changeDrawableColor;
        Function func = new Function(context);
        isTablet = func.isTablet();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_image_text, null);
        }

        Theme appTheme = new Theme(context, convertView);
        appTheme.setRowRelativeLayout(R.id.relativeLayout);
        ImageView imageView = convertView.findViewById(R.id.imageSimple);
        TextView textView = appTheme.setRowText(R.id.textSimple);
        RowImageText row = getItem(position);
        String text = row.getText();

        // Only null falls back to the string resource; an empty string is shown as it is.
        if (text == null)
            text = context.getResources().getString(row.getString());

        textView.setText(text);
        imageView.setImageResource(row.getResource());

        if (changeDrawableColor)
            appTheme.changeDrawableColor(imageView, appTheme.getRowTextColor());

        if (row.isChecked()) {
            int imageResource = R.drawable.small_ok;

            // Tablets use a medium check mark instead of the small one.
            if (isTablet)
                imageResource = R.drawable.simple_ok_medium;

            // The mark is drawn at the right end; unchecked rows clear it, so reused views drop an
            // old mark.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageResource, 0);
        } else
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        return convertView;
    }
}
