/*
 * Reads the saved theme key from shared preferences, renames legacy keys to the light_/dark_
 * scheme, and turns that key into colors, drawables and strings for every part of the interface.
 * Each getter starts from a default and runs a chain of equality checks against the shared color
 * field, so an unknown key falls through to the default. The set* methods look up a child of the
 * root view by id, cast it, style it with those getters and return it. Construct the object with
 * the root view before calling any setter. After setNewTheme, call the setters again to restyle
 * views that were already styled.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import mic.app.gastosdiarios.R;

public class Theme {

    /**
     * Root view that every set* method searches with findViewById. It is fixed at construction, so
     * one instance styles only the hierarchy under this view.
     */
    private View view;
    /**
     * Current theme key, such as light_blue or dark_red, read by every getter. It is public, so
     * writing it directly changes what the getters return without saving anything to preferences.
     */
    public String color;
    private Context context;
    /**
     * With a solid color, SRC_IN keeps only the drawable's alpha and paints the filter color
     * inside it. This suits outline backgrounds such as the underline of an edit field.
     */
    private static final Mode MODE_IN = Mode.SRC_IN;
    /**
     * With an opaque filter color, SRC_ATOP also paints the color over every non-transparent
     * pixel, which turns multi-colored icons into one flat tint.
     */
    private static final Mode MODE_ATOP = Mode.SRC_ATOP;
    /**
     * Preferences cached at construction. update and setNewTheme read and write the color_app key
     * here, so every call goes to the same store.
     */
    private SharedPreferences preferences;

    /**
     * Loads the theme key, renames legacy keys and saves the result, so every instance created
     * later reads an already-migrated key.
     */
    public Theme(Context context, View view) {

        this.view = view;
        this.context = context;
        Function func = new Function(context);
        preferences = func.getSharedPreferences();
        // If nothing is stored yet, the default light_black is used, and it is not written back
        // because no rename happens.
        color = preferences.getString("color_app", "light_black");
        // Set only when a legacy key was renamed, so preferences are written just once per
        // migration rather than on every construction.
        boolean change = false;

        // Map legacy theme names to the light/dark scheme and persist the result
        if(color.equals("black")) { color = "light_black"; change = true; }
        // Each check runs on its own, but at most one of them can match. For example, stored blue
        // becomes light_blue and sets change, and light_blue equals none of the later legacy keys,
        // so no second rename happens.
        if(color.equals("blue")) { color = "light_blue"; change = true; }
        if(color.equals("green")) { color = "light_green"; change = true; }
        if(color.equals("pink")) { color = "light_pink"; change = true; }
        if(color.equals("purple")) { color = "light_purple"; change = true; }
        if(color.equals("red")) { color = "light_red"; change = true; }
        if(color.equals("white")) { color = "light_white"; change = true; }
        if(color.equals("yellow")) { color = "light_yellow"; change = true; }
        // Keys with the gradient_ prefix map to the same light_ keys as the plain color names, so
        // black and gradient_black both end up as light_black.
        if(color.equals("gradient_black")) { color = "light_black"; change = true; }
        if(color.equals("gradient_blue")) { color = "light_blue"; change = true; }
        if(color.equals("gradient_green")) { color = "light_green"; change = true; }
        if(color.equals("gradient_pink")) { color = "light_pink"; change = true; }
        if(color.equals("gradient_purple")) { color = "light_purple"; change = true; }
        if(color.equals("gradient_red")) { color = "light_red"; change = true; }
        if(color.equals("gradient_white")) { color = "light_white"; change = true; }
        if(color.equals("gradient_yellow")) { color = "light_yellow"; change = true; }
        // Keys with the solid_ prefix map to dark_ keys, so isThemeDark returns true after the
        // migration. For example, solid_red becomes dark_red.
        if(color.equals("solid_black")) { color = "dark_black"; change = true; }
        if(color.equals("solid_blue")) { color = "dark_blue"; change = true; }
        if(color.equals("solid_green")) { color = "dark_green"; change = true; }
        if(color.equals("solid_pink")) { color = "dark_pink"; change = true; }
        if(color.equals("solid_purple")) { color = "dark_purple"; change = true; }
        if(color.equals("solid_red")) { color = "dark_red"; change = true; }
        if(color.equals("solid_white")) { color = "dark_white"; change = true; }
        if(color.equals("solid_yellow")) { color = "dark_yellow"; change = true; }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read in this process already sees the renamed key.
        if(change) preferences.edit().putString("color_app", color).apply();
    }

    /**
     * Reloads the key, for example after another instance saved a new theme. Unlike the
     * constructor, it applies no legacy renaming, so the stored string is used exactly as it is.
     */
    public void update() {
        color = preferences.getString("color_app", "light_black");
        // invalidate only schedules a redraw of the root. Colors and backgrounds that earlier
        // setter calls gave to child views are not recomputed until those setters run again.
        view.invalidate();
    }

    /**
     * Saves the new key and updates the field at once, so getters return the new theme
     * immediately, even before the asynchronous write reaches disk. The string is stored without
     * checks, so a key outside the sixteen known ones makes every getter return its default.
     */
    public void setNewTheme(String newColor) {
        preferences.edit().putString("color_app", newColor).apply();
        color = newColor;
        view.invalidate();
    }

    /**
     * Checks for the substring dark anywhere in the key. For example, dark_blue gives true and
     * light_black gives false, while a key outside the scheme gives true only if it happens to
     * contain dark.
     */
    public boolean isThemeDark() {
        return color.contains("dark") ? true : false;
    }

    /**
     * Precondition: the id must exist under the root and the toolbar must contain a TextView with
     * id textTitle. Otherwise the cast or the setTextColor call fails with an exception.
     */
    public Toolbar setToolbar(int resource) {
        Toolbar toolbar = (Toolbar) view.findViewById(resource);
        // getToolbarBackgroundResource returns a color resource id, which setBackgroundResource
        // turns into a solid color background.
        toolbar.setBackgroundResource(getToolbarBackgroundResource());
        TextView textView = (TextView) toolbar.findViewById(R.id.textTitle);
        textView.setTextColor(getToolbarTextColor());
        return toolbar;
    }

    /**
     * Tints the button's current image with the toolbar text color, so icons contrast with the
     * toolbar background in the same way as the title does. The filter is set on the drawable the
     * button already holds, and that same drawable is set back on it.
     */
    public ImageButton setActionButton(int resource) {
        ImageButton actionButton = (ImageButton) view.findViewById(resource);
        Drawable drawable = actionButton.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(getToolbarTextColor(), MODE_ATOP));
        actionButton.setImageDrawable(drawable);
        return actionButton;
    }

    /**
     * Returns null instead of throwing when the id is missing, so callers can use it on layouts
     * that may lack the button. Callers must check the result for null before using it.
     */
    public ImageButton setImageButtonToolbar(int resource) {
        ImageButton imageButton = null;
        if(view.findViewById(resource) != null) { imageButton = (ImageButton) view.findViewById(resource); imageButton.setBackgroundResource(getTouchBackgroundResource()); }
        return imageButton;
    }

    /**
     * Gives the drawer list a solid background per theme and removes dividers entirely. Setting
     * the divider to null and the height to zero leaves no gap between the rows.
     */
    public ListView setListDrawer(int resource) {
        ListView listView = (ListView) view.findViewById(resource);
        listView.setBackgroundResource(getDrawerBackgroundResource());
        listView.setDivider(null);
        listView.setDividerHeight(0);
        return listView;
    }

    public ImageView setImageDrawer(int resource) {
        ImageView imageView = (ImageView) view.findViewById(resource);
        Drawable drawable = imageView.getDrawable();
        // SCREEN mode lightens the image: each channel becomes src + dst - src*dst. Pixels can
        // therefore only get brighter, and a white pixel stays white.
        drawable.setColorFilter(new PorterDuffColorFilter(getDrawerImageColor(), Mode.SCREEN));
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    /**
     * Only looks the view up and casts it. No theme styling is applied here.
     */
    public ImageView setIconDrawer(int resource) {
        ImageView imageView = (ImageView) view.findViewById(resource);
        return imageView;
    }

    /**
     * Uses the same background as the drawer list, so the title blends into the drawer rather than
     * standing out as a separate band.
     */
    public TextView setTitleDrawer(int resource) {
        TextView textView = (TextView) view.findViewById(resource);
        textView.setTextColor(getDrawerTextColor());
        textView.setBackgroundResource(getDrawerBackgroundResource());
        return textView;
    }

    public TextView setTextDrawer(int resource) {
        TextView textView = (TextView) view.findViewById(resource);
        textView.setTextColor(getDrawerTextColor());
        return textView;
    }

    /**
     * The hint uses the general text color, while typed text uses getEditTextColor. On light
     * themes the typed text is grey_900, which makes it darker than the hint.
     */
    public EditText setEditText(int resource) {
        EditText editText = (EditText) view.findViewById(resource);
        editText.setTextColor(getEditTextColor());
        editText.setHintTextColor(getTextColor());
        // mutate() gives this background its own drawable state before the tint is set, so the
        // accent filter does not spread to other views whose backgrounds came from the same
        // resource.
        editText.getBackground().mutate().setColorFilter(getAccentTextColor(), MODE_IN);
        return editText;
    }

    /**
     * Header text and background come from paired tables: light themes use a _100 background with
     * _600 text, and dark themes mostly use an _800 background.
     */
    public TextView setHeaderText(int resource) {
        TextView textHeader = (TextView) view.findViewById(resource);
        textHeader.setTextColor(getHeaderTextColor());
        textHeader.setBackgroundResource(getHeaderBackgroundResource());
        return textHeader;
    }

    /**
     * Tints the image with the same color as body text, through changeDrawableColor, so icons
     * match nearby labels.
     */
    public ImageView setImageView(int resource) {
        ImageView image = (ImageView) view.findViewById(resource);
        changeDrawableColor(image, getTextColor());
        return image;
    }

    public TextView setTextView(int resource) {
        TextView text = (TextView) view.findViewById(resource);
        text.setTextColor(getTextColor());
        return text;
    }

    /**
     * Produces the same result as setTextView. It is kept as a separate entry point for dialog
     * layouts.
     */
    public TextView setTextDialog(int resource) {
        TextView textView = (TextView) view.findViewById(resource);
        textView.setTextColor(getTextColor());
        return textView;
    }

    /**
     * Precondition: the id must exist and refer to a Button, otherwise the call throws.
     */
    public Button setButton(int resource) {
        Button button = (Button) view.findViewById(resource);
        button.setTextColor(getButtonTextColor());
        button.setBackgroundResource(getButtonResource());
        // Padding is set after the background because setBackgroundResource can replace the
        // padding with the new drawable's own padding. Reversing the order would lose the 5 dp
        // inset. For example, at density 2.0 each side gets 10 px.
        button.setPadding(getDP(5), getDP(5), getDP(5), getDP(5));
        return button;
    }

    /**
     * Uses the same background and padding as setButton. The icon is tinted with the body text
     * color rather than the button text color.
     */
    public ImageButton setImageButton(int resource) {
        ImageButton button = (ImageButton) view.findViewById(resource);
        changeDrawableColor(button, getTextColor());
        button.setBackgroundResource(getButtonResource());
        button.setPadding(getDP(5), getDP(5), getDP(5), getDP(5));
        return button;
    }

    /**
     * The separator argument is in dp and is converted with getDP, so 0 gives no divider height at
     * all. The divider is a new ColorDrawable on each call, so no divider is shared between lists.
     */
    public ListView setListView(int resource, int separator) {
        ListView listView = (ListView) view.findViewById(resource);
        listView.setBackgroundResource(getListviewBackgroundResource());
        listView.setDivider(new ColorDrawable(getListviewDividerColor()));
        listView.setDividerHeight(getDP(separator));
        return listView;
    }

    public RecyclerView setRecyclerView(int resource) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(resource);
        // Installs a new vertical LinearLayoutManager on every call, which replaces any layout
        // manager the caller set earlier.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setBackgroundResource(getListviewBackgroundResource());
        return recyclerView;
    }

    /**
     * Same styling as setListView, with the divider fixed at 1 dp.
     */
    public ListView setListSettings(int resource) {
        ListView listView = (ListView) view.findViewById(resource);
        listView.setBackgroundResource(getListviewBackgroundResource());
        listView.setDivider(new ColorDrawable(getListviewDividerColor()));
        listView.setDividerHeight(getDP(1));
        return listView;
    }

    public GridView setGridView(int resource) {
        GridView gridView = (GridView) view.findViewById(resource);
        gridView.setBackgroundResource(getListviewBackgroundResource());
        return gridView;
    }

    /**
     * ExpandableListView gets the same background and 1 dp divider as setListSettings. Group and
     * child rows are left to their own adapters.
     */
    public ExpandableListView setExpandableListView(int resource) {
        ExpandableListView listView = (ExpandableListView) view.findViewById(resource);
        listView.setBackgroundResource(getListviewBackgroundResource());
        listView.setDivider(new ColorDrawable(getListviewDividerColor()));
        listView.setDividerHeight(getDP(1));
        return listView;
    }

    /**
     * The view is cast to TextView, not Spinner, so this fits a TextView styled to look like a
     * spinner. It gets the edit text color and the same mutated accent underline as setEditText.
     */
    public TextView setSpinner(int resource) {
        TextView spinner = (TextView) view.findViewById(resource);
        spinner.setTextColor(getEditTextColor());
        spinner.getBackground().mutate().setColorFilter(getAccentTextColor(), MODE_IN);
        return spinner;
    }

    /**
     * Styled the same way as setSpinner: edit text color plus an accent tint on a mutated
     * background.
     */
    public TextView setDateTime(int resource) {
        TextView textView = (TextView) view.findViewById(resource);
        textView.setTextColor(getEditTextColor());
        textView.getBackground().mutate().setColorFilter(getAccentTextColor(), MODE_IN);
        return textView;
    }

    /**
     * Only the label color changes. The button graphic keeps the platform's own tint.
     */
    public RadioButton setRadioButtonDialog(int resource) {
        RadioButton radioButton = (RadioButton) view.findViewById(resource);
        radioButton.setTextColor(getTextColor());
        return radioButton;
    }

    public CheckBox setCheckBoxDialog(int resource) {
        CheckBox checkBox = (CheckBox) view.findViewById(resource);
        checkBox.setTextColor(getTextColor());
        return checkBox;
    }

    /**
     * Produces the same result as setCheckBoxDialog, for check boxes outside dialogs.
     */
    public CheckBox setCheckBoxNormal(int resource) {
        CheckBox checkBox = (CheckBox) view.findViewById(resource);
        checkBox.setTextColor(getTextColor());
        return checkBox;
    }

    /**
     * Ordinary cells use the body text color on the cell drawable chosen by getCellNormalResource.
     * The Sunday and operator variants use their own text color and a different drawable.
     */
    public TextView setCellNormal(int resource) {
        TextView textCell = (TextView) view.findViewById(resource);
        textCell.setTextColor(getTextColor());
        textCell.setBackgroundResource(getCellNormalResource());
        return textCell;
    }

    /**
     * Sunday cells pair getCellSundayTextColor with getCellSundayResource: dark text on a darker
     * hue cell for light themes, and light text on cell_dark_black for dark themes.
     */
    public TextView setCellSunday(int resource) {
        TextView textCell = (TextView) view.findViewById(resource);
        textCell.setTextColor(getCellSundayTextColor());
        textCell.setBackgroundResource(getCellSundayResource());
        return textCell;
    }

    /**
     * Rows use a drawable from getRowBackgroundResource rather than a plain color, so the row
     * background can change appearance, for example when pressed.
     */
    public LinearLayout setRowLayout(int resource) {
        LinearLayout layout = (LinearLayout) view.findViewById(resource);
        layout.setBackgroundResource(getRowBackgroundResource());
        return layout;
    }

    /**
     * Same row background as setRowLayout, for rows built on a RelativeLayout.
     */
    public RelativeLayout setRowRelativeLayout(int resource) {
        RelativeLayout layout = (RelativeLayout) view.findViewById(resource);
        layout.setBackgroundResource(getRowBackgroundResource());
        return layout;
    }

    public TextView setRowText(int resource) {
        TextView textRow = (TextView) view.findViewById(resource);
        textRow.setTextColor(getRowTextColor());
        return textRow;
    }

    /**
     * The secondary row text depends only on light or dark: grey_600 for light themes and grey_800
     * for dark themes.
     */
    public TextView setRowTextDiscret(int resource) {
        TextView textRow = (TextView) view.findViewById(resource);
        textRow.setTextColor(getRowTextDiscretColor());
        return textRow;
    }

    /**
     * Only looks the view up and casts it. The image keeps its own colors.
     */
    public ImageView setRowImage(int resource) {
        ImageView image = (ImageView) view.findViewById(resource);
        return image;
    }

    /**
     * Only the switch label uses the row text color. The thumb and track keep their default
     * styling.
     */
    public Switch setRowSwitch(int resource) {
        Switch switchRow = (Switch) view.findViewById(resource);
        switchRow.setTextColor(getRowTextColor());
        return switchRow;
    }

    public FrameLayout setRowFrameLayout(int resource) {
        FrameLayout framelayout = null;
        // findViewById runs twice, once for the null test and once for the cast. A missing id
        // returns null rather than throwing.
        if(view.findViewById(resource) != null) { framelayout = (FrameLayout) view.findViewById(resource); framelayout.setBackgroundResource(getRowBackgroundResource()); }
        return framelayout;
    }

    /**
     * Null-tolerant like setRowFrameLayout: a missing id returns null and nothing is styled.
     */
    public LinearLayout setLayoutMain(int resource) {
        LinearLayout layoutMain = null;
        if(view.findViewById(resource) != null) { layoutMain = (LinearLayout) view.findViewById(resource); layoutMain.setBackgroundResource(getBackgroundResource()); }
        return layoutMain;
    }

    public RelativeLayout setRelativeLayout(int resource) {
        RelativeLayout layoutMain = null;
        if(view.findViewById(resource) != null) { layoutMain = (RelativeLayout) view.findViewById(resource); layoutMain.setBackgroundResource(getBackgroundResource()); }
        return layoutMain;
    }

    /**
     * The main scroll container gets the page background, the same color resource as
     * setLayoutMain.
     */
    public ScrollView setScrollMain(int resource) {
        ScrollView scrollMain = null;
        if(view.findViewById(resource) != null) { scrollMain = (ScrollView) view.findViewById(resource); scrollMain.setBackgroundResource(getBackgroundResource()); }
        return scrollMain;
    }

    public TextView setTotalText(int resource) {
        TextView textTotal = (TextView) view.findViewById(resource);
        textTotal.setTextColor(getTextColor());
        // A resource id of 0 removes any background, so the total text shows whatever lies beneath
        // it.
        textTotal.setBackgroundResource(0);
        return textTotal;
    }

    /**
     * Returns null when the id is missing, because not every dialog layout has a title.
     */
    public TextView setTitleDialog(int resource) {
        TextView textTitle = null;
        if(view.findViewById(resource) != null) { textTitle = (TextView) view.findViewById(resource); textTitle.setTextColor(getTitleTextColor()); }
        return textTitle;
    }

    /**
     * Dialog layouts use the page background color from getBackgroundResource, not the drawable
     * from getDialogBackgroundDrawable.
     */
    public LinearLayout setDialogLayout(int resource) {
        LinearLayout layoutMain = null;
        if(view.findViewById(resource) != null) { layoutMain = (LinearLayout) view.findViewById(resource); layoutMain.setBackgroundResource(getBackgroundResource()); }
        return layoutMain;
    }

    public RelativeLayout setDialogRelativeLayout(int resource) {
        RelativeLayout layoutMain = null;
        if(view.findViewById(resource) != null) { layoutMain = (RelativeLayout) view.findViewById(resource); layoutMain.setBackgroundResource(getBackgroundResource()); }
        return layoutMain;
    }

    /**
     * Only looks the view up, with a null check. No styling is applied.
     */
    public Switch setSwitchTitleDialog(int resource) {
        Switch switchItem = null;
        if(view.findViewById(resource) != null) { switchItem = (Switch) view.findViewById(resource); }
        return switchItem;
    }


    /**
     * Calculator text is grey_900 on every light theme and grey_300 on every dark theme,
     * regardless of hue.
     */
    public TextView setCalculatorTextResult(int resource) {
        TextView textTotal = (TextView) view.findViewById(resource);
        textTotal.setTextColor(getCalcultatorTextColor());
        return textTotal;
    }

    /**
     * The delete icon gets the same color as the calculator result, so the two read as one
     * display.
     */
    public ImageView setCalculatorImageDelete(int resource) {
        ImageView image = (ImageView) view.findViewById(resource);
        changeDrawableColor(image, getCalcultatorTextColor());
        return image;
    }

    /**
     * Number keys reuse the ordinary calendar cell drawable with row text color, so the keypad
     * matches the calendar grid.
     */
    public Button setCalculatorButtonNumber(int resource) {
        Button button = (Button) view.findViewById(resource);
        button.setTextColor(getRowTextColor());
        button.setBackgroundResource(getCellNormalResource());
        return button;
    }

    /**
     * Operator keys reuse the Sunday cell styling, which sets them apart from the number keys in
     * the same way Sundays stand out in the calendar.
     */
    public Button setCalculatorCalculatorOperator(int resource) {
        Button button = (Button) view.findViewById(resource);
        button.setTextColor(getCellSundayTextColor());
        button.setBackgroundResource(getCellSundayResource());
        return button;
    }

    /**
     * Only the background changes. Any icon on the button keeps its original colors.
     */
    public ImageButton setImageButtonCell(int resource) {
        ImageButton button = (ImageButton) view.findViewById(resource);
        button.setBackgroundResource(getCellSundayResource());
        return button;
    }

    public ImageView setCardviewImageView(int resource) {
        ImageView imageView = (ImageView) view.findViewById(resource);
        changeDrawableColor(imageView, getTextColor());
        return imageView;
    }

    /**
     * Uses the per-theme touch drawable as background and leaves the icon as it is.
     */
    public ImageButton setCardviewCloseButton(int resource) {
        ImageButton button = (ImageButton) view.findViewById(resource);
        button.setBackgroundResource(getTouchBackgroundResource());
        return button;
    }

    /**
     * Text gets the accent color. For example, light_blue gives red_500 and light_green gives
     * yellow_500.
     */
    public TextView setTextEffect(int resource) {
        TextView textView = (TextView) view.findViewById(resource);
        textView.setTextColor(getAccentTextColor());
        return textView;
    }

    public DatePicker setDatePicker(int resource) {
        DatePicker datePicker = (DatePicker) view.findViewById(resource);
        // The picker's background is mutated and then tinted with SRC_IN, so only this picker's
        // background drawable takes the accent color. Precondition: the picker must have a
        // background, otherwise getBackground returns null and the call throws.
        datePicker.getBackground().mutate().setColorFilter(getAccentTextColor(), MODE_IN);
        return datePicker;
    }

    /**
     * Only looks the view up and casts it. No styling is applied.
     */
    public TimePicker setTimePicker(int resource) {
        TimePicker timePicker = (TimePicker) view.findViewById(resource);
        return timePicker;
    }

    public TabLayout setTabLayout(int resource) {
        TabLayout tabLayout = (TabLayout) view.findViewById(resource);
        // setTabTextColors takes the normal color first and the selected color second. Unselected
        // tabs use body text color and the selected tab uses the edit text color.
        tabLayout.setTabTextColors(getTextColor(), getEditTextColor());
        tabLayout.setBackgroundResource(getBackgroundResource());
        // getAccentColor resolves the color resource id first, because the indicator setter
        // expects a color value, not a resource id.
        tabLayout.setSelectedTabIndicatorColor(getAccentColor());
        return tabLayout;
    }

    public CardView setCardView(int resource) {
        CardView cardView = (CardView) view.findViewById(resource);
        // Cards use the second card table. Its light themes match getCardviewBackgroundColor, but
        // every dark theme gets grey_800 instead of a saturated hue.
        cardView.setCardBackgroundColor(getCardviewBackgroundColor2());
        return cardView;
    }

    /**
     * Like the other lookup tables here, this starts with a default and runs one ternary per known
     * key, keeping the last match. The keys are all different, so at most one line changes the
     * value. The result is passed through getColor and returned as a resolved ARGB value.
     */
    public int getTextColor() {
        // Default used when the key matches none of the sixteen known keys, such as a legacy key
        // saved through setNewTheme.
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.grey_600 : resource;
        resource = color.equals("light_blue") ? R.color.blue_700 : resource;
        resource = color.equals("light_green") ? R.color.green_700 : resource;
        resource = color.equals("light_pink") ? R.color.pink_700 : resource;
        resource = color.equals("light_purple") ? R.color.purple_700 : resource;
        resource = color.equals("light_red") ? R.color.red_700 : resource;
        resource = color.equals("light_white") ? R.color.grey_700 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_700 : resource;
        resource = color.equals("dark_black") ? R.color.grey_600 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_300 : resource;
        resource = color.equals("dark_green") ? R.color.green_300 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_300 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_300 : resource;
        resource = color.equals("dark_red") ? R.color.red_300 : resource;
        resource = color.equals("dark_white") ? R.color.grey_600 : resource;
        // Worked case: with dark_blue, every comparison before this line fails, the dark_blue line
        // sets blue_300, and no later key matches, so the blue_300 color is returned.
        resource = color.equals("dark_yellow") ? R.color.yellow_300 : resource;
        return getColor(resource);
    }

    /**
     * Returns a color resource id, not a color value. Pass it to setBackgroundResource, or resolve
     * it first, as getBackgroundColor does. Light themes use _200 or grey_300, and every dark
     * theme uses grey_900.
     */
    public int getBackgroundResource() {
        int resource =      R.color.grey_100;
        resource = color.equals("light_black") ? R.color.grey_300 : resource;
        resource = color.equals("light_blue") ? R.color.blue_200 : resource;
        resource = color.equals("light_green") ? R.color.green_200 : resource;
        resource = color.equals("light_pink") ? R.color.pink_200 : resource;
        resource = color.equals("light_purple") ? R.color.purple_200 : resource;
        resource = color.equals("light_red") ? R.color.red_200 : resource;
        resource = color.equals("light_white") ? R.color.grey_300 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_200 : resource;
        resource = color.equals("dark_black") ? R.color.grey_900 : resource;
        resource = color.equals("dark_blue") ? R.color.grey_900 : resource;
        resource = color.equals("dark_green") ? R.color.grey_900 : resource;
        resource = color.equals("dark_pink") ? R.color.grey_900 : resource;
        resource = color.equals("dark_purple") ? R.color.grey_900 : resource;
        resource = color.equals("dark_red") ? R.color.grey_900 : resource;
        resource = color.equals("dark_white") ? R.color.grey_900 : resource;
        resource = color.equals("dark_yellow") ? R.color.grey_900 : resource;
        return resource;
    }

    /**
     * Toolbar text is white on every theme except light_white and dark_white. Those two get
     * grey_900 because their toolbar backgrounds are light_blue_200 and blue_grey_600.
     */
    public int getToolbarTextColor() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.white : resource;
        resource = color.equals("light_blue") ? R.color.white : resource;
        resource = color.equals("light_green") ? R.color.white : resource;
        resource = color.equals("light_pink") ? R.color.white : resource;
        resource = color.equals("light_purple") ? R.color.white : resource;
        resource = color.equals("light_red") ? R.color.white : resource;
        resource = color.equals("light_white") ? R.color.grey_900 : resource;
        resource = color.equals("light_yellow") ? R.color.white : resource;
        resource = color.equals("dark_black") ? R.color.white : resource;
        resource = color.equals("dark_blue") ? R.color.white : resource;
        resource = color.equals("dark_green") ? R.color.white : resource;
        resource = color.equals("dark_pink") ? R.color.white : resource;
        resource = color.equals("dark_purple") ? R.color.white : resource;
        resource = color.equals("dark_red") ? R.color.white : resource;
        resource = color.equals("dark_white") ? R.color.grey_900 : resource;
        resource = color.equals("dark_yellow") ? R.color.white : resource;
        return getColor(resource);
    }

    /**
     * Returns a color resource id, not a color value. The colored themes use the _900 shade of
     * their hue for both light and dark, so only other parts of the interface differ between the
     * two.
     */
    public int getToolbarBackgroundResource() {
        int resource =      R.color.grey_900;
        resource = color.equals("light_black") ? R.color.grey_900 : resource;
        resource = color.equals("light_blue") ? R.color.blue_900 : resource;
        resource = color.equals("light_green") ? R.color.green_900 : resource;
        resource = color.equals("light_pink") ? R.color.pink_900 : resource;
        resource = color.equals("light_purple") ? R.color.purple_900 : resource;
        resource = color.equals("light_red") ? R.color.red_900 : resource;
        resource = color.equals("light_white") ? R.color.light_blue_200 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_900 : resource;
        resource = color.equals("dark_black") ? R.color.grey_900 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_900 : resource;
        resource = color.equals("dark_green") ? R.color.green_900 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_900 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_900 : resource;
        resource = color.equals("dark_red") ? R.color.red_900 : resource;
        resource = color.equals("dark_white") ? R.color.blue_grey_600 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_900 : resource;
        return resource;
    }

    /**
     * Color blended into drawer images in SCREEN mode by setImageDrawer. Most themes use their
     * _900 shade, while both black themes use blue_900.
     */
    private int getDrawerImageColor() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.blue_900 : resource;
        resource = color.equals("light_blue") ? R.color.blue_900 : resource;
        resource = color.equals("light_green") ? R.color.green_900 : resource;
        resource = color.equals("light_pink") ? R.color.pink_900 : resource;
        resource = color.equals("light_purple") ? R.color.purple_900 : resource;
        resource = color.equals("light_red") ? R.color.red_900 : resource;
        resource = color.equals("light_white") ? R.color.blue_500 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_900 : resource;
        resource = color.equals("dark_black") ? R.color.blue_900 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_900 : resource;
        resource = color.equals("dark_green") ? R.color.green_900 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_900 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_900 : resource;
        resource = color.equals("dark_red") ? R.color.red_900 : resource;
        resource = color.equals("dark_white") ? R.color.grey_500 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_900 : resource;
        return getColor(resource);
    }

    /**
     * Light themes use white drawer text except light_white, which gets grey_900. Dark themes use
     * the _100 tint of their hue, except dark_white, which gets grey_900.
     */
    public int getDrawerTextColor() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.white : resource;
        resource = color.equals("light_blue") ? R.color.white : resource;
        resource = color.equals("light_green") ? R.color.white : resource;
        resource = color.equals("light_pink") ? R.color.white : resource;
        resource = color.equals("light_purple") ? R.color.white : resource;
        resource = color.equals("light_red") ? R.color.white : resource;
        resource = color.equals("light_white") ? R.color.grey_900 : resource;
        resource = color.equals("light_yellow") ? R.color.white : resource;
        resource = color.equals("dark_black") ? R.color.grey_100 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_100 : resource;
        resource = color.equals("dark_green") ? R.color.green_100 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_100 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_100 : resource;
        resource = color.equals("dark_red") ? R.color.red_100 : resource;
        resource = color.equals("dark_white") ? R.color.grey_900 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_100 : resource;
        return getColor(resource);
    }

    /**
     * Returns a color resource id. Its darkness pairs with getDrawerTextColor: light_white gets
     * grey_200 with dark text, and the other light themes get a _700 or _900 shade with white
     * text.
     */
    public int getDrawerBackgroundResource() {
        int resource =      R.color.grey_700;
        resource = color.equals("light_black") ? R.color.grey_900 : resource;
        resource = color.equals("light_blue") ? R.color.blue_700 : resource;
        resource = color.equals("light_green") ? R.color.green_700 : resource;
        resource = color.equals("light_pink") ? R.color.pink_700 : resource;
        resource = color.equals("light_purple") ? R.color.purple_700 : resource;
        resource = color.equals("light_red") ? R.color.red_700 : resource;
        resource = color.equals("light_white") ? R.color.grey_200 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_700 : resource;
        resource = color.equals("dark_black") ? R.color.grey_900 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_900 : resource;
        resource = color.equals("dark_green") ? R.color.green_900 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_900 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_900 : resource;
        resource = color.equals("dark_red") ? R.color.red_900 : resource;
        resource = color.equals("dark_white") ? R.color.grey_500 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_900 : resource;
        return resource;
    }

    /**
     * Returns a resolved color value. Light themes mostly use their _300 shade and dark themes
     * their _700 shade. None of the drawer setters shown here apply it.
     */
    public int getDrawerDividerColor() {
        int resource =      R.color.grey_500;
        resource = color.equals("light_black") ? R.color.grey_500 : resource;
        resource = color.equals("light_blue") ? R.color.blue_300 : resource;
        resource = color.equals("light_green") ? R.color.green_300 : resource;
        resource = color.equals("light_pink") ? R.color.pink_300 : resource;
        resource = color.equals("light_purple") ? R.color.purple_300 : resource;
        resource = color.equals("light_red") ? R.color.red_300 : resource;
        resource = color.equals("light_white") ? R.color.grey_500 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_500 : resource;
        resource = color.equals("dark_black") ? R.color.grey_700 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_700 : resource;
        resource = color.equals("dark_green") ? R.color.green_700 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_700 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_700 : resource;
        resource = color.equals("dark_red") ? R.color.red_700 : resource;
        resource = color.equals("dark_white") ? R.color.grey_700 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_700 : resource;
        return getColor(resource);
    }

    /**
     * Returns a color resource id shared by the list, recycler, grid and expandable list setters.
     * Every dark theme gets grey_900, which matches the page background of getBackgroundResource.
     */
    public int getListviewBackgroundResource() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.grey_200 : resource;
        resource = color.equals("light_blue") ? R.color.blue_200 : resource;
        resource = color.equals("light_green") ? R.color.green_200 : resource;
        resource = color.equals("light_pink") ? R.color.pink_200 : resource;
        resource = color.equals("light_purple") ? R.color.purple_200 : resource;
        resource = color.equals("light_red") ? R.color.red_200 : resource;
        resource = color.equals("light_white") ? R.color.grey_200 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_200 : resource;
        resource = color.equals("dark_black") ? R.color.grey_900 : resource;
        resource = color.equals("dark_blue") ? R.color.grey_900 : resource;
        resource = color.equals("dark_green") ? R.color.grey_900 : resource;
        resource = color.equals("dark_pink") ? R.color.grey_900 : resource;
        resource = color.equals("dark_purple") ? R.color.grey_900 : resource;
        resource = color.equals("dark_red") ? R.color.grey_900 : resource;
        resource = color.equals("dark_white") ? R.color.grey_900 : resource;
        resource = color.equals("dark_yellow") ? R.color.grey_900 : resource;
        return resource;
    }

    /**
     * Returns a resolved color value, because setListView wraps it in a ColorDrawable. Light
     * themes use their _200 shade and dark themes their _600 shade.
     */
    public int getListviewDividerColor() {
        int resource =      R.color.grey_200;
        resource = color.equals("light_black") ? R.color.grey_200 : resource;
        resource = color.equals("light_blue") ? R.color.blue_200 : resource;
        resource = color.equals("light_green") ? R.color.green_200 : resource;
        resource = color.equals("light_pink") ? R.color.pink_200 : resource;
        resource = color.equals("light_purple") ? R.color.purple_200 : resource;
        resource = color.equals("light_red") ? R.color.red_200 : resource;
        resource = color.equals("light_white") ? R.color.grey_200 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_200 : resource;
        resource = color.equals("dark_black") ? R.color.grey_600 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_600 : resource;
        resource = color.equals("dark_green") ? R.color.green_600 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_600 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_600 : resource;
        resource = color.equals("dark_red") ? R.color.red_600 : resource;
        resource = color.equals("dark_white") ? R.color.grey_600 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_600 : resource;
        return getColor(resource);
    }

    /**
     * Returns a drawable resource id. The default matches light_black, and dark_black maps to a
     * row drawable named grey rather than black.
     */
    public int getRowBackgroundResource() {
        int background =      R.drawable.row_light_black;
        background = color.equals("light_black") ? R.drawable.row_light_black : background;
        background = color.equals("light_blue") ? R.drawable.row_light_blue : background;
        background = color.equals("light_green") ? R.drawable.row_light_green : background;
        background = color.equals("light_pink") ? R.drawable.row_light_pink : background;
        background = color.equals("light_purple") ? R.drawable.row_light_purple : background;
        background = color.equals("light_red") ? R.drawable.row_light_red : background;
        background = color.equals("light_white") ? R.drawable.row_light_white : background;
        background = color.equals("light_yellow") ? R.drawable.row_light_yellow : background;
        background = color.equals("dark_black") ? R.drawable.row_dark_grey : background;
        background = color.equals("dark_blue") ? R.drawable.row_dark_blue : background;
        background = color.equals("dark_green") ? R.drawable.row_dark_green : background;
        background = color.equals("dark_pink") ? R.drawable.row_dark_pink : background;
        background = color.equals("dark_purple") ? R.drawable.row_dark_purple : background;
        background = color.equals("dark_red") ? R.drawable.row_dark_red : background;
        background = color.equals("dark_white") ? R.drawable.row_dark_white : background;
        background = color.equals("dark_yellow") ? R.drawable.row_dark_yellow : background;
        return background;
    }

    /**
     * Returns a resolved color value for primary row text. dark_pink, dark_purple and dark_red get
     * grey_900, while dark_blue, dark_green and dark_yellow keep their own _900 shade.
     */
    public int getRowTextColor() {
        int resource =      R.color.grey_900;
        resource = color.equals("light_black") ? R.color.grey_900 : resource;
        resource = color.equals("light_blue") ? R.color.blue_900 : resource;
        resource = color.equals("light_green") ? R.color.green_900 : resource;
        resource = color.equals("light_pink") ? R.color.pink_900 : resource;
        resource = color.equals("light_purple") ? R.color.purple_900 : resource;
        resource = color.equals("light_red") ? R.color.red_900 : resource;
        resource = color.equals("light_white") ? R.color.grey_700 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_900 : resource;
        resource = color.equals("dark_black") ? R.color.grey_900 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_900 : resource;
        resource = color.equals("dark_green") ? R.color.green_900 : resource;
        resource = color.equals("dark_pink") ? R.color.grey_900 : resource;
        resource = color.equals("dark_purple") ? R.color.grey_900 : resource;
        resource = color.equals("dark_red") ? R.color.grey_900 : resource;
        resource = color.equals("dark_white") ? R.color.grey_900 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_900 : resource;
        return getColor(resource);
    }

    /**
     * Only light or dark matters here, through the same substring test as isThemeDark. A key
     * containing dark gets grey_800, and every other key gets grey_600.
     */
    public int getRowTextDiscretColor() {
        int resource = R.color.grey_600;
        resource = color.contains("dark") ? R.color.grey_800 : resource;
        return getColor(resource);
    }

    /**
     * Picks a contrasting accent rather than the theme's own hue, for example red for blue themes
     * and blue for red themes. Light and dark variants share the same _500 accent. The result is a
     * resolved color value.
     */
    public int getAccentTextColor() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.blue_500 : resource;
        resource = color.equals("light_blue") ? R.color.red_500 : resource;
        resource = color.equals("light_green") ? R.color.yellow_500 : resource;
        resource = color.equals("light_pink") ? R.color.red_500 : resource;
        resource = color.equals("light_purple") ? R.color.red_500 : resource;
        resource = color.equals("light_red") ? R.color.blue_500 : resource;
        resource = color.equals("light_white") ? R.color.blue_500 : resource;
        resource = color.equals("light_yellow") ? R.color.red_500 : resource;
        resource = color.equals("dark_black") ? R.color.blue_500 : resource;
        resource = color.equals("dark_blue") ? R.color.red_500 : resource;
        resource = color.equals("dark_green") ? R.color.yellow_500 : resource;
        resource = color.equals("dark_pink") ? R.color.red_500 : resource;
        resource = color.equals("dark_purple") ? R.color.red_500 : resource;
        resource = color.equals("dark_red") ? R.color.blue_500 : resource;
        resource = color.equals("dark_white") ? R.color.blue_500 : resource;
        resource = color.equals("dark_yellow") ? R.color.red_500 : resource;
        return getColor(resource);

    }

    /**
     * Returns a color resource id, resolved by getAccentColor. It follows the text accent except
     * for green (orange_500 on light, yellow_900 on dark), pink (purple) and purple (pink). Dark
     * themes use the _900 shade.
     */
    public int getAccentBackgroundResource() {
        int resource =      R.color.blue_500;
        resource = color.equals("light_black") ? R.color.blue_500 : resource;
        resource = color.equals("light_blue") ? R.color.red_500 : resource;
        resource = color.equals("light_green") ? R.color.orange_500 : resource;
        resource = color.equals("light_pink") ? R.color.purple_500 : resource;
        resource = color.equals("light_purple") ? R.color.pink_500 : resource;
        resource = color.equals("light_red") ? R.color.blue_500 : resource;
        resource = color.equals("light_white") ? R.color.blue_500 : resource;
        resource = color.equals("light_yellow") ? R.color.red_500 : resource;
        resource = color.equals("dark_black") ? R.color.blue_900 : resource;
        resource = color.equals("dark_blue") ? R.color.red_900 : resource;
        resource = color.equals("dark_green") ? R.color.yellow_900 : resource;
        resource = color.equals("dark_pink") ? R.color.purple_900 : resource;
        resource = color.equals("dark_purple") ? R.color.pink_900 : resource;
        resource = color.equals("dark_red") ? R.color.blue_900 : resource;
        resource = color.equals("dark_white") ? R.color.blue_900 : resource;
        resource = color.equals("dark_yellow") ? R.color.red_900 : resource;
        return resource;
    }

    /**
     * Returns a drawable resource id. Its hue matches getAccentBackgroundResource for every known
     * key except light_green, which gets yellow here but orange there. Light and dark variants of
     * a hue share one drawable.
     */
    public int getFloatingButtonBackgroundDrawable() {
        int resource =      R.drawable.floating_button_blue;
        resource = color.equals("light_black") ? R.drawable.floating_button_blue : resource;
        resource = color.equals("light_blue") ? R.drawable.floating_button_red : resource;
        resource = color.equals("light_green") ? R.drawable.floating_button_yellow : resource;
        resource = color.equals("light_pink") ? R.drawable.floating_button_purple : resource;
        resource = color.equals("light_purple") ? R.drawable.floating_button_pink : resource;
        resource = color.equals("light_red") ? R.drawable.floating_button_blue : resource;
        resource = color.equals("light_white") ? R.drawable.floating_button_blue : resource;
        resource = color.equals("light_yellow") ? R.drawable.floating_button_red : resource;
        resource = color.equals("dark_black") ? R.drawable.floating_button_blue : resource;
        resource = color.equals("dark_blue") ? R.drawable.floating_button_red : resource;
        resource = color.equals("dark_green") ? R.drawable.floating_button_yellow : resource;
        resource = color.equals("dark_pink") ? R.drawable.floating_button_purple : resource;
        resource = color.equals("dark_purple") ? R.drawable.floating_button_pink : resource;
        resource = color.equals("dark_red") ? R.drawable.floating_button_blue : resource;
        resource = color.equals("dark_white") ? R.drawable.floating_button_blue : resource;
        resource = color.equals("dark_yellow") ? R.drawable.floating_button_red : resource;
        return resource;
    }

    /**
     * Resolved color value for card titles. Light themes use their _900 hue, light_white gets
     * grey_600, and every dark theme gets grey_900.
     */
    public int getCardviewTitleColor() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.grey_900 : resource;
        resource = color.equals("light_blue") ? R.color.blue_900 : resource;
        resource = color.equals("light_green") ? R.color.green_900 : resource;
        resource = color.equals("light_pink") ? R.color.pink_900 : resource;
        resource = color.equals("light_purple") ? R.color.purple_900 : resource;
        resource = color.equals("light_red") ? R.color.red_900 : resource;
        resource = color.equals("light_white") ? R.color.grey_600 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_900 : resource;
        resource = color.equals("dark_black") ? R.color.grey_900 : resource;
        resource = color.equals("dark_blue") ? R.color.grey_900 : resource;
        resource = color.equals("dark_green") ? R.color.grey_900 : resource;
        resource = color.equals("dark_pink") ? R.color.grey_900 : resource;
        resource = color.equals("dark_purple") ? R.color.grey_900 : resource;
        resource = color.equals("dark_red") ? R.color.grey_900 : resource;
        resource = color.equals("dark_white") ? R.color.grey_900 : resource;
        resource = color.equals("dark_yellow") ? R.color.grey_900 : resource;
        return getColor(resource);
    }

    /**
     * Resolved color value for card body text: grey_800 for most themes, and grey_900 only for
     * dark_green, dark_pink and dark_purple.
     */
    public int getCardviewTextColor() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.grey_800 : resource;
        resource = color.equals("light_blue") ? R.color.grey_800 : resource;
        resource = color.equals("light_green") ? R.color.grey_800 : resource;
        resource = color.equals("light_pink") ? R.color.grey_800 : resource;
        resource = color.equals("light_purple") ? R.color.grey_800 : resource;
        resource = color.equals("light_red") ? R.color.grey_800 : resource;
        resource = color.equals("light_white") ? R.color.grey_800 : resource;
        resource = color.equals("light_yellow") ? R.color.grey_800 : resource;
        resource = color.equals("dark_black") ? R.color.grey_800 : resource;
        resource = color.equals("dark_blue") ? R.color.grey_800 : resource;
        resource = color.equals("dark_green") ? R.color.grey_900 : resource;
        resource = color.equals("dark_pink") ? R.color.grey_900 : resource;
        resource = color.equals("dark_purple") ? R.color.grey_900 : resource;
        resource = color.equals("dark_red") ? R.color.grey_800 : resource;
        resource = color.equals("dark_white") ? R.color.grey_800 : resource;
        resource = color.equals("dark_yellow") ? R.color.grey_800 : resource;
        return getColor(resource);
    }

    /**
     * Unlike the card color that setCardView uses, dark themes get a saturated _500 or _400 hue
     * here, with blue_grey_500 for dark_white. Light themes get their _50 tint.
     */
    public int getCardviewBackgroundColor() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.white : resource;
        resource = color.equals("light_blue") ? R.color.blue_50 : resource;
        resource = color.equals("light_green") ? R.color.green_50 : resource;
        resource = color.equals("light_pink") ? R.color.pink_50 : resource;
        resource = color.equals("light_purple") ? R.color.purple_50 : resource;
        resource = color.equals("light_red") ? R.color.red_50 : resource;
        resource = color.equals("light_white") ? R.color.white : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_50 : resource;
        resource = color.equals("dark_black") ? R.color.grey_500 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_500 : resource;
        resource = color.equals("dark_green") ? R.color.green_500 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_400 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_400 : resource;
        resource = color.equals("dark_red") ? R.color.red_400 : resource;
        resource = color.equals("dark_white") ? R.color.blue_grey_500 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_500 : resource;
        return getColor(resource);
    }

    /**
     * Light themes match getCardviewBackgroundColor, and every dark theme gets grey_800.
     * setCardView relies on this version.
     */
    public int getCardviewBackgroundColor2() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.white : resource;
        resource = color.equals("light_blue") ? R.color.blue_50 : resource;
        resource = color.equals("light_green") ? R.color.green_50 : resource;
        resource = color.equals("light_pink") ? R.color.pink_50 : resource;
        resource = color.equals("light_purple") ? R.color.purple_50 : resource;
        resource = color.equals("light_red") ? R.color.red_50 : resource;
        resource = color.equals("light_white") ? R.color.white : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_50 : resource;
        resource = color.equals("dark_black") ? R.color.grey_800 : resource;
        resource = color.equals("dark_blue") ? R.color.grey_800 : resource;
        resource = color.equals("dark_green") ? R.color.grey_800 : resource;
        resource = color.equals("dark_pink") ? R.color.grey_800 : resource;
        resource = color.equals("dark_purple") ? R.color.grey_800 : resource;
        resource = color.equals("dark_red") ? R.color.grey_800 : resource;
        resource = color.equals("dark_white") ? R.color.grey_800 : resource;
        resource = color.equals("dark_yellow") ? R.color.grey_800 : resource;
        return getColor(resource);
    }

    /**
     * Resolved color value. Dark themes mostly get black, because their header backgrounds are mid
     * _800 hues. dark_black instead gets white on grey_800, and dark_yellow gets yellow_900.
     */
    public int getHeaderTextColor() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.grey_600 : resource;
        resource = color.equals("light_blue") ? R.color.blue_600 : resource;
        resource = color.equals("light_green") ? R.color.green_600 : resource;
        resource = color.equals("light_pink") ? R.color.pink_600 : resource;
        resource = color.equals("light_purple") ? R.color.purple_600 : resource;
        resource = color.equals("light_red") ? R.color.red_600 : resource;
        resource = color.equals("light_white") ? R.color.grey_900 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_600 : resource;
        resource = color.equals("dark_black") ? R.color.white : resource;
        resource = color.equals("dark_blue") ? R.color.black : resource;
        resource = color.equals("dark_green") ? R.color.black : resource;
        resource = color.equals("dark_pink") ? R.color.black : resource;
        resource = color.equals("dark_purple") ? R.color.black : resource;
        resource = color.equals("dark_red") ? R.color.black : resource;
        resource = color.equals("dark_white") ? R.color.black : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_900 : resource;
        return getColor(resource);
    }

    /**
     * Returns a color resource id. The default blue_800 also equals the dark_blue entry, while
     * light_black uses blue_100 instead of a grey.
     */
    public int getHeaderBackgroundResource() {
        int resource =      R.color.blue_800;
        resource = color.equals("light_black") ? R.color.blue_100 : resource;
        resource = color.equals("light_blue") ? R.color.blue_100 : resource;
        resource = color.equals("light_green") ? R.color.green_100 : resource;
        resource = color.equals("light_pink") ? R.color.pink_100 : resource;
        resource = color.equals("light_purple") ? R.color.purple_100 : resource;
        resource = color.equals("light_red") ? R.color.red_100 : resource;
        resource = color.equals("light_white") ? R.color.light_blue_100 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_100 : resource;
        resource = color.equals("dark_black") ? R.color.grey_800 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_800 : resource;
        resource = color.equals("dark_green") ? R.color.green_800 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_800 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_800 : resource;
        resource = color.equals("dark_red") ? R.color.red_800 : resource;
        resource = color.equals("dark_white") ? R.color.grey_300 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_800 : resource;
        return resource;
    }



    /**
     * Typed text is grey_900 on every light theme. On dark themes it takes the hue's _600 shade,
     * while dark_black gets grey_300 and dark_white gets white.
     */
    public int getEditTextColor() {
        int resource =      R.color.grey_900;
        resource = color.equals("light_black") ? R.color.grey_900 : resource;
        resource = color.equals("light_blue") ? R.color.grey_900 : resource;
        resource = color.equals("light_green") ? R.color.grey_900 : resource;
        resource = color.equals("light_pink") ? R.color.grey_900 : resource;
        resource = color.equals("light_purple") ? R.color.grey_900 : resource;
        resource = color.equals("light_red") ? R.color.grey_900 : resource;
        resource = color.equals("light_white") ? R.color.grey_900 : resource;
        resource = color.equals("light_yellow") ? R.color.grey_900 : resource;
        resource = color.equals("dark_black") ? R.color.grey_300 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_600 : resource;
        resource = color.equals("dark_green") ? R.color.green_600 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_600 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_600 : resource;
        resource = color.equals("dark_red") ? R.color.red_600 : resource;
        resource = color.equals("dark_white") ? R.color.white : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_600 : resource;
        return getColor(resource);
    }

    /**
     * Resolved color value for dialog titles. dark_black and dark_white get white, while the other
     * dark themes keep their _900 hue, the same as the light variants.
     */
    public int getTitleTextColor() {
        int resource =      R.color.black;
        resource = color.equals("light_black") ? R.color.black : resource;
        resource = color.equals("light_blue") ? R.color.blue_900 : resource;
        resource = color.equals("light_green") ? R.color.green_900 : resource;
        resource = color.equals("light_pink") ? R.color.pink_900 : resource;
        resource = color.equals("light_purple") ? R.color.purple_900 : resource;
        resource = color.equals("light_red") ? R.color.red_900 : resource;
        resource = color.equals("light_white") ? R.color.grey_900 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_900 : resource;
        resource = color.equals("dark_black") ? R.color.white : resource;
        resource = color.equals("dark_blue") ? R.color.blue_900 : resource;
        resource = color.equals("dark_green") ? R.color.green_900 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_900 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_900 : resource;
        resource = color.equals("dark_red") ? R.color.red_900 : resource;
        resource = color.equals("dark_white") ? R.color.white : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_900 : resource;
        return getColor(resource);
    }


    /**
     * Returns a color resource id. Light themes use a _500 hue and dark themes a _900 hue, while
     * the white variants use light_blue_300 and blue_grey_900. No setter shown here uses it.
     */
    public int getTitleBackgroundResource() {
        int resource =      R.color.blue_500;
        resource = color.equals("light_black") ? R.color.blue_800 : resource;
        resource = color.equals("light_blue") ? R.color.blue_500 : resource;
        resource = color.equals("light_green") ? R.color.green_500 : resource;
        resource = color.equals("light_pink") ? R.color.pink_500 : resource;
        resource = color.equals("light_purple") ? R.color.purple_500 : resource;
        resource = color.equals("light_red") ? R.color.red_500 : resource;
        resource = color.equals("light_white") ? R.color.light_blue_300 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_500 : resource;
        resource = color.equals("dark_black") ? R.color.grey_900 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_900 : resource;
        resource = color.equals("dark_green") ? R.color.green_900 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_900 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_900 : resource;
        resource = color.equals("dark_red") ? R.color.red_900 : resource;
        resource = color.equals("dark_white") ? R.color.blue_grey_900 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_900 : resource;
        return resource;
    }

    /**
     * Returns a drawable resource id chosen by hue alone: light and dark variants of the same
     * color share one touch background.
     */
    public int getTouchBackgroundResource() {
        int resource =      R.drawable.background_touch_black;
        resource = color.equals("light_black") ? R.drawable.background_touch_black : resource;
        resource = color.equals("light_blue") ? R.drawable.background_touch_blue : resource;
        resource = color.equals("light_green") ? R.drawable.background_touch_green : resource;
        resource = color.equals("light_pink") ? R.drawable.background_touch_pink : resource;
        resource = color.equals("light_purple") ? R.drawable.background_touch_purple : resource;
        resource = color.equals("light_red") ? R.drawable.background_touch_red : resource;
        resource = color.equals("light_white") ? R.drawable.background_touch_white : resource;
        resource = color.equals("light_yellow") ? R.drawable.background_touch_yellow : resource;
        resource = color.equals("dark_black") ? R.drawable.background_touch_black : resource;
        resource = color.equals("dark_blue") ? R.drawable.background_touch_blue : resource;
        resource = color.equals("dark_green") ? R.drawable.background_touch_green : resource;
        resource = color.equals("dark_pink") ? R.drawable.background_touch_pink : resource;
        resource = color.equals("dark_purple") ? R.drawable.background_touch_purple : resource;
        resource = color.equals("dark_red") ? R.drawable.background_touch_red : resource;
        resource = color.equals("dark_white") ? R.drawable.background_touch_white : resource;
        resource = color.equals("dark_yellow") ? R.drawable.background_touch_yellow : resource;
        return resource;
    }

    /**
     * Unlike the other tables, this returns a loaded Drawable rather than an id. It goes through
     * the private getDrawable helper, so a new Drawable object is produced on each call.
     */
    public Drawable getDialogBackgroundDrawable() {
        int background =      R.drawable.dialog_light_black;
        background = color.equals("light_black") ? R.drawable.dialog_light_black : background;
        background = color.equals("light_blue") ? R.drawable.dialog_light_blue : background;
        background = color.equals("light_green") ? R.drawable.dialog_light_green : background;
        background = color.equals("light_pink") ? R.drawable.dialog_light_pink : background;
        background = color.equals("light_purple") ? R.drawable.dialog_light_purple : background;
        background = color.equals("light_red") ? R.drawable.dialog_light_red : background;
        background = color.equals("light_white") ? R.drawable.dialog_light_white : background;
        background = color.equals("light_yellow") ? R.drawable.dialog_light_yellow : background;
        background = color.equals("dark_black") ? R.drawable.dialog_dark_black : background;
        background = color.equals("dark_blue") ? R.drawable.dialog_dark_blue : background;
        background = color.equals("dark_green") ? R.drawable.dialog_dark_green : background;
        background = color.equals("dark_pink") ? R.drawable.dialog_dark_pink : background;
        background = color.equals("dark_purple") ? R.drawable.dialog_dark_purple : background;
        background = color.equals("dark_red") ? R.drawable.dialog_dark_red : background;
        background = color.equals("dark_white") ? R.drawable.dialog_dark_white : background;
        background = color.equals("dark_yellow") ? R.drawable.dialog_dark_yellow : background;
        return getDrawable(background);
    }

    /**
     * Resolved button label color. Light themes use the _900 shade of their hue, and dark themes
     * use the _300 shade, or white for dark_white, so the label contrasts with the button drawable
     * chosen by getButtonResource.
     */
    public int getButtonTextColor() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.grey_900 : resource;
        resource = color.equals("light_blue") ? R.color.blue_900 : resource;
        resource = color.equals("light_green") ? R.color.green_900 : resource;
        resource = color.equals("light_pink") ? R.color.pink_900 : resource;
        resource = color.equals("light_purple") ? R.color.purple_900 : resource;
        resource = color.equals("light_red") ? R.color.red_900 : resource;
        resource = color.equals("light_white") ? R.color.grey_900 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_900 : resource;
        resource = color.equals("dark_black") ? R.color.grey_300 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_300 : resource;
        resource = color.equals("dark_green") ? R.color.green_300 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_300 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_300 : resource;
        resource = color.equals("dark_red") ? R.color.red_300 : resource;
        resource = color.equals("dark_white") ? R.color.white : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_300 : resource;
        return getColor(resource);
    }

    /**
     * Returns a drawable resource id. Light themes get gradient buttons and dark themes get flat
     * ones, and the default is a light black button outside both sets.
     */
    public int getButtonResource() {
        int resource =      R.drawable.button_light_black;
        resource = color.equals("light_black") ? R.drawable.button_gradient_light_black : resource;
        resource = color.equals("light_blue") ? R.drawable.button_gradient_light_blue : resource;
        resource = color.equals("light_green") ? R.drawable.button_gradient_light_green : resource;
        resource = color.equals("light_pink") ? R.drawable.button_gradient_light_pink : resource;
        resource = color.equals("light_purple") ? R.drawable.button_gradient_light_purple : resource;
        resource = color.equals("light_red") ? R.drawable.button_gradient_light_red : resource;
        resource = color.equals("light_white") ? R.drawable.button_gradient_light_white : resource;
        resource = color.equals("light_yellow") ? R.drawable.button_gradient_light_yellow : resource;
        resource = color.equals("dark_black") ? R.drawable.button_dark_black : resource;
        resource = color.equals("dark_blue") ? R.drawable.button_dark_blue : resource;
        resource = color.equals("dark_green") ? R.drawable.button_dark_green : resource;
        resource = color.equals("dark_pink") ? R.drawable.button_dark_pink : resource;
        resource = color.equals("dark_purple") ? R.drawable.button_dark_purple : resource;
        resource = color.equals("dark_red") ? R.drawable.button_dark_red : resource;
        resource = color.equals("dark_white") ? R.drawable.button_dark_white : resource;
        resource = color.equals("dark_yellow") ? R.drawable.button_dark_yellow : resource;
        return resource;
    }

    /**
     * For the sixteen known keys this returns a color resource id: _300 shades for light themes
     * and _600 shades for dark ones, with grey for black and white.
     */
    public int getButtonResourceColor() {
        int resource =      R.drawable.button_light_black;
        resource = color.equals("light_black") ? R.color.grey_300 : resource;
        resource = color.equals("light_blue") ? R.color.blue_300 : resource;
        resource = color.equals("light_green") ? R.color.green_300 : resource;
        resource = color.equals("light_pink") ? R.color.pink_300 : resource;
        resource = color.equals("light_purple") ? R.color.purple_300 : resource;
        resource = color.equals("light_red") ? R.color.red_300 : resource;
        resource = color.equals("light_white") ? R.color.grey_300 : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_300 : resource;
        resource = color.equals("dark_black") ? R.color.grey_600 : resource;
        resource = color.equals("dark_blue") ? R.color.blue_600 : resource;
        resource = color.equals("dark_green") ? R.color.green_600 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_600 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_600 : resource;
        resource = color.equals("dark_red") ? R.color.red_600 : resource;
        resource = color.equals("dark_white") ? R.color.grey_600 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_600 : resource;
        return resource;
    }

    /**
     * Returns an unresolved color resource id. Light themes mostly use _900 shades, dark themes
     * use _500, and light_black, light_white and dark_black use white.
     */
    private int getDrawableColor() {
        int resource =      R.color.white;
        resource = color.equals("light_black") ? R.color.white : resource;
        resource = color.equals("light_blue") ? R.color.blue_900 : resource;
        resource = color.equals("light_green") ? R.color.green_900 : resource;
        resource = color.equals("light_pink") ? R.color.pink_900 : resource;
        resource = color.equals("light_purple") ? R.color.purple_900 : resource;
        resource = color.equals("light_red") ? R.color.red_900 : resource;
        resource = color.equals("light_white") ? R.color.white : resource;
        resource = color.equals("light_yellow") ? R.color.yellow_900 : resource;
        resource = color.equals("dark_black") ? R.color.white : resource;
        resource = color.equals("dark_blue") ? R.color.blue_500 : resource;
        resource = color.equals("dark_green") ? R.color.green_500 : resource;
        resource = color.equals("dark_pink") ? R.color.pink_500 : resource;
        resource = color.equals("dark_purple") ? R.color.purple_500 : resource;
        resource = color.equals("dark_red") ? R.color.red_500 : resource;
        resource = color.equals("dark_white") ? R.color.grey_500 : resource;
        resource = color.equals("dark_yellow") ? R.color.yellow_500 : resource;
        return resource;
    }

    /**
     * Resolved color value for Sunday cell text: grey_900 on every light theme and grey_100 on
     * dark themes, with grey_500 for dark_white.
     */
    public int getCellSundayTextColor() {
        int resource =      R.color.grey_900;
        resource = color.equals("light_black") ? R.color.grey_900 : resource;
        resource = color.equals("light_blue") ? R.color.grey_900 : resource;
        resource = color.equals("light_green") ? R.color.grey_900 : resource;
        resource = color.equals("light_pink") ? R.color.grey_900 : resource;
        resource = color.equals("light_purple") ? R.color.grey_900 : resource;
        resource = color.equals("light_red") ? R.color.grey_900 : resource;
        resource = color.equals("light_white") ? R.color.grey_900 : resource;
        resource = color.equals("light_yellow") ? R.color.grey_900 : resource;
        resource = color.equals("dark_black") ? R.color.grey_100 : resource;
        resource = color.equals("dark_blue") ? R.color.grey_100 : resource;
        resource = color.equals("dark_green") ? R.color.grey_100 : resource;
        resource = color.equals("dark_pink") ? R.color.grey_100 : resource;
        resource = color.equals("dark_purple") ? R.color.grey_100 : resource;
        resource = color.equals("dark_red") ? R.color.grey_100 : resource;
        resource = color.equals("dark_white") ? R.color.grey_500 : resource;
        resource = color.equals("dark_yellow") ? R.color.grey_100 : resource;
        return getColor(resource);
    }

    /**
     * The name is spelled as it stands, so callers must use this exact spelling. The value depends
     * only on light or dark: grey_900 for light themes and grey_300 for dark ones.
     */
    public int getCalcultatorTextColor() {
        int resource =      R.color.grey_900;
        resource = color.equals("light_black") ? R.color.grey_900 : resource;
        resource = color.equals("light_blue") ? R.color.grey_900 : resource;
        resource = color.equals("light_green") ? R.color.grey_900 : resource;
        resource = color.equals("light_pink") ? R.color.grey_900 : resource;
        resource = color.equals("light_purple") ? R.color.grey_900 : resource;
        resource = color.equals("light_red") ? R.color.grey_900 : resource;
        resource = color.equals("light_white") ? R.color.grey_900 : resource;
        resource = color.equals("light_yellow") ? R.color.grey_900 : resource;
        resource = color.equals("dark_black") ? R.color.grey_300 : resource;
        resource = color.equals("dark_blue") ? R.color.grey_300 : resource;
        resource = color.equals("dark_green") ? R.color.grey_300 : resource;
        resource = color.equals("dark_pink") ? R.color.grey_300 : resource;
        resource = color.equals("dark_purple") ? R.color.grey_300 : resource;
        resource = color.equals("dark_red") ? R.color.grey_300 : resource;
        resource = color.equals("dark_white") ? R.color.grey_300 : resource;
        resource = color.equals("dark_yellow") ? R.color.grey_300 : resource;
        return getColor(resource);
    }

    /**
     * Returns a color resource id, not a color value, so resolve it with getColor before passing
     * it to a color setter. The values are the same as the calculator text colors.
     */
    public int getTabSelectedColor() {
        int resource =      R.color.grey_900;
        resource = color.equals("light_black") ? R.color.grey_900 : resource;
        resource = color.equals("light_blue") ? R.color.grey_900 : resource;
        resource = color.equals("light_green") ? R.color.grey_900 : resource;
        resource = color.equals("light_pink") ? R.color.grey_900 : resource;
        resource = color.equals("light_purple") ? R.color.grey_900 : resource;
        resource = color.equals("light_red") ? R.color.grey_900 : resource;
        resource = color.equals("light_white") ? R.color.grey_900 : resource;
        resource = color.equals("light_yellow") ? R.color.grey_900 : resource;
        resource = color.equals("dark_black") ? R.color.grey_300 : resource;
        resource = color.equals("dark_blue") ? R.color.grey_300 : resource;
        resource = color.equals("dark_green") ? R.color.grey_300 : resource;
        resource = color.equals("dark_pink") ? R.color.grey_300 : resource;
        resource = color.equals("dark_purple") ? R.color.grey_300 : resource;
        resource = color.equals("dark_red") ? R.color.grey_300 : resource;
        resource = color.equals("dark_white") ? R.color.grey_300 : resource;
        resource = color.equals("dark_yellow") ? R.color.grey_300 : resource;
        return resource;
    }

    /**
     * Returns a drawable resource id. light_black shares cell_light_white with light_white,
     * dark_black uses cell_dark_grey, and the default cell_light_black applies only to unknown
     * keys.
     */
    public int getCellNormalResource() {
        int resource =      R.drawable.cell_light_black;
        resource = color.equals("light_black") ? R.drawable.cell_light_white : resource;
        resource = color.equals("light_blue") ? R.drawable.cell_light_blue : resource;
        resource = color.equals("light_green") ? R.drawable.cell_light_green : resource;
        resource = color.equals("light_pink") ? R.drawable.cell_light_pink : resource;
        resource = color.equals("light_purple") ? R.drawable.cell_light_purple : resource;
        resource = color.equals("light_red") ? R.drawable.cell_light_red : resource;
        resource = color.equals("light_white") ? R.drawable.cell_light_white : resource;
        resource = color.equals("light_yellow") ? R.drawable.cell_light_yellow : resource;
        resource = color.equals("dark_black") ? R.drawable.cell_dark_grey : resource;
        resource = color.equals("dark_blue") ? R.drawable.cell_dark_blue : resource;
        resource = color.equals("dark_green") ? R.drawable.cell_dark_green : resource;
        resource = color.equals("dark_pink") ? R.drawable.cell_dark_pink : resource;
        resource = color.equals("dark_purple") ? R.drawable.cell_dark_purple : resource;
        resource = color.equals("dark_red") ? R.drawable.cell_dark_red : resource;
        resource = color.equals("dark_white") ? R.drawable.cell_dark_white : resource;
        resource = color.equals("dark_yellow") ? R.drawable.cell_dark_yellow : resource;
        return resource;
    }

    /**
     * Light colored themes get the dark cell of their own hue, light_black and light_white get
     * cell_light_blue, and every dark theme gets cell_dark_black.
     */
    public int getCellSundayResource() {
        int resource =      R.drawable.cell_dark_black;
        resource = color.equals("light_black") ? R.drawable.cell_light_blue : resource;
        resource = color.equals("light_blue") ? R.drawable.cell_dark_blue : resource;
        resource = color.equals("light_green") ? R.drawable.cell_dark_green : resource;
        resource = color.equals("light_pink") ? R.drawable.cell_dark_pink : resource;
        resource = color.equals("light_purple") ? R.drawable.cell_dark_purple : resource;
        resource = color.equals("light_red") ? R.drawable.cell_dark_red : resource;
        resource = color.equals("light_white") ? R.drawable.cell_light_blue : resource;
        resource = color.equals("light_yellow") ? R.drawable.cell_dark_yellow : resource;
        resource = color.equals("dark_black") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_blue") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_green") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_pink") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_purple") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_red") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_white") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_yellow") ? R.drawable.cell_dark_black : resource;
        return resource;
    }

    /**
     * Light themes get a focused cell in their own hue, and every dark theme shares the single
     * cell_focused drawable.
     */
    public int getCellFocusedResource() {
        int resource =      R.drawable.cell_focused_black;
        resource = color.equals("light_black") ? R.drawable.cell_focused_black : resource;
        resource = color.equals("light_blue") ? R.drawable.cell_focused_blue : resource;
        resource = color.equals("light_green") ? R.drawable.cell_focused_green : resource;
        resource = color.equals("light_pink") ? R.drawable.cell_focused_pink : resource;
        resource = color.equals("light_purple") ? R.drawable.cell_focused_purple : resource;
        resource = color.equals("light_red") ? R.drawable.cell_focused_red : resource;
        resource = color.equals("light_white") ? R.drawable.cell_focused_white : resource;
        resource = color.equals("light_yellow") ? R.drawable.cell_focused_yellow : resource;
        resource = color.equals("dark_black") ? R.drawable.cell_focused : resource;
        resource = color.equals("dark_blue") ? R.drawable.cell_focused : resource;
        resource = color.equals("dark_green") ? R.drawable.cell_focused : resource;
        resource = color.equals("dark_pink") ? R.drawable.cell_focused : resource;
        resource = color.equals("dark_purple") ? R.drawable.cell_focused : resource;
        resource = color.equals("dark_red") ? R.drawable.cell_focused : resource;
        resource = color.equals("dark_white") ? R.drawable.cell_focused : resource;
        resource = color.equals("dark_yellow") ? R.drawable.cell_focused : resource;
        return resource;
    }

    /**
     * Light themes use gradient cells, and all dark themes plus unknown keys use cell_dark_black,
     * the same cell as dark Sundays.
     */
    public int getCellBalanceResource() {
        int resource =      R.drawable.cell_dark_black;
        resource = color.equals("light_black") ? R.drawable.cell_gradient_light_black : resource;
        resource = color.equals("light_blue") ? R.drawable.cell_gradient_light_blue : resource;
        resource = color.equals("light_green") ? R.drawable.cell_gradient_light_green : resource;
        resource = color.equals("light_pink") ? R.drawable.cell_gradient_light_pink : resource;
        resource = color.equals("light_purple") ? R.drawable.cell_gradient_light_purple : resource;
        resource = color.equals("light_red") ? R.drawable.cell_gradient_light_red : resource;
        resource = color.equals("light_white") ? R.drawable.cell_gradient_light_white : resource;
        resource = color.equals("light_yellow") ? R.drawable.cell_gradient_light_yellow : resource;
        resource = color.equals("dark_black") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_blue") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_green") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_pink") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_purple") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_red") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_white") ? R.drawable.cell_dark_black : resource;
        resource = color.equals("dark_yellow") ? R.drawable.cell_dark_black : resource;
        return resource;
    }

    /**
     * The oval hue follows getAccentTextColor for each theme, for example red on both blue themes
     * and yellow on both green themes. dark_white uses the light blue oval. Unknown keys get
     * cell_focused_black.
     */
    public int getCalendarFocusedDay() {
        int resource =      R.drawable.cell_focused_black;
        resource = color.equals("light_black") ? R.drawable.oval_light_blue : resource;
        resource = color.equals("light_blue") ? R.drawable.oval_light_red : resource;
        resource = color.equals("light_green") ? R.drawable.oval_light_yellow : resource;
        resource = color.equals("light_pink") ? R.drawable.oval_light_red : resource;
        resource = color.equals("light_purple") ? R.drawable.oval_light_red : resource;
        resource = color.equals("light_red") ? R.drawable.oval_light_blue : resource;
        resource = color.equals("light_white") ? R.drawable.oval_light_blue : resource;
        resource = color.equals("light_yellow") ? R.drawable.oval_light_red : resource;
        resource = color.equals("dark_black") ? R.drawable.oval_dark_blue : resource;
        resource = color.equals("dark_blue") ? R.drawable.oval_dark_red : resource;
        resource = color.equals("dark_green") ? R.drawable.oval_dark_yellow : resource;
        resource = color.equals("dark_pink") ? R.drawable.oval_dark_red : resource;
        resource = color.equals("dark_purple") ? R.drawable.oval_dark_red : resource;
        resource = color.equals("dark_red") ? R.drawable.oval_dark_blue : resource;
        resource = color.equals("dark_white") ? R.drawable.oval_light_blue : resource;
        resource = color.equals("dark_yellow") ? R.drawable.oval_dark_red : resource;
        return resource;
    }

    /**
     * Only the two white themes get the black arrow, because their toolbars are light, as
     * getToolbarBackgroundResource shows. Every other key, unknown ones included, gets the white
     * arrow.
     */
    public int getNavigationIcon() {
        int resource =      R.drawable.left_white;
        resource = color.equals("light_white") ? R.drawable.left_black : resource;
        resource = color.equals("dark_white") ? R.drawable.left_black : resource;
        return resource;
    }

    /**
     * Substring test on light: keys containing it give black, and every other key, dark or
     * unknown, gives white.
     */
    public int getTabNavigationColor() {
        int resource =      R.color.white;
        resource = color.contains("light") ? R.color.black : resource;
        return getColor(resource);
    }

    /**
     * Picks a string resource per theme. light_black shares the white entry, all eight dark themes
     * share one dark entry, and unknown keys fall back to the generic id.
     */
    public String getNativeId() {
        int resource =      R.string.google_ads_native_id;
        resource = color.equals("light_black") ? R.string.google_ads_native_white : resource;
        resource = color.equals("light_blue") ? R.string.google_ads_native_blue : resource;
        resource = color.equals("light_green") ? R.string.google_ads_native_green : resource;
        resource = color.equals("light_pink") ? R.string.google_ads_native_pink : resource;
        resource = color.equals("light_purple") ? R.string.google_ads_native_purple : resource;
        resource = color.equals("light_red") ? R.string.google_ads_native_red : resource;
        resource = color.equals("light_white") ? R.string.google_ads_native_white : resource;
        resource = color.equals("light_yellow") ? R.string.google_ads_native_yellow : resource;
        resource = color.equals("dark_black") ? R.string.google_ads_native_dark : resource;
        resource = color.equals("dark_blue") ? R.string.google_ads_native_dark : resource;
        resource = color.equals("dark_green") ? R.string.google_ads_native_dark : resource;
        resource = color.equals("dark_pink") ? R.string.google_ads_native_dark : resource;
        resource = color.equals("dark_purple") ? R.string.google_ads_native_dark : resource;
        resource = color.equals("dark_red") ? R.string.google_ads_native_dark : resource;
        resource = color.equals("dark_white") ? R.string.google_ads_native_dark : resource;
        resource = color.equals("dark_yellow") ? R.string.google_ads_native_dark : resource;
        return context.getResources().getString(resource);
    }

    /**
     * Sets an SRC_ATOP filter on the drawable the image already holds and sets that same drawable
     * back on the view. Precondition: the image must have a drawable, otherwise setColorFilter is
     * called on null and throws.
     */
    public void changeDrawableColor(ImageView imageView, int newColor) {
        Drawable drawable = imageView.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(newColor, MODE_ATOP));
        imageView.setImageDrawable(drawable);
    }

    /**
     * Precondition: the image must already have a drawable. The tinted drawable is the same object
     * that was read from the view.
     */
    public void updateDrawableTint(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        imageView.setImageDrawable(changeDrawableTint(drawable));
    }

    /**
     * The filter is set on the drawable that was passed in, and that same object is returned
     * rather than a copy, so every holder of that instance sees the change.
     */
    public Drawable changeDrawableTint(Drawable drawable) {
        drawable.setColorFilter(new PorterDuffColorFilter(getDrawableColor(), Mode.MULTIPLY));
        return drawable;
    }

    /**
     * Multiplies by the screen density and truncates toward zero. For example, 5 dp at density
     * 2.75 is 13.75, which becomes 13 px, and 0 dp is always 0.
     */
    public int getDP(int dp) {
        final float scale= context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Resolves a color resource id into an ARGB value. An id that is not a color resource makes
     * Resources throw NotFoundException.
     */
    public int getColor(int resource) {
        return context.getResources().getColor(resource);
    }

    /**
     * Resolved form of getAccentBackgroundResource, needed wherever an API takes a color value,
     * such as the tab indicator.
     */
    public int getAccentColor() {
        return context.getResources().getColor(getAccentBackgroundResource());
    }

    /**
     * Resolved form of getToolbarBackgroundResource, for callers that need the toolbar color as a
     * value rather than as a resource.
     */
    public int getToolbarColor() {
        return context.getResources().getColor(getToolbarBackgroundResource());
    }

    /**
     * Resolved form of getBackgroundResource, for the same purpose as getToolbarColor.
     */
    public int getBackgroundColor() {
        return context.getResources().getColor(getBackgroundResource());
    }

    /**
     * Loads a drawable resource through the context's Resources. getDialogBackgroundDrawable
     * relies on it.
     */
    private Drawable getDrawable(int resource) {
        return context.getResources().getDrawable(resource);
    }
}
