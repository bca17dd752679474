/*
 * Maps ItemTouchHelper's callbacks onto an ItemTouchHelperAdapter, passing adapter positions
 * instead of view holders.
 */
package mic.app.gastosdiarios.adapters.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long-press drags up and down, swipes go START or END; both are handed to the adapter.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter adapter;

    public ItemTouchCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        // Drags are allowed only vertically and swipes only horizontally; ItemTouchHelper ignores
        // any other direction.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Called repeatedly as the item crosses others; the adapter's boolean is returned
        // unchanged, and true tells ItemTouchHelper the move happened.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // direction is START or END, matching the swipe flags above.
        adapter.onItemSwiped(viewHolder.getAdapterPosition(), direction);
    }
}
