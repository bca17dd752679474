/*
 * Shows the rows of a cursor over the cardviews table as switch rows, each with the card's name, a
 * visibility toggle and a preview image chosen by its id_card value. bindView fills a recycled or
 * new row from the cursor's current position. Turning a switch writes "si" or "no" into the
 * visible column, queries the table again, swaps in the new cursor and then calls update on the
 * AdapterCardviews passed in. The database helper and the cursor field are shared between binding
 * and that update path.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.Switch;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterListCards extends CursorAdapter{	
	
	/**
	 * Told to refresh after each visibility change, so it can redraw the cards that are shown.
	 */
	private AdapterCardviews adapterCardviews;
	private Database database;	
	/**
	 * Holds the cursor the adapter was built with and is then replaced by each fresh query after a
	 * toggle.
	 */
	private Cursor cursor;
	
	/**
	 * Values stored in the id_card column; bindView matches them to the preview drawables.
	 */
	private static final int CARD_FLOW_RECENT_DAYS = 0;
	private static final int CARD_BALANCE = 1;
	private static final int CARD_BALANCE_REMAININGS = 2;
	private static final int CARD_LAST_TEN_RECORDS = 3;
	private static final int CARD_SUMMARY_BY_CATEGORY = 4;
	private static final int CARD_CHART_PIE = 5;
	private static final int CARD_BUTTONS_ADD = 6;
	
	
    public AdapterListCards(Context context, Cursor cursor, AdapterCardviews adapterCardviews) {        
    	
        super(context, cursor);           
        this.adapterCardviews = adapterCardviews;
        this.cursor = cursor;
        database = new Database(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {     
    	
    	Theme appTheme = new Theme(context, view);
    	appTheme.setRowLayout(R.id.layoutRow);

    	Switch switchItem = appTheme.setRowSwitch(R.id.switchItem);    	
    	ImageView imageView = view.findViewById(R.id.imageView);
    	
    	// Kept final so the switch listener created below updates the database row of this
    	// binding, not the row under the cursor when the switch is tapped.
    	final int id = cursor.getInt(cursor.getColumnIndex("_id"));
		int card = cursor.getInt(cursor.getColumnIndex("id_card"));
		// Only the exact text "si" counts as visible, so "no" or any other value leaves the switch
		// off; a null in this column would throw here.
		boolean isVisible = cursor.getString(cursor.getColumnIndex("visible")).equals("si");
		
		switchItem.setText(cursor.getString(cursor.getColumnIndex("nombre")));
		// A reused view still holds the listener of the row it showed before; it must not fire here.
		switchItem.setOnCheckedChangeListener(null);
		switchItem.setChecked(isVisible);

		// An id_card outside 0 to 6 matches no case and sets no image, so the view keeps whatever
		// image it already held.
		switch (card) {
			case CARD_FLOW_RECENT_DAYS: imageView.setImageResource(R.drawable.card_recent_flow);
				break;
			case CARD_BALANCE: imageView.setImageResource(R.drawable.card_balance);
				break;
			case CARD_BALANCE_REMAININGS: imageView.setImageResource(R.drawable.card_balance_remainings);
				break;
			case CARD_LAST_TEN_RECORDS: imageView.setImageResource(R.drawable.card_last_teen_records);
				break;
			case CARD_SUMMARY_BY_CATEGORY: imageView.setImageResource(R.drawable.card_summary_by_category);
				break;
			case CARD_CHART_PIE: imageView.setImageResource(R.drawable.card_chart_pie);
				break;
			case CARD_BUTTONS_ADD: imageView.setImageResource(R.drawable.card_add_buttons);
				break;
		}
        			
		// The listener is added only after setChecked, so setting the stored state never triggers
		// a database write.
		switchItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				updateCarviewVisibility(id, isChecked);				
			}
		});
				
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cardview, null);
    }
    
    /**
     * Turns the switch state into the stored text and saves it; for example, checking the row with
     * _id 3 writes visible = "si" where _id = '3', while unchecking it writes "no".
     */
    private void updateCarviewVisibility(int id, boolean isChecked) {
    	
    	String visible = "no";
        
		if (isChecked)
			visible = "si";		
		
		database.update("cardviews", "visible", visible, "_id = '"+id+"'");			    		
	    // The whole table is read again so the list reflects the new value; changeCursor also
	    // closes the cursor it replaces.
	    cursor = database.getCursor("SELECT * FROM cardviews");		    
	    changeCursor(cursor);
	    notifyDataSetChanged();
	    
	    // Runs last, so the other adapter redraws after the new value has been stored.
	    adapterCardviews.update();
    }
}
