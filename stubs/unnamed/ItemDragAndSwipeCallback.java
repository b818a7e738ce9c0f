/*
 * Stand-in for the list adapter library's ItemTouchHelper callback (not served by any registry),
 * written for this project from its callers: it lets a BaseAdapter's items be swiped away.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDragAndSwipeCallback extends ItemTouchHelper.Callback {

    private final BaseAdapter adapter;
    private int swipeMoveFlags = ItemTouchHelper.END;

    public ItemDragAndSwipeCallback(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Sets the swipe directions (ItemTouchHelper flags, e.g. START | END).
     */
    public void setSwipeMoveFlags(int swipeMoveFlags) {
        this.swipeMoveFlags = swipeMoveFlags;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, adapter.itemSwipeEnabled ? swipeMoveFlags : 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position < 0 || position >= adapter.getData().size()) {
            return;
        }
        // The listener still sees the item before it is removed.
        if (adapter.onItemSwipeListener != null) {
            adapter.onItemSwipeListener.onItemSwiped(viewHolder, position);
        }
        adapter.getData().remove(position);
        adapter.notifyItemRemoved(position);
        // The items after it are bound again with their new positions.
        adapter.notifyItemRangeChanged(position, adapter.getData().size() - position);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder != null
                && adapter.onItemSwipeListener != null) {
            adapter.onItemSwipeListener.onItemSwipeStart(viewHolder, viewHolder.getAdapterPosition());
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (adapter.onItemSwipeListener != null) {
            adapter.onItemSwipeListener.clearView(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && adapter.onItemSwipeListener != null) {
            adapter.onItemSwipeListener.onItemSwipeMoving(c, viewHolder, dX, dY, isCurrentlyActive);
        }
    }
}
