/*
 * Looks up the card's header, list and empty-state views, then ten record rows made of a layout,
 * an icon and three texts. addViews appends one row's five views to the five lists, so index k of
 * every list belongs to the same row, and each list holds ten entries once the constructor
 * returns. The three texts are emptied as they are found, so a row shows nothing until it is
 * bound.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;

/**
 * Holder for the last-ten-records card. It keeps ten record rows as five parallel lists, plus the
 * card's header, list and empty-state views.
 */
public class HolderLastTenRecords extends HolderManager {
    public ArrayList<RelativeLayout> listLayouts = new ArrayList<>();
    public ArrayList<ImageView> listIcons = new ArrayList<>();
    public ArrayList<TextView> listCategories = new ArrayList<>();
    public ArrayList<TextView> listAmounts = new ArrayList<>();
    public ArrayList<TextView> listDetails = new ArrayList<>();

    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textMessage;
    public LinearLayout layoutList;
    public RelativeLayout layoutEmpty;

    public HolderLastTenRecords(View view) {
        super(view);

        // ADD VIEWS
        cardView = (CardView) view.findViewById(R.id.cardView);
        switchTitle = (Switch) view.findViewById(R.id.switchTitle);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        textMessage = (TextView) view.findViewById(R.id.textMessage);
        layoutList = (LinearLayout) view.findViewById(R.id.layoutList);
        layoutEmpty = (RelativeLayout) view.findViewById(R.id.layoutEmpty);

        // ADD CHILD VIEWS
        addViews(view, R.id.layoutItem1, R.id.imageIcon1, R.id.textCategory1, R.id.textAmount1, R.id.textDetail1);
        addViews(view, R.id.layoutItem2, R.id.imageIcon2, R.id.textCategory2, R.id.textAmount2, R.id.textDetail2);
        addViews(view, R.id.layoutItem3, R.id.imageIcon3, R.id.textCategory3, R.id.textAmount3, R.id.textDetail3);
        addViews(view, R.id.layoutItem4, R.id.imageIcon4, R.id.textCategory4, R.id.textAmount4, R.id.textDetail4);
        addViews(view, R.id.layoutItem5, R.id.imageIcon5, R.id.textCategory5, R.id.textAmount5, R.id.textDetail5);
        addViews(view, R.id.layoutItem6, R.id.imageIcon6, R.id.textCategory6, R.id.textAmount6, R.id.textDetail6);
        addViews(view, R.id.layoutItem7, R.id.imageIcon7, R.id.textCategory7, R.id.textAmount7, R.id.textDetail7);
        addViews(view, R.id.layoutItem8, R.id.imageIcon8, R.id.textCategory8, R.id.textAmount8, R.id.textDetail8);
        addViews(view, R.id.layoutItem9, R.id.imageIcon9, R.id.textCategory9, R.id.textAmount9, R.id.textDetail9);
        addViews(view, R.id.layoutItem10, R.id.imageIcon10, R.id.textCategory10, R.id.textAmount10, R.id.textDetail10);
    }

    /**
     * The call order in the constructor fixes the indexes: layoutItem1 ends up at index 0.
     */
    private void addViews(View view, int layout, int icon, int textCategory, int textAmount, int textDetail) {
        // Each call adds exactly one view to each list, which keeps the five lists the same
        // length.
        listLayouts.add((RelativeLayout) view.findViewById(layout));
        listIcons.add((ImageView) view.findViewById(icon));
        listCategories.add(addTextView(view, textCategory));
        listAmounts.add(addTextView(view, textAmount));
        listDetails.add(addTextView(view, textDetail));
    }

    /**
     * Finds the TextView under resource and sets its text to "" before returning it, so any text
     * the layout gives these rows is wiped. The id has to resolve to a TextView within view, or
     * the setText call has no view to work on.
     */
    private TextView addTextView(View view, int resource) {
        TextView textView = (TextView) view.findViewById(resource);
        textView.setText("");
        return textView;
    }
}
