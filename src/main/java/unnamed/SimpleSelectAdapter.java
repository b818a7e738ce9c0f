package unnamed;

import com.sellevia.qweather.R;
import com.sellevia.qweather.data.SimpleItem;

import java.util.List;

public class SimpleSelectAdapter extends lt<SimpleItem, lu> {

    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition=-1;

    public SimpleSelectAdapter(int layoutResId, List<SimpleItem> data) {
        super(layoutResId, data);
    }


    @Override
    protected void a(lu altHolder, SimpleItem item) {
        altHolder.a(R.id.tv_simple,item.getItem());
        // Both branches are needed because views are recycled and would otherwise keep an old
        // selected state.
        if (altHolder.getAdapterPosition()==selectedPosition){
            altHolder.itemView.setSelected(true);
        }else {
            altHolder.itemView.setSelected(false);
        }
    }

    public void setSelectedPosition(int selectedPosition) {

        // Item flags change only when moving from one real position to another. A first selection
        // from -1 updates the row but not the item's flag.
        if (this.selectedPosition !=-1&&selectedPosition!=-1){
            h().get(this.selectedPosition).setSelected(false);
            // The old row is redrawn so it shows as deselected.
            notifyItemChanged(this.selectedPosition);
            h().get(selectedPosition).setSelected(true);
        }

        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);

    }

    public SimpleItem getSelectedItem(){

        // Returns null while nothing is selected.
        if (selectedPosition!=-1){
            return b(selectedPosition);
        }

        return null;
    }
}
