/*
 * Looks up, once in its constructor, the views of the balance card that also shows a carried-over
 * amount, and keeps them in public fields for the code that binds the card. It is a
 * RecyclerView.ViewHolder through HolderManager. Each lookup casts to the field's type, so the
 * view under each id must match it.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

/**
 * Holder for the balance card with the amount carried over (text4 labels textRemaining).
 */
public class HolderBalanceRemainings extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textSubTitle;
    public TextView text1;
    public TextView text2;
    public TextView text3;
    /**
     * text4 is the extra label this card has beyond HolderBalance; textRemaining next to it holds
     * the amount.
     */
    public TextView text4;
    public TextView textIncome;
    public TextView textExpense;
    public TextView textBalance;
    public TextView textRemaining;

    public HolderBalanceRemainings(View view) {
        super(view);

        // ADD VIEWS
        cardView = (CardView) view.findViewById(R.id.cardView);
        switchTitle = (Switch) view.findViewById(R.id.switchTitle);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        textSubTitle = (TextView) view.findViewById(R.id.textSubTitle);
        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);
        text3 = (TextView) view.findViewById(R.id.text3);
        text4 = (TextView) view.findViewById(R.id.text4);
        textIncome = (TextView) view.findViewById(R.id.textIncome);
        textExpense = (TextView) view.findViewById(R.id.textExpense);
        textBalance = (TextView) view.findViewById(R.id.textBalance);
        textRemaining = (TextView) view.findViewById(R.id.textRemaining);
    }
}
