/*
 * Looks up, once in its constructor, the card, its title switch and the three ImageViews used as
 * income, expense and transfer buttons, and keeps them in public fields for the code that binds
 * this card; the view under each id must match its cast.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import mic.app.gastosdiarios.R;

/**
 * Holder for the card with three image buttons: income, expense and transfer.
 */
public class HolderButtonsAdd03 extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public ImageView imageAddIncome;
    public ImageView imageAddExpense;
    public ImageView imageTransfer;

    public HolderButtonsAdd03(View view) {
        super(view);

        // ADD VIEWS
        cardView = (CardView) view.findViewById(R.id.cardView);
        switchTitle = (Switch) view.findViewById(R.id.switchTitle);
        imageAddIncome = (ImageView) view.findViewById(R.id.imageAddIncome);
        imageAddExpense = (ImageView) view.findViewById(R.id.imageAddExpense);
        imageTransfer = (ImageView) view.findViewById(R.id.imageTransfer);
    }
}
