/*
 * Feeds the navigation drawer from a list of RowDrawer entries, where each row can be a header
 * image, a divider line or a menu item. The PRO and tablet-landscape flags are read once in the
 * constructor, so a change in either shows only in a new adapter. getView checks the three row
 * kinds independently, shows the matching part of the view and hides the others. Items are styled
 * by theme and by checked state.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowDrawer;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterDrawer extends BaseAdapter {
    private ArrayList<RowDrawer> list;
    /**
     * Both flags are cached from Function at construction; they hide PRO-only items and the header
     * image.
     */
    private boolean isPRO, isTabletLandscape;
    private Context context;

    public AdapterDrawer(Context context, ArrayList<RowDrawer> list) {
        this.context = context;
        this.list = list;
        Function func = new Function(context);
        isPRO = func.isPRO();
        isTabletLandscape = func.isTabletLandscape();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_drawer, null);
        }

        Theme appTheme = new Theme(context, convertView);
        RowDrawer row = list.get(position);
        ImageView imageDrawer = appTheme.setImageDrawer(R.id.imageDrawer);
        View viewLine = convertView.findViewById(R.id.viewLine);
        RelativeLayout layoutItem = convertView.findViewById(R.id.layoutItem);

        if (row.isHeaderImage()) {
            // In tablet landscape the header image is hidden and only the line and item parts stay
            // hidden too.
            if (isTabletLandscape)
                imageDrawer.setVisibility(View.GONE);
            else
                imageDrawer.setVisibility(View.VISIBLE);

            viewLine.setVisibility(View.GONE);
            layoutItem.setVisibility(View.GONE);
        }

        // Lines paint the divider in the theme's divider color and reset the row background, which
        // matters when the view is recycled from a checked item.
        if (row.isLine()) {
            viewLine.setVisibility(View.VISIBLE);
            imageDrawer.setVisibility(View.GONE);
            layoutItem.setVisibility(View.GONE);
            viewLine.setBackgroundColor(appTheme.getDrawerDividerColor());
            convertView.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        }

        if (row.isItem()) {
            // PRO-only items stay hidden in the free version
            if (isPRO || !row.isPRO())
                layoutItem.setVisibility(View.VISIBLE);
            else
                layoutItem.setVisibility(View.GONE);

            imageDrawer.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            ImageView imageItem = appTheme.setIconDrawer(R.id.imageItem);
            TextView textItem = appTheme.setTextDrawer(R.id.textItem);
            textItem.setText(row.getItem());
            imageItem.setImageResource(row.getResource());

            int newColor;
            // The two white themes get dark grey icons and all other themes white ones, so the
            // icon contrasts with the drawer background.
            if (appTheme.color.equals("light_white") || appTheme.color.equals("dark_white"))
                newColor = context.getResources().getColor(R.color.grey_900);
            else
                newColor = context.getResources().getColor(R.color.white);

            // Every item sets one of two backgrounds, so a recycled view drops an earlier accent
            // highlight.
            if (row.isChecked())
                convertView.setBackgroundResource(appTheme.getAccentBackgroundResource());
            else
                convertView.setBackgroundResource(appTheme.getDrawerBackgroundResource());

            // Tints the item icon with the color chosen above.
            appTheme.changeDrawableColor(imageItem, newColor);
        }

        return convertView;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id; the list supplies no ids of its own.
        return position;
    }
}
