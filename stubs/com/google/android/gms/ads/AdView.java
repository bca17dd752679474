// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Banner view that shows nothing. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void resume() {
    }

    public void destroy() {
    }
}
