/*
 * Stand-in for the list adapter library's view holder (not served by any registry), written for
 * this project from its callers: it finds and caches the item's views and sets their content.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class lu extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public lu(View view) {
        super(view);
    }

    /**
     * The view with this id inside the item, looked up once and then cached.
     */
    public View a(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * Sets the text of a TextView.
     */
    public lu a(int viewId, CharSequence text) {
        ((TextView) a(viewId)).setText(text);
        return this;
    }

    /**
     * Sets the background colour of a view.
     */
    public lu a(int viewId, int color) {
        a(viewId).setBackgroundColor(color);
        return this;
    }

    /**
     * Sets the drawable of an ImageView.
     */
    public lu a(int viewId, Drawable drawable) {
        ((ImageView) a(viewId)).setImageDrawable(drawable);
        return this;
    }
}
