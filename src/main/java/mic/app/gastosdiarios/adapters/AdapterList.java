/*
 * Binds movement rows from a cursor: account, date, category with its icon, amount with an income
 * or expense marker, and detail. The fontSize given at construction picks the layout in newView
 * and the date format in bindView, so both follow the same setting. Function formats dates, times
 * and amounts, and CategoryDrawableList maps category and sign to an icon.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CategoryDrawableList;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterList extends CursorAdapter {
    private CategoryDrawableList listDrawables;
    private Function func;
    /**
     * Read once; it picks small rather than extra-small income and expense markers.
     */
    private boolean isTablet = false;
    private int sizeText;
    /**
     * Font size codes. SMALL gives the compact layout and a short date. NORMAL gives the full
     * layout with date and time. Any other value gets the full layout and an empty date.
     */
    private static final int SMALL = 0;
    private static final int NORMAL = 1;

    public AdapterList(Context context, Cursor cursor, int fontSize) {
        super(context, cursor);
        listDrawables = new CategoryDrawableList(context);
        func = new Function(context);
        sizeText = fontSize;
        isTablet = func.isTablet();
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int row = R.layout.row_movements;

        if (sizeText == SMALL)
            row = R.layout.row_movements_small;

        return inflater.inflate(row, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Theme appTheme = new Theme(context, view);
        appTheme.setRowLayout(R.id.layoutRow);
        TextView textAccount = appTheme.setRowTextDiscret(R.id.textAccount);
        TextView textDate = appTheme.setRowTextDiscret(R.id.textDate);
        ImageView imageCategory = appTheme.setRowImage(R.id.imageCategory);
        TextView textCategory = appTheme.setRowText(R.id.textCategory);
        TextView textAmount = appTheme.setRowText(R.id.textAmount);
        TextView textDetail = appTheme.setRowTextDiscret(R.id.textDetail);
        String account = cursor.getString(cursor.getColumnIndex("cuenta"));
        String date = cursor.getString(cursor.getColumnIndex("fecha"));
        String category = cursor.getString(cursor.getColumnIndex("categoria"));
        String detail = cursor.getString(cursor.getColumnIndex("detalle"));
        String sign = cursor.getString(cursor.getColumnIndex("signo"));
        double amount = cursor.getDouble(cursor.getColumnIndex("cantidad"));
        String dateToSet = "";

        // The hora column is read only in NORMAL mode.
        if (sizeText == NORMAL) {
            String time = cursor.getString(cursor.getColumnIndex("hora"));
            dateToSet = func.getCompleteDate(date) + ", " + func.getTimeToDisplay(time);
        }

        if (sizeText == SMALL)
            dateToSet = func.getDateToDisplay(date);

        textAccount.setText(account);
        textDate.setText(dateToSet);
        textCategory.setText(category);
        textAmount.setText(func.formatDouble(amount));
        textDetail.setText(detail);
        int drawable;

        // Sign "+" marks income; any other sign, including "-", gets the expense marker.
        if (isTablet) {
            if (sign.equals("+"))
                drawable = R.drawable.small_income;
            else
                drawable = R.drawable.small_expense;
        } else if (sign.equals("+"))
            drawable = R.drawable.xsmall_income;
        else
            drawable = R.drawable.xsmall_expense;

        textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        // The icon lookup uses both the category and the sign.
        int imageResource = listDrawables.getIcon(category, sign);

        // A resource of 0 means no icon. INVISIBLE keeps the image's space so the text columns
        // stay aligned. A reused row is shown again when it has an icon.
        if (imageResource == 0)
            imageCategory.setVisibility(View.INVISIBLE);
        else {
            imageCategory.setVisibility(View.VISIBLE);
            imageCategory.setImageResource(imageResource);
        }
    }
}
