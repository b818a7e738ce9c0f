package unnamed;

import android.util.SparseIntArray;

import java.util.List;

public abstract class SparseValueMapper<T> {
    private SparseIntArray values = new SparseIntArray();

    // -255 when the item at the position is null
    public final int getValueAt(List<T> items, int position) {
        T item = items.get(position);
        if (item != null)
            return getItemValue(item);
        // A null item yields -255 without calling getItemValue, so subclasses never receive null.
        // An out-of-range position makes items.get throw.
        return -255;
    }

    // -404 when no value is mapped for the key
    public final int getValue(int key) {
        return this.values.get(key, -404);
    }

    /**
     * getValueAt never passes null here.
     */
    protected abstract int getItemValue(T item);
}
