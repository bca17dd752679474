// Plain stand-in for TourGuide, written for this project from its callers.
package tourguide.tourguide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a tour step's tip above or below a view, on the decor view; touches pass through it to
 * the screen. cleanUp removes it.
 */
public class TourGuide {
    public enum Technique {Click}

    private Activity activity;
    private ToolTip toolTip;
    private LinearLayout tipView;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    /**
     * The pointer is ignored, so none is drawn, unlike TourGuide, which animates a given Pointer.
     */
    public TourGuide setPointer(Pointer pointer) {
        return this;
    }

    public TourGuide playOn(final View target) {
        cleanUp();
        tipView = new LinearLayout(activity);
        tipView.setOrientation(LinearLayout.VERTICAL);
        tipView.setBackgroundColor(toolTip.backgroundColor);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        tipView.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setText(toolTip.title);
        title.setTextColor(toolTip.textColor);
        title.setTextSize(18);
        TextView description = new TextView(activity);
        description.setText(toolTip.description);
        description.setTextColor(toolTip.textColor);
        tipView.addView(title);
        tipView.addView(description);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        params.setMargins(padding, 0, padding, 0);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(tipView, params);

        // The target may not be laid out yet, so the tip is placed after layout
        final View tip = tipView;
        target.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                target.getLocationOnScreen(location);
                // Only vertical gravity is read, so the tip always spans the width and never sits
                // left or right of the target, unlike TourGuide.
                boolean above = (toolTip.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
                tip.setTranslationY(above ? location[1] - tip.getHeight() : location[1] + target.getHeight());
            }
        });
        return this;
    }

    public void cleanUp() {
        if (tipView != null && tipView.getParent() != null) {
            ((ViewGroup) tipView.getParent()).removeView(tipView);
        }
        tipView = null;
    }
}
