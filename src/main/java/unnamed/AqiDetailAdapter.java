/*
 * Binds each air-quality detail entry to a list row, showing its name, description and value, and
 * colours a swatch from that value. An empty value is written back onto the item as "-1" before
 * display, so the row shows -1 and the swatch takes the lowest band.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

import com.sellevia.qweather.R;
import com.sellevia.qweather.data.AqiDetailBean;

import java.util.List;

public class AqiDetailAdapter extends BaseQuickAdapter<AqiDetailBean, BaseViewHolder> {
    public AqiDetailAdapter(int layoutResId, List<AqiDetailBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AqiDetailBean item) {
        holder.setText(R.id.tv_aqi_name, item.getName());
        holder.setText(R.id.tv_aqi_desc, item.getDesc());
        if (TextUtils.isEmpty(item.getValue())) {
            item.setValue("-1");
        }
        holder.setText(R.id.tv_aqi_value, item.getValue() + "");
        // isDigitsOnly rejects "-1", signs and decimals such as "12.5", so those count as 0 and
        // get the first colour; only pure digit strings are parsed.
        int value = TextUtils.isDigitsOnly(item.getValue()) ?
                Integer.parseInt(item.getValue()) : 0;
        // Bands are inclusive upper bounds: for example, 120 fails 50 and 100 but passes 150, so
        // it gets (254, 136, 0); anything above 300 falls to the last branch.
        if (value <= 50) {
            holder.setBackgroundColor(R.id.view_aqi_qlty, Color.rgb(107, 205, 7));
        } else if (value <= 100) {
            holder.setBackgroundColor(R.id.view_aqi_qlty, Color.rgb(251, 208, 41));
        } else if (value <= 150) {
            holder.setBackgroundColor(R.id.view_aqi_qlty, Color.rgb(254, 136, 0));
        } else if (value <= 200) {
            holder.setBackgroundColor(R.id.view_aqi_qlty, Color.rgb(254, 0, 0));
        } else if (value <= 300) {
            holder.setBackgroundColor(R.id.view_aqi_qlty, Color.rgb(151, 4, 84));
        } else {
            holder.setBackgroundColor(R.id.view_aqi_qlty, Color.rgb(98, 0, 30));
        }
    }
}
