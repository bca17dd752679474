/*
 * Turns a main button that is already in a layout into a toggle for a column of sub buttons. The
 * constructor hides each sub view, adds any that has no parent to the main button's parent, and
 * installs a click listener on the main button that switches between open() and close(). open()
 * reads the main button's FrameLayout params, so the main view must sit in a FrameLayout with
 * explicit pixel size and margins. Each sub view also needs a fixed pixel width, as
 * SubActionButton gives it. The open flag is the only state the click listener and the two methods
 * share.
 */
package mic.app.gastosdiarios.floatingbutton;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Menu of sub buttons stacked above a main button; tapping the main button shows or hides them.
 */
public class FloatingActionMenu {
    private View mainActionView;
    private ArrayList<View> subActionViews;
    private int gap;
    /**
     * Tracks which way the next tap on the main button goes; only open() sets it true and only
     * close() sets it false.
     */
    private boolean open = false;

    private FloatingActionMenu(Context context, View mainActionView, ArrayList<View> subActionViews) {
        this.mainActionView = mainActionView;
        this.subActionViews = subActionViews;
        // Gap between buttons is 8dp in pixels, e.g. 16px at density 2.
        gap = (int) (8 * context.getResources().getDisplayMetrics().density);

        // getParent() must be non-null here, so the main view has to be attached before build()
        // runs.
        ViewGroup content = (ViewGroup) mainActionView.getParent();
        for (View view : subActionViews) {
            view.setVisibility(View.GONE);
            // A sub view that already has a parent stays where it is; only detached views are
            // added next to the main button.
            if (view.getParent() == null) {
                content.addView(view);
            }
        }

        // This replaces any click listener already set on the main view.
        mainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) {
                    close(true);
                } else {
                    open();
                }
            }
        });
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Only hides the sub views and clears the flag; their positions are recomputed on the next
     * open().
     */
    public void close(boolean animated) {
        for (View view : subActionViews) {
            view.setVisibility(View.GONE);
        }
        open = false;
    }

    /**
     * The last sub button sits right above the main button, the first one at the top.
     */
    private void open() {
        FrameLayout.LayoutParams main = (FrameLayout.LayoutParams) mainActionView.getLayoutParams();
        // Bottom margin of the lowest sub button clears the main button plus one gap, e.g. margin
        // 32 + height 112 + gap 16 = 160.
        int bottom = main.bottomMargin + main.height + gap;
        for (int i = subActionViews.size() - 1; i >= 0; i--) {
            View view = subActionViews.get(i);
            // The width is used for both sides, so it must be a real pixel size; MATCH_PARENT or
            // WRAP_CONTENT would give a negative size.
            int size = view.getLayoutParams().width;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
            // The right margin centres the sub button over the main one: 32 + (112 - 80) / 2 = 48
            // for an 80px sub button.
            params.setMargins(0, 0, main.rightMargin + (main.width - size) / 2, bottom);
            view.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);
            // Raises the sub button above its siblings so the other children of the parent do not
            // cover it.
            view.bringToFront();
            // The next (earlier) sub button goes one size and gap higher, e.g. 160 + 80 + 16 =
            // 256.
            bottom += size + gap;
        }
        open = true;
    }

    public static class Builder {
        private Context context;
        private View mainActionView;
        private ArrayList<View> subActionViews = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addSubActionView(View view) {
            subActionViews.add(view);
            return this;
        }

        public Builder attachTo(View view) {
            mainActionView = view;
            return this;
        }

        public Builder enableAnimations() {
            return this;
        }

        /**
         * attachTo() must be called first; with no main view the constructor fails at getParent().
         */
        public FloatingActionMenu build() {
            return new FloatingActionMenu(context, mainActionView, subActionViews);
        }
    }
}
