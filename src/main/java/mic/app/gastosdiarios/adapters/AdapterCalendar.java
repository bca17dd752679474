/*
 * Fills a list of calendar rows, one per day, with the day number, income, expense and final
 * balance. The row whose date equals today's date from Function.getDate is highlighted. Every cell
 * goes through setText, which also applies a density-scaled padding computed by getDP.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowCalendar;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterCalendar extends ArrayAdapter<RowCalendar> {
    private Context context;
    private Function func;

    public AdapterCalendar(Context context, List<RowCalendar> objects) {
        // The layout given here only serves the ArrayAdapter parent; getView inflates its rows
        // itself.
        super(context, R.layout.row_balance, objects);
        this.context = context;
        func = new Function(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_balance, null);
        }

        // Today's date is compared as a string with each row's date, so both must use the same
        // format.
        String today = func.getDate();
        RowCalendar row = getItem(position);
        Theme appTheme = new Theme(context, convertView);
        LinearLayout layoutRow = appTheme.setRowLayout(R.id.layoutRow);
        TextView textDay = appTheme.setRowText(R.id.textDay);
        TextView textIncome = appTheme.setRowText(R.id.textIncome);
        TextView textExpense = appTheme.setRowText(R.id.textExpense);
        TextView textBalance = appTheme.setRowText(R.id.textBalance);

        // The current day borrows the theme's Sunday cell colors and background so that it stands
        // out.
        if (today.equals(row.getDate())) {
            textDay.setTextColor(appTheme.getCellSundayTextColor());
            textIncome.setTextColor(appTheme.getCellSundayTextColor());
            textExpense.setTextColor(appTheme.getCellSundayTextColor());
            textBalance.setTextColor(appTheme.getCellSundayTextColor());
            layoutRow.setBackgroundResource(appTheme.getCellSundayResource());
        }

        setText(textDay, String.valueOf(row.getDay()));
        // Income and expense go through format, which leaves zero or negative values blank. The
        // balance is always formatted, so a zero balance still shows.
        setText(textIncome, format(row.getIncome()));
        setText(textExpense, format(row.getExpense()));
        setText(textBalance, func.formatDouble(row.getFinalBalance()));

        return convertView;
    }

    /**
     * Returns an empty string for zero or negative values and the formatted number otherwise; 0
     * gives "" and 12.5 gives Function's formatting of 12.5.
     */
    private String format(double value) {
        String string = "";

        if (value > 0)
            string = func.formatDouble(value);

        return string;
    }

    private void setText(TextView textView, String text) {
        textView.setText(text);
        // Padding is 2dp left and right and 5dp top and bottom, converted to pixels.
        textView.setPadding(getDP(2), getDP(5), getDP(2), getDP(5));
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncation. At density 1.5, 5dp gives
     * 7.5 + 0.5 = 8 pixels; at density 2, 5dp gives 10.5, which truncates to 10.
     */
    private int getDP(int sizeInDp) {
        float scale = context.getResources().getDisplayMetrics().density;

        return (int) (sizeInDp * scale + 0.5f);
    }
}
