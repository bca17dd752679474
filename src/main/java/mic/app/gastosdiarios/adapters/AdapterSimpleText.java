/*
 * Builds choice rows from RowSimpleText items using the row_choice layout. Each row shows its text
 * styled through Theme, and a checked row also shows the small_ok mark at the right of the text.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowSimpleText;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterSimpleText extends ArrayAdapter<RowSimpleText>{
	
	private Context context;
	
	public AdapterSimpleText(Context context, List<RowSimpleText> objects) {
		
		super(context, R.layout.row_choice, objects);
		this.context = context;
	}

	@NonNull
    @Override
	public View getView(int position, View view, @NonNull ViewGroup parent) {
		
		if (view == null) {
			
			LayoutInflater inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_choice, null);
		}
		
    	Theme appTheme = new Theme(context, view);
    	appTheme.setRowLayout(R.id.layoutRow);

    	// The view id is textSimple even though it is stored in textChoice.
    	TextView textChoice = appTheme.setRowText(R.id.textSimple);    			

    	RowSimpleText row = getItem(position);    	    	

    	textChoice.setText(row.getText());
    	
    	// Both cases set the drawable, so a reused view that showed the mark for a checked row is
    	// cleared when it shows an unchecked row.
    	if (row.isChecked())
    		textChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_ok, 0);

    	else textChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
		return view;
	}

}
