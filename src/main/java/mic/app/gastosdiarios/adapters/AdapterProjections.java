/*
 * Builds the rows of a projection list from RowProjections items. getView reuses the recycled row
 * when there is one, otherwise inflates row_projections, styles it through Theme and fills in the
 * count, the full date, the amount and the running subtotal.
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
import mic.app.gastosdiarios.rows.RowProjections;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterProjections extends ArrayAdapter<RowProjections>{
	
	private final Context context;

	public AdapterProjections(Context context, List<RowProjections> objects) {
		
		super(context, R.layout.row_projections, objects);
		this.context = context;		
	}

	@NonNull
    @Override
	public View getView(int position, View view, @NonNull ViewGroup parent) {
		
		// A new row layout is inflated only when the list has no recycled view to pass in.
		if (view == null) {
			
			LayoutInflater inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_projections, null);
		}
		
    	Theme appTheme = new Theme(context, view);
    	appTheme.setRowLayout(R.id.layoutRow);

    	TextView textCount = appTheme.setRowText(R.id.textCount);
    	TextView textDate = appTheme.setRowText(R.id.textDate);
    	TextView textAmount = appTheme.setRowText(R.id.textAmount);
    	TextView textSubtotal = appTheme.setRowText(R.id.textSubtotal);
    				
    	RowProjections row = getItem(position);
    	
    	Function func = new Function(context);
    	
    	// Amount and subtotal come from the row as text and are parsed here, so "12.5" becomes
    	// 12.5 before formatting; a non-numeric text would throw NumberFormatException.
    	double amount = Double.valueOf(row.getAmount());
    	double subtotal = Double.valueOf(row.getSubtotal());
    	    	    	
    	textCount.setText(row.getCount());
    	// The row's date goes through Function before display instead of being shown as stored.
    	textDate.setText(func.getCompleteDate(row.getDate()));
    	textAmount.setText(func.formatDouble(amount));
    	textSubtotal.setText(func.formatDouble(subtotal));
		
		return view;
	}

}
