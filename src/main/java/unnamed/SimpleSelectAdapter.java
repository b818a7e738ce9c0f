/*
 * Single-selection list: selectedPosition holds the chosen index, or -1 for none. convert marks a
 * row's view selected when its adapter position matches, and setSelectedPosition moves the
 * selection and refreshes the affected rows.
 */
package unnamed;

import com.sellevia.qweather.R;
import com.sellevia.qweather.data.SimpleItem;

import java.util.List;

public class SimpleSelectAdapter extends BaseQuickAdapter<SimpleItem, BaseViewHolder> {

    private int selectedPosition=-1;

    public SimpleSelectAdapter(int layoutResId, List<SimpleItem> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder holder, SimpleItem item) {
        holder.setText(R.id.tv_simple,item.getItem());
        if (holder.getAdapterPosition()==selectedPosition){
            holder.itemView.setSelected(true);
        }else {
            holder.itemView.setSelected(false);
        }
    }

    public void setSelectedPosition(int selectedPosition) {

        // Item flags change only when moving from one selection to another; a move from or to -1
        // only refreshes the row views.
        if (this.selectedPosition !=-1&&selectedPosition!=-1){
            getData().get(this.selectedPosition).setSelected(false);
            notifyItemChanged(this.selectedPosition);
            getData().get(selectedPosition).setSelected(true);
        }

        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);

    }

    public SimpleItem getSelectedItem(){

        // Returns null while nothing is selected.
        if (selectedPosition!=-1){
            return getItem(selectedPosition);
        }

        return null;
    }
}
