// Plain stand-in for TourGuide's ToolTip, written for this project from its callers.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

/** Title, description, colors and placement of a tour step's tip. */
public class ToolTip {
    String title = "";
    String description = "";
    int textColor = Color.WHITE;
    int backgroundColor = Color.BLACK;
    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
