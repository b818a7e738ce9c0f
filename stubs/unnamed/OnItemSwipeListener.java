/*
 * Stand-in for the list adapter library's item swipe listener (not served by any registry),
 * written for this project from its callers.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemSwipeListener {
    /**
     * A swipe starts on this item.
     */
    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * The swipe of this item ended (the view is cleared).
     */
    void clearView(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * This item was swiped away; it is still in the adapter's data during the call.
     */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * The swiped item is drawn at this offset.
     */
    void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);
}
