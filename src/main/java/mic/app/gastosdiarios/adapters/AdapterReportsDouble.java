/*
 * Builds report rows that each show income, expense and their difference from RowReportDouble
 * items. getView reuses or inflates row_report_double, styles it through Theme, sets the income
 * and expense markers and writes the title, two concept labels and three formatted amounts.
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
import mic.app.gastosdiarios.rows.RowReportDouble;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterReportsDouble extends ArrayAdapter<RowReportDouble>{
	
	private final Context context;
	/**
	 * Created once in the constructor and shared by every row for formatting amounts.
	 */
	private Function func;

	public AdapterReportsDouble(Context context, List<RowReportDouble> objects) {
		
		super(context, R.layout.row_report_double, objects);
		this.context = context;
		
		func = new Function(context);
	}

	@NonNull
    @Override
	public View getView(int position, View view, @NonNull ViewGroup parent) {
		
		if (view == null) {
			
			LayoutInflater inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_report_double, null);
		}
		
    	Theme appTheme = new Theme(context, view);
    	appTheme.setRowLayout(R.id.layoutRow);

    	TextView textTitle = appTheme.setRowText(R.id.textTitle);    			
    	TextView textConcept1 = appTheme.setRowText(R.id.textConcept1);
    	TextView textConcept2 = appTheme.setRowText(R.id.textConcept2);
    	TextView textConcept3 = appTheme.setRowText(R.id.textConcept3);
    	TextView textAmount1 = appTheme.setRowText(R.id.textAmount1);
    	TextView textAmount2 = appTheme.setRowText(R.id.textAmount2);    	
    	TextView textAmount3 = appTheme.setRowText(R.id.textAmount3);    	    	

    	RowReportDouble row = getItem(position);
    	
    	// Worked out here rather than read from the row; for example, income 500 and expense 320
    	// give a balance of 180, and a larger expense gives a negative value.
    	double balance = row.getIncome() - row.getExpense();
    	
    	// Set on every bind, so the first two amounts carry the income and expense markers no
    	// matter what the recycled view showed; the third amount gets no marker here.
    	updateDrawable(textAmount1, R.drawable.small_income);
    	updateDrawable(textAmount2, R.drawable.small_expense);
    	    	    	
    	textTitle.setText(row.getTitle());    	
    	textConcept1.setText(row.getConcept1());
    	textConcept2.setText(row.getConcept2());
    	// Cleared on every bind, so the third concept of a reused row never shows old text.
    	textConcept3.setText("");
    	textAmount1.setText(func.formatDouble(row.getIncome()));
    	textAmount2.setText(func.formatDouble(row.getExpense()));
    	textAmount3.setText(func.formatDouble(balance));
		
		return view;
	}
	
	/**
	 * Places the drawable at the right of the text and clears the other three sides.
	 */
	private void updateDrawable(TextView textView, int resource) {
		
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);					
	}

}
