package mic.app.gastosdiarios.adapters.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Asks the owner of the ItemTouchHelper to start dragging a holder.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
