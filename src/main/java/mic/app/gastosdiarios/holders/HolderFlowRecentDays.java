/*
 * Looks up, once in its constructor, the views of the recent-days card and keeps them in public
 * fields. No chart is found by id; the binding code is left to add a drawing view, such as
 * FlowView, into frameLayout.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

/**
 * Holder for the recent-days flow card; the FlowView goes into frameLayout.
 */
public class HolderFlowRecentDays extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textMessage;
    public FrameLayout frameLayout;

    public HolderFlowRecentDays(View view) {
        super(view);

        // ADD VIEWS
        cardView = (CardView) view.findViewById(R.id.cardView);
        switchTitle = (Switch) view.findViewById(R.id.switchTitle);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        textMessage = (TextView) view.findViewById(R.id.textMessage);
        frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
    }
}
