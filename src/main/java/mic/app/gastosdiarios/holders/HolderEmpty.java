package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;

import mic.app.gastosdiarios.R;

/**
 * Holder for the invisible trailing card that keeps space below the last card.
 */
public class HolderEmpty extends HolderManager {
    public CardView cardView;

    public HolderEmpty(View view) {
        super(view);

        // ADD VIEWS
        cardView = (CardView) view.findViewById(R.id.cardView);
    }
}
