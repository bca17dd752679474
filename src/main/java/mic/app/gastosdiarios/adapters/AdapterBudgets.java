/*
 * Binds each budget row from a cursor to a row view, showing the account, the spent amount, the
 * category with the percent used, the budget with its period name, a category icon and a progress
 * bar. bindView reads the cursor columns and computes the spent share of the budget. From that
 * share it picks both the amount's text color and a progress drawable. getProgressBarResource then
 * chooses the dark or light variant of that drawable from the theme's color name, and lowercase
 * adjusts the period label.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CategoryDrawableList;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterBudgets extends CursorAdapter {
    /**
     * Maps a category name and a sign to the icon resource shown in the row image.
     */
    private CategoryDrawableList listDrawables;
    private Function func;

    public AdapterBudgets(Context context, Cursor cursor) {
        super(context, cursor);
        func = new Function(context);
        listDrawables = new CategoryDrawableList(context);
    }

    /**
     * Inflates a fresh row_budget view with no parent; CursorAdapter then calls bindView on it to
     * fill it.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return inflater.inflate(R.layout.row_budget, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A new Theme is built on every bind, so a reused view gets the current theme styling
        // applied again.
        Theme appTheme = new Theme(context, view);
        appTheme.setRowLayout(R.id.layoutRow);
        TextView textAccount = appTheme.setRowText(R.id.textAccount);
        TextView textAmount = appTheme.setRowText(R.id.textAmount);
        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        TextView textCategory = appTheme.setRowText(R.id.textCategory);
        TextView textBudget = appTheme.setRowText(R.id.textBudget);
        TextView textPeriod = appTheme.setRowText(R.id.textPeriod);
        ProgressBar progressBudget = view.findViewById(R.id.progressBudget);
        String account = cursor.getString(cursor.getColumnIndex("cuenta"));
        String category = cursor.getString(cursor.getColumnIndex("categoria"));
        int period = cursor.getInt(cursor.getColumnIndex("periodo"));
        double budget = cursor.getDouble(cursor.getColumnIndex("presupuesto"));
        double amount = cursor.getDouble(cursor.getColumnIndex("cantidad"));
        double percent;
        String theme = appTheme.color;
        // Progress and max are truncated to int, so the bar moves in whole units: amount 150.75
        // against budget 200.4 gives progress 150 of max 200. The bar starts as green and changes
        // below only when a threshold is crossed.
        int color, progress = (int) amount, max = (int) budget, barResource = getProgressBarResource("green", theme);
        // Spent share in percent; for example, 150 spent of 200 gives 75.
        percent = (amount / budget) * 100;

        // Green below 70 %, yellow from 70 %, orange from 90 %, red once the budget is reached
        if (amount < budget) {
            color = R.color.green_700;
            // With a budget of 200, amount 150 is 75 percent and turns yellow, 190 is 95 percent
            // and turns orange, and 100 is 50 percent and stays green. Exactly 90 percent matches
            // this first branch, so it is yellow.
            if (percent >= 70 && percent <= 90) {
                color = R.color.yellow_700;
                barResource = getProgressBarResource("yellow", theme);
            } else if (percent >= 90 && percent <= 100) {
                color = R.color.orange_700;
                barResource = getProgressBarResource("orange", theme);
            }
        } else {
            // Any amount equal to or above the budget lands here, so 200 of 200 is red even though
            // the percent is exactly 100.
            color = R.color.red_700;
            barResource = getProgressBarResource("red", theme);
        }
        // Period labels from an array resource. The cursor's periodo value is used as a zero-based
        // index into this list, so it must lie within the list's size.
        ArrayList<String> periods = func.getListFromResource(R.array.reports_03);
        Drawable newBackground = context.getResources().getDrawable(barResource);
        // The old drawable's bounds are saved and copied onto the new one, so the replacement
        // takes the size and position the bar already laid out.
        Rect bounds = progressBudget.getProgressDrawable().getBounds();
        progressBudget.setProgressDrawable(newBackground);
        progressBudget.getProgressDrawable().setBounds(bounds);
        // Max is set before progress so the progress is measured against this row's budget,
        // because ProgressBar clamps progress to the current max.
        progressBudget.setMax(max);
        progressBudget.setProgress(progress);

        String period_string = periods.get(period);
        textAccount.setText(account);
        textAmount.setText(func.formatDouble(amount));
        textAmount.setTextColor(context.getResources().getColor(color));
        textCategory.setText(category + " >> " + func.roundDouble(percent) + " %");
        textBudget.setText(func.formatDouble(budget) + " " + lowercase(period_string));
        // The period is already folded into the budget text, so the separate period field is
        // hidden.
        textPeriod.setVisibility(View.GONE);
        imageCategory.setImageResource(listDrawables.getIcon(category, "-"));
    }

    /**
     * Lowercases only the first character and returns null or an empty string unchanged; for
     * example, "Abc Def" becomes "abc Def".
     */
    private static String lowercase(String str) {
        return (str == null || str.length() <= 0) ? str : str.substring(0, 1).toLowerCase() + str.substring(1);
    }

    /**
     * Any theme name containing "dark" selects the dark drawables and all others select the light
     * ones. A bar name matching none of the four keeps the light green default, even in a dark
     * theme.
     */
    private int getProgressBarResource(String bar, String theme) {
        boolean isDark = theme.contains("dark");
        int resource = R.drawable.progressbar_light_green;

        if (isDark) {
            if (bar.equals("green"))
                resource = R.drawable.progressbar_dark_green;
            if (bar.equals("yellow"))
                resource = R.drawable.progressbar_dark_yellow;
            if (bar.equals("orange"))
                resource = R.drawable.progressbar_dark_orange;
            if (bar.equals("red"))
                resource = R.drawable.progressbar_dark_red;
        } else {
            if (bar.equals("green"))
                resource = R.drawable.progressbar_light_green;
            if (bar.equals("yellow"))
                resource = R.drawable.progressbar_light_yellow;
            if (bar.equals("orange"))
                resource = R.drawable.progressbar_light_orange;
            if (bar.equals("red"))
                resource = R.drawable.progressbar_light_red;
        }

        return resource;
    }
}
