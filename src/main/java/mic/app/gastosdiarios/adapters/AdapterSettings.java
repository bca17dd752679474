/*
 * Builds the rows of the settings list from RowSettings items, each with an icon and a label.
 * getView reuses or inflates row_settings, styles it through Theme, tints the icon to the row text
 * color and adds a padlock at the right of the label for rows where isSubtitle is true.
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
import mic.app.gastosdiarios.rows.RowSettings;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterSettings extends ArrayAdapter<RowSettings>{
	
	private Context context;
	
	public AdapterSettings(Context context, List<RowSettings> objects) {
		
		super(context, R.layout.row_settings, objects);
		this.context = context;
	}

	@NonNull
    @Override
	public View getView(int position, View view, @NonNull ViewGroup parent) {
		
		if (view == null) {
			
			LayoutInflater inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_settings, null);
		}
		
    	Theme appTheme = new Theme(context, view);
    	appTheme.setRowLayout(R.id.layoutRow);

    	ImageView imageView = view.findViewById(R.id.imageSetting);
    	TextView textView = appTheme.setRowText(R.id.textSetting);		

    	RowSettings row = getItem(position);

    	imageView.setImageResource(row.getResource());
    	// The icon is tinted to the same color Theme gives the row text, so it matches that color.
    	appTheme.changeDrawableColor(imageView, appTheme.getRowTextColor());

    	textView.setText(row.getString());

    	// Both cases set the drawable, so a reused view that once showed the padlock loses it when
    	// the new row does not need it.
    	if (row.isSubtitle())
    		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawer_padlock, 0);
    	else
    		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		return view;
	}

}
