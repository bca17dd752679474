/*
 * Displays a list of drawable resource ids, one image per row, each inside a row layout styled by
 * the current theme.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterImages extends ArrayAdapter<Integer> {
    private Context context;

    public AdapterImages(Context context, List<Integer> objects) {
        super(context, R.layout.row_image, objects);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_image, null);
        }

        Theme appTheme = new Theme(context, convertView);
        appTheme.setRowLayout(R.id.layoutRow);
        ImageView imageView = convertView.findViewById(R.id.imageView);
        // Each list element is itself the drawable resource id to show.
        imageView.setImageResource(getItem(position));

        return convertView;
    }
}
