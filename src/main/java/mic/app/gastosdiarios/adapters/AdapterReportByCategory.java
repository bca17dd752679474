/*
 * Builds the rows of a report grouped by category from RowCategory items. Each row shows a
 * category icon, the concept text, the amount with an income or expense marker, and a ViewMesurer
 * that gets the amount together with the report total. Function, the icon list and the tablet
 * check are set up once in the constructor and reused for every row.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.graphics.ViewMesurer;
import mic.app.gastosdiarios.rows.RowCategory;
import mic.app.gastosdiarios.utils.CategoryDrawableList;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterReportByCategory extends ArrayAdapter<RowCategory>{
	
	private Context context;
	private Function func;
	private CategoryDrawableList listDrawables;
	/**
	 * Set once in the constructor, so every row uses the same marker size for the life of the
	 * adapter.
	 */
	private boolean isTablet = false;
	
	public AdapterReportByCategory(Context context, List<RowCategory> objects) {
		
		super(context, R.layout.row_report_category, objects);
		this.context = context;
		
		func = new Function(context);
		listDrawables = new CategoryDrawableList(context);
		isTablet = func.isTablet();
	}

	@NonNull
    @Override
	public View getView(int position, View view, @NonNull ViewGroup parent) {
		
		if (view == null) {
			
			LayoutInflater inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_report_category, null);
		}
		
    	Theme appTheme = new Theme(context, view);
    	appTheme.setRowLayout(R.id.layoutRow);

    	ImageView imageCategory = view.findViewById(R.id.imageCategory);    			
    	TextView textCategory = appTheme.setRowText(R.id.textCategory);    	
    	TextView textAmount = appTheme.setRowText(R.id.textAmount);
    	FrameLayout frameLayout = appTheme.setRowFrameLayout(R.id.frameLayout);    	    	    	
    	// A new ViewMesurer is made on every bind and replaces the one the recycled row held.
    	ViewMesurer viewMesurer = new ViewMesurer(context, null);
    	
    	int resource;
    	
    	RowCategory row = getItem(position);
    	
    	String category = row.getLabel();
    	String sign = row.getSign();
    	double amount = row.getAmount();
		double total = row.getTotal();
    	
    	// The sign picks income or expense and the device picks the size: only "+" counts as
    	// income, so any other sign gets the expense marker, and tablets get the small drawables
    	// while other devices get the xsmall ones.
    	if (isTablet)    	
    		resource = sign.equals("+") ? R.drawable.small_income : R.drawable.small_expense;
    	
    	else {
    		
    		resource = sign.equals("+") ? R.drawable.xsmall_income : R.drawable.xsmall_expense;
    	}  	    	
    	
    	// The icon is looked up by the row's label and sign, while the text below shows its
    	// concept.
    	imageCategory.setImageResource(listDrawables.getIcon(category, sign));
    	textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
    	
    	textCategory.setText(row.getConcept());
    	textAmount.setText(func.formatDouble(amount));
    	    	
    	// Gets both the row's amount and the total of the report, for example 250 out of a total
    	// of 1000.
    	viewMesurer.setMesurer(amount, total);
    	// A recycled row still holds the ViewMesurer it showed before, so it is removed first to
    	// keep exactly one in the frame.
    	frameLayout.removeAllViews();
    	frameLayout.addView(viewMesurer);
		
		return view;
	}

}
