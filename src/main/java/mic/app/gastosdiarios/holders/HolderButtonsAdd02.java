/*
 * Looks up, once in its constructor, the card, its title switch and the three TextViews used as
 * income, expense and transfer buttons, and keeps them in public fields for the code that binds
 * this card; the view under each id must match its cast.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

/**
 * Holder for the card with three text buttons: income, expense and transfer.
 */
public class HolderButtonsAdd02 extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public TextView textAddIncome;
    public TextView textAddExpense;
    public TextView textTransfer;

    public HolderButtonsAdd02(View view) {
        super(view);

        // ADD VIEWS
        cardView = (CardView) view.findViewById(R.id.cardView);
        switchTitle = (Switch) view.findViewById(R.id.switchTitle);
        textAddIncome = (TextView) view.findViewById(R.id.textAddIncome);
        textAddExpense = (TextView) view.findViewById(R.id.textAddExpense);
        textTransfer = (TextView) view.findViewById(R.id.textTransfer);
    }
}
