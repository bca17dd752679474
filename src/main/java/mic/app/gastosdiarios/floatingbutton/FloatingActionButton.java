/*
 * Builds a clickable round FrameLayout button, optionally wrapping an icon view, and adds it
 * straight into the activity's content view at the bottom-right corner. The Builder only collects
 * the context, content view and background. build() does the sizing and attaching, reading the
 * button size and margin from dimension resources. Those layout params are what FloatingActionMenu
 * later reads to stack its sub buttons above the button.
 */
package mic.app.gastosdiarios.floatingbutton;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mic.app.gastosdiarios.R;

/**
 * Round main button; its Builder attaches it at the bottom-right of the activity's content view.
 */
public class FloatingActionButton extends FrameLayout {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private View contentView;
        private Drawable background;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setBackgroundDrawable(int resId) {
            return setBackgroundDrawable(context.getResources().getDrawable(resId));
        }

        public Builder setBackgroundDrawable(Drawable drawable) {
            background = drawable;
            return this;
        }

        public FloatingActionButton build() {
            // The button is created, filled and attached in one call, so each build() adds another
            // button to the screen.
            FloatingActionButton button = new FloatingActionButton(context);
            button.setBackground(background);
            button.setClickable(true);
            int size = context.getResources().getDimensionPixelSize(R.dimen.action_button_size);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.action_button_margin);
            if (contentView != null) {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // The icon is inset by a quarter of the button size on every side; with a 56px
                // button that is 14px each side, leaving a 28px square for the content.
                params.setMargins(size / 4, size / 4, size / 4, size / 4);
                button.addView(contentView, params);
            }
            // Width and height both equal size, so the button is square; FloatingActionMenu reads
            // these width, height and margin values when it opens.
            LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(margin, margin, margin, margin);
            // The cast requires the Builder's context to be an Activity; any other Context throws
            // ClassCastException here.
            ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            content.addView(button, params);
            return button;
        }
    }
}
