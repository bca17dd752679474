/*
 * Wraps the views of one calendar day cell together with the date it shows, so a caller can fill
 * the cell through setters instead of handling each view. The constructor stores the views it is
 * given, and the setters write text, colors and backgrounds into them. The income, expense and
 * amount setters blank their text when the value is not above zero, so days with zero or negative
 * values show empty text.
 */
package mic.app.gastosdiarios.rows;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RowViewCalendar {
    private Context context;

    // INFO CELL
    private String date;

    // VIEWS CELL
    private LinearLayout layoutCell;
    /**
     * The setCellVisibility method shows or hides groupView, while layoutCell receives the
     * background, so the two can be different views.
     */
    private ViewGroup groupView;
    private TextView textAlarm;
    private TextView textDay;
    private TextView textIncome;
    private TextView textExpense;
    private TextView textAmount1;
    private TextView textAmount2;
    private TextView textBalance;


    /**
     * The views must already be found in the cell's layout; the date string is stored as given,
     * with no parsing.
     */
    public RowViewCalendar(Context context, String date, TextView textAlarm, TextView textDay, TextView textIncome,
                           TextView textExpense, TextView textAmount1, TextView textAmount2, TextView textBalance,
                           LinearLayout layoutCell, ViewGroup groupView) {
        this.context = context;
        this.date = date;

        this.textAlarm = textAlarm;
        this.textDay = textDay;
        this.textIncome = textIncome;
        this.textExpense = textExpense;
        this.textAmount1 = textAmount1;
        this.textAmount2 = textAmount2;
        this.textBalance = textBalance;

        this.layoutCell = layoutCell;
        this.groupView = groupView;
    }

    public String getDate() {
        return date;
    }

    public TextView getTextIncome() {
        return textIncome;
    }

    public TextView getTextExpense() {
        return textExpense;
    }

    public TextView getTextBalance() {
        return textBalance;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTextAlarm(String alarm) {
        textAlarm.setText(alarm);
    }

    public void setTextDay(String day, int color) {
        textDay.setText(day);
        textDay.setTextColor(color);
    }

    /**
     * Example: a value of 0 clears the text and leaves the previous color, while 12.5 shows the
     * income text in the given color; the color is applied only when text is shown.
     */
    public void setTextIncome(String income, double value, int color) {
        if (value > 0) {
            textIncome.setText(income);
            textIncome.setTextColor(color);
        } else {
            textIncome.setText("");
        }
    }

    public void setTextExpense(String expense, double value, int color) {
        if (value > 0) {
            textExpense.setText(expense);
            textExpense.setTextColor(color);
        } else {
            textExpense.setText("");
        }
    }

    /**
     * Unlike the income and expense setters, this applies the color even when the text is cleared,
     * so the view's color always follows the last call.
     */
    public void setTextAmount1(String amount, double value, int color) {
        if (value > 0) {
            textAmount1.setText(amount);
        } else {
            textAmount1.setText("");
        }
        textAmount1.setTextColor(color);
    }

    public void setTextAmount2(String amount, double value, int color) {
        if (value > 0) {
            textAmount2.setText(amount);
        } else {
            textAmount2.setText("");
        }
        textAmount2.setTextColor(color);
    }

    /**
     * backgroundColor goes to setBackgroundResource, so it must be a resource id, while textColor
     * is a raw color value.
     */
    public void setTextBalance(String balance, int textColor, int backgroundColor) {
        textBalance.setText(balance);
        textBalance.setBackgroundResource(backgroundColor);
        textBalance.setTextColor(textColor);
    }

    public void setLayoutBackground(int drawable) {
        layoutCell.setBackgroundResource(drawable);
    }

    /**
     * Takes View constants such as View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setCellVisibility(int visibility) {
        groupView.setVisibility(visibility);
    }
}
