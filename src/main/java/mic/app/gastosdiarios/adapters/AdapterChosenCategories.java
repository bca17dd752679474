/*
 * Shows a list of categories, each with its icon and a check mark at the right end of the text
 * when the row is marked as chosen. Rows are inflated from row_checked_categories, not from the
 * layout id passed to the ArrayAdapter constructor.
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
import mic.app.gastosdiarios.rows.RowCategoryIcon;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterChosenCategories extends ArrayAdapter<RowCategoryIcon> {
    private Context context;

    public AdapterChosenCategories(Context context, List<RowCategoryIcon> objects) {
        super(context, R.layout.row_choice, objects);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_checked_categories, null);
        }

        Theme appTheme = new Theme(context, convertView);
        appTheme.setRowLayout(R.id.layoutRow);
        ImageView imageCategory = convertView.findViewById(R.id.imageCategory);
        TextView textCategory = appTheme.setRowText(R.id.textCategory);
        RowCategoryIcon row = getItem(position);

        textCategory.setText(row.getCategory());

        // Both branches set the right-side drawable, so a reused view never keeps a check mark
        // left over from another row.
        if (row.isChecked())
            textCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_ok, 0);
        else
            textCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // The icon is the drawable resource id stored in the row.
        imageCategory.setImageResource(row.getImageResource());

        return convertView;
    }
}
