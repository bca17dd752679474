/*
 * Describes what a TapTargetView highlights and how it looks. The static factories create an
 * instance and the chained setters fill in the id, the colour resource ids and whether it can be
 * cancelled. TapTargetView, in the same package, reads the package-private fields and calls
 * getView at each draw. A toolbar target keeps the toolbar in both fields, so the toolbar itself
 * is the fallback view.
 */
package mic.app.gastosdiarios.taptargetview;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

/**
 * What a TapTargetView points at: a view (or a toolbar's navigation button), texts and colors.
 */
public class TapTarget {
    View view;
    Toolbar toolbar;
    String title;
    String description;
    int id;
    int outerCircleColor;
    int targetCircleColor;
    /**
     * Defaults to true, so a tap outside the target dismisses the overlay unless cancelable(false)
     * is called.
     */
    boolean cancelable = true;

    private TapTarget(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, String title, String description) {
        return new TapTarget(view, title, description);
    }

    public static TapTarget forToolbarNavigationIcon(Toolbar toolbar, String title, String description) {
        // The toolbar doubles as the view, so getView returns the whole toolbar when no navigation
        // button is found.
        TapTarget target = new TapTarget(toolbar, title, description);
        target.toolbar = toolbar;
        return target;
    }

    /**
     * The toolbar's navigation button is looked up when drawing, as it may be set after the call.
     */
    View getView() {
        if (toolbar != null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                // Matches the button by drawable identity, not equality, against the icon the
                // toolbar holds at that moment.
                if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                    return child;
                }
            }
        }
        return view;
    }

    public TapTarget id(int id) {
        this.id = id;
        return this;
    }

    /**
     * Takes a colour resource id, not an ARGB value; TapTargetView resolves it through
     * getResources().getColor when drawing.
     */
    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColor = colorRes;
        return this;
    }

    public TapTarget targetCircleColor(int colorRes) {
        targetCircleColor = colorRes;
        return this;
    }

    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TapTarget drawShadow(boolean drawShadow) {
        return this;
    }

    public TapTarget tintTarget(boolean tintTarget) {
        return this;
    }
}
