/*
 * Binds hourly forecast entries to a horizontal list and sizes each row to one fifth of the screen
 * width, so about five hours fit across. Each row shows the temperature with a degree sign, the
 * time, and a weather icon found by the item's code.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sellevia.qweather.R;
import com.sellevia.qweather.app.WeatherApplication;
import com.sellevia.qweather.data.Weather;

import java.util.List;

public class HourlyAdapter extends BaseQuickAdapter<Weather.ForecastHourly, BaseViewHolder> {

    public HourlyAdapter(int layoutResId, List<Weather.ForecastHourly> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Weather.ForecastHourly item) {
        // Integer division gives each item a fifth of ScreenUtil.getScreenWidth(mContext). For example, 1080 gives 216
        // and 1082 also gives 216.
        int width = ScreenUtil.getScreenWidth(mContext) / 5;
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)
                holder.itemView.getLayoutParams();// 重新设置item 的宽

        // The returned params are changed in place, then set back on the view so the new width is
        // applied.
        lp.width = width;
        holder.itemView.setLayoutParams(lp);

        holder.setText(R.id.tv_hourly_temp,item.getTemp()+"°");
        holder.setText(R.id.tv_hourly_time,item.getTime());
        // An empty code uses key 0; a code that is not numeric makes parseInt throw.
        Drawable weatherDrawable = ContextCompat.getDrawable(holder.itemView.getContext(), WeatherApplication.weatherIcons.get(
                TextUtils.isEmpty(item.getCode()) ? 0 : Integer.parseInt(item.getCode())));
        // If no drawable resolves, the image view is left as it was.
        if (weatherDrawable != null) {
            holder.setImageDrawable(R.id.iv_hourly_weather,weatherDrawable);
        }
    }
}
