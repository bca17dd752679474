/*
 * Holds the views of a summary card: a header with a switch, title and subtitle, a list area, an
 * empty-state area with an image and a message, and ten fixed item rows. The constructor finds
 * each header view first. It then calls addViews once per row, in order from row 1 to row 10. As a
 * result, index i in the four parallel lists refers to the layout, color, description and amount
 * views of row i+1. Each row text view is cleared to an empty string as it is collected, so rows
 * show nothing until a caller fills them.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;

public class HolderSummaryByCategory extends HolderManager {
    /**
     * The four lists are parallel and each holds ten entries after construction, so one index
     * selects the same row across all of them.
     */
    public ArrayList<RelativeLayout> listLayouts = new ArrayList<>();
    public ArrayList<TextView> listColors = new ArrayList<>();
    public ArrayList<TextView> listDescriptions = new ArrayList<>();
    public ArrayList<TextView> listAmounts = new ArrayList<>();

    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textSubTitle;
    public LinearLayout layoutList;
    public FrameLayout frameLayout;
    public RelativeLayout layoutEmpty;
    public ImageView imageView;
    public TextView textMessage;

    public HolderSummaryByCategory(View view) {
        super(view);

        // ADD VIEWS
        cardView = (CardView) view.findViewById(R.id.cardView);
        switchTitle = (Switch) view.findViewById(R.id.switchTitle);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        textSubTitle = (TextView) view.findViewById(R.id.textSubTitle);
        layoutList = (LinearLayout) view.findViewById(R.id.layoutList);
        frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
        layoutEmpty = (RelativeLayout) view.findViewById(R.id.layoutEmpty);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        textMessage = (TextView) view.findViewById(R.id.textMessage);

        // ADD CHILD VIEWS
        addViews(view, R.id.layoutItem1, R.id.textColor1, R.id.textDescription1, R.id.textAmount1);
        addViews(view, R.id.layoutItem2, R.id.textColor2, R.id.textDescription2, R.id.textAmount2);
        addViews(view, R.id.layoutItem3, R.id.textColor3, R.id.textDescription3, R.id.textAmount3);
        addViews(view, R.id.layoutItem4, R.id.textColor4, R.id.textDescription4, R.id.textAmount4);
        addViews(view, R.id.layoutItem5, R.id.textColor5, R.id.textDescription5, R.id.textAmount5);
        addViews(view, R.id.layoutItem6, R.id.textColor6, R.id.textDescription6, R.id.textAmount6);
        addViews(view, R.id.layoutItem7, R.id.textColor7, R.id.textDescription7, R.id.textAmount7);
        addViews(view, R.id.layoutItem8, R.id.textColor8, R.id.textDescription8, R.id.textAmount8);
        addViews(view, R.id.layoutItem9, R.id.textColor9, R.id.textDescription9, R.id.textAmount9);
        addViews(view, R.id.layoutItem10, R.id.textColor10, R.id.textDescription10, R.id.textAmount10);
    }

    /**
     * Appends exactly one entry to each of the four lists, which keeps them the same length.
     */
    private void addViews(View view, int layout, int textColor, int textDescription, int textAmount) {
        listLayouts.add(addRelativeLayout(view, layout));
        listColors.add(addTextView(view, textColor));
        listDescriptions.add(addTextView(view, textDescription));
        listAmounts.add(addTextView(view, textAmount));
    }

    /**
     * Clearing the text here hides any placeholder text from the layout; if the id is absent from
     * the view, findViewById returns null and setText throws NullPointerException.
     */
    private TextView addTextView(View view, int resource) {
        TextView textView = (TextView) view.findViewById(resource);
        textView.setText("");
        return textView;
    }

    /**
     * Unlike addTextView, this does not reset anything on the layout it finds.
     */
    private RelativeLayout addRelativeLayout(View view, int resource) {
        return (RelativeLayout) view.findViewById(resource);
    }
}
