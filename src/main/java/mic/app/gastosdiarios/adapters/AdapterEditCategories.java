/*
 * Binds category rows from a cursor: an icon looked up by its stored name, the category text, and
 * a check mark when the selecto column is "si". After setAllAccounts(true), each text also carries
 * its account in parentheses. The flag is read at bind time, so rows already shown change only
 * when they are rebound.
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
import mic.app.gastosdiarios.utils.DrawableList;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterEditCategories extends CursorAdapter {
    private DrawableList drawableList;
    /**
     * False by default, which shows category names only.
     */
    private boolean allAccounts = false;

    public AdapterEditCategories(Context context, Cursor cursor) {
        super(context, cursor);
        drawableList = new DrawableList();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Theme appTheme = new Theme(context, view);
        appTheme.setRowRelativeLayout(R.id.relativeLayout);
        ImageView imageView = view.findViewById(R.id.imageSimple);
        TextView textView = appTheme.setRowText(R.id.textSimple);
        String category = cursor.getString(cursor.getColumnIndex("categoria"));
        String icon = cursor.getString(cursor.getColumnIndex("icono"));
        String account = cursor.getString(cursor.getColumnIndex("cuenta"));
        String select = cursor.getString(cursor.getColumnIndex("selecto"));
        int iconCategory = drawableList.getCategoryDrawableByName(icon);

        imageView.setImageResource(iconCategory);

        // Any value other than "si" clears the right-side drawable, which also resets recycled
        // rows.
        if (select.equals("si"))
            updateDrawable(textView, R.drawable.small_ok);
        else
            updateDrawable(textView, 0);

        // For example, category Food in account Cash reads "Food - (Cash)".
        if (allAccounts)
            textView.setText(category + " - " + "(" + account + ")");
        else
            textView.setText(category);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return inflater.inflate(R.layout.row_image_text, null);
    }

    public void setAllAccounts(boolean allAccounts) {
        this.allAccounts = allAccounts;
    }

    private void updateDrawable(TextView textView, int drawable) {
        // Only the right-side drawable is set; passing 0 removes it.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }
}
