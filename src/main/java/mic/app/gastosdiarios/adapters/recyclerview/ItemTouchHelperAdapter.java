package mic.app.gastosdiarios.adapters.recyclerview;

/**
 * Adapter side of ItemTouchCallback: a dragged item moved, or an item swiped in a direction.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSwiped(int position, int direction);
}
