/*
 * Stand-in for the list adapter library's swipeable adapter (not served by any registry), written
 * for this project from its callers. The swipe itself is driven by
 * ItemDragAndSwipeCallback.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class BaseAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    boolean itemSwipeEnabled;
    OnItemSwipeListener onItemSwipeListener;

    public BaseAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Binds the item at this position to the holder.
     */
    public void bindItem(K holder, int position) {
        convert(holder, getItem(position));
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Enables swiping items away.
     */
    public void enableSwipeItem() {
        itemSwipeEnabled = true;
    }

    public void setOnItemSwipeListener(OnItemSwipeListener listener) {
        onItemSwipeListener = listener;
    }
}
