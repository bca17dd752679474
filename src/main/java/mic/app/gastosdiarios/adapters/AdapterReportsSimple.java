/*
 * Builds the rows of a simple report from RowReportSimple items, each with a concept, an amount
 * marked as income or expense, and an optional detail line. The concept's horizontal gravity is
 * given once to the constructor and applied to every row.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowReportSimple;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterReportsSimple extends ArrayAdapter<RowReportSimple>{
	
	private Context context;
	private Function func;
	/**
	 * Combined with Gravity.BOTTOM on each bind, so only the horizontal part needs to be passed
	 * in.
	 */
	private int gravity;
	
	public AdapterReportsSimple(Context context, List<RowReportSimple> objects, int gravity) {
		
		super(context, R.layout.row_report_simple, objects);
		this.context = context;
		this.gravity = gravity;
		
		func = new Function(context);
	}

	@NonNull
    @Override
	public View getView(int position, View view, @NonNull ViewGroup parent) {
		
		if (view == null) {
			
			LayoutInflater inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			view = inflater.inflate(R.layout.row_report_simple, null);
		}
		
    	Theme appTheme = new Theme(context, view);
    	appTheme.setRowLayout(R.id.layoutRow);

    	TextView textConcept = appTheme.setRowText(R.id.textConcept);    			
    	TextView textAmount = appTheme.setRowText(R.id.textAmount);
    	TextView textDetail = appTheme.setRowText(R.id.textDetail);      	    	    	

    	RowReportSimple row = getItem(position);
    	
    	// Only the sign "+" gets the income marker; any other sign gets the expense marker.
    	if (row.getSign().equals("+"))
    		updateDrawable(textAmount, R.drawable.small_income);
    	
    	else updateDrawable(textAmount, R.drawable.small_expense);
    	
    	// For example, passing Gravity.END gives END | BOTTOM, which places the concept at the
    	// bottom right of its view.
    	textConcept.setGravity(gravity | Gravity.BOTTOM);
    	    	    	
    	textConcept.setText(row.getConcept());
    	textAmount.setText(func.formatDouble(row.getAmount()));
    	
    	// An empty detail hides the line with GONE so it takes no space; the row's detail must not
    	// be null, or isEmpty throws.
    	if (!row.getDetail().isEmpty()) {
    		
    		textDetail.setVisibility(View.VISIBLE);
    		textDetail.setText(row.getDetail());
    	} else textDetail.setVisibility(View.GONE);
		
		return view;
	}
	
	/**
	 * Places the drawable at the right of the text and clears the other three sides.
	 */
	private void updateDrawable(TextView textView, int resource) {
		
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);					
	}

}
