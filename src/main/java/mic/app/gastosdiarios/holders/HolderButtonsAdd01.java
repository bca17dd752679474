/*
 * Looks up, once in its constructor, the card, its title switch and the two add buttons, and keeps
 * them in public fields for the code that binds this RecyclerView card; the view under each id
 * must match the field's cast type.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import mic.app.gastosdiarios.R;

/**
 * Holder for the card with two buttons: add income and add expense.
 */
public class HolderButtonsAdd01 extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public Button buttonAddIncome;
    public Button buttonAddExpense;

    public HolderButtonsAdd01(View view) {
        super(view);

        // ADD VIEWS
        cardView = (CardView) view.findViewById(R.id.cardView);
        switchTitle = (Switch) view.findViewById(R.id.switchTitle);
        buttonAddIncome = (Button) view.findViewById(R.id.buttonAddIncome);
        buttonAddExpense = (Button) view.findViewById(R.id.buttonAddExpense);
    }
}
