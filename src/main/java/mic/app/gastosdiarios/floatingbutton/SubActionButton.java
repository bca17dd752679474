/*
 * Builds a small clickable FrameLayout button, optionally with an icon inset inside it. It is
 * sized to a 40dp square and given bottom-right FrameLayout params, but it is not added to any
 * parent. FloatingActionMenu later adds it next to the main button and reads the width of these
 * params to stack it.
 */
package mic.app.gastosdiarios.floatingbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Small round button of a FloatingActionMenu; the menu places it in the content view.
 */
public class SubActionButton extends FrameLayout {

    public SubActionButton(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private View contentView;
        private Drawable background;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundDrawable(Drawable drawable) {
            background = drawable;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public SubActionButton build() {
            SubActionButton button = new SubActionButton(context);
            button.setBackground(background);
            button.setClickable(true);
            // 40dp in pixels, e.g. 120px at density 3.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            if (contentView != null) {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // The icon is inset by a fifth of the size on every side, e.g. 24px each side of a
                // 120px button, leaving 72px.
                params.setMargins(size / 5, size / 5, size / 5, size / 5);
                button.addView(contentView, params);
            }
            // Explicit params are needed because FloatingActionMenu.open() reads
            // getLayoutParams().width before the view has ever been laid out.
            button.setLayoutParams(new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT));
            return button;
        }
    }
}
