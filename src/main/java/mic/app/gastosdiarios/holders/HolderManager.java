package mic.app.gastosdiarios.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Common type of the home card holders.
 */
public class HolderManager extends RecyclerView.ViewHolder {

    public HolderManager(View view) {
        super(view);
    }
}
