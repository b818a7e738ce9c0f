/*
 * Renders saved weather cities as cards with name, weather text, temperature and icon, and puts a
 * theme-tinted location marker on the located city. onBindViewHolder routes every bind through
 * bindItem, which attaches a click handler that forwards to the listener from
 * setOnItemClickListener and then defers to the base bindItem; convert hands the drawing to
 * bindCity.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevia.qweather.R;
import com.sellevia.qweather.app.WeatherApplication;
import com.sellevia.qweather.data.WeatherCity;

import java.util.List;

public class CityAdapter extends BaseAdapter<WeatherCity, BaseViewHolder> {

    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    public CityAdapter(int layoutResId, List<WeatherCity> data) {
        super(layoutResId, data);
    }

    protected void bindCity(BaseViewHolder holder, WeatherCity item) {
        TextView text = (TextView) holder.getView(R.id.tv_card_city_name);
        // Only a value of 1 marks the located city. The else branch clears the drawables so that a
        // recycled card does not keep a marker left by a previous city.
        if (item.isLocate() == 1) {
            text.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ColorUtil.tintDrawable(R.drawable.ic_location, mContext, ColorUtil.getThemeColorId(mContext)) , null);
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }
        text.setText(item.getCityName());
        holder.setText(R.id.tv_card_weather, TextUtils.isEmpty(item.getWeatherText()) ? "NA" : item.getWeatherText());
        // An empty temperature shows "NA"; otherwise the unit is appended, so "23" becomes "23℃".
        holder.setText(R.id.tv_card_temp, TextUtils.isEmpty(item.getWeatherTemp()) ? "NA" : item.getWeatherTemp() + "℃");
        ImageView ivWeatherIcon = (ImageView) holder.getView(R.id.iv_card_weather);
        // An empty code uses key 0; a code that is not a number makes parseInt throw
        // NumberFormatException.
        ivWeatherIcon.setImageResource(WeatherApplication.weatherIcons.get(TextUtils.isEmpty(item.getWeatherCode()) ? 0 : Integer.parseInt(item.getWeatherCode())));
    }


    @Override
    public void bindItem(final BaseViewHolder holder, final int position) {
        // The listener gets the position captured when the row was bound, and that value stays
        // until the row is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(CityAdapter.this, v, position);
                }
            }
        });
        super.bindItem(holder, position);

    }

    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, WeatherCity item) {
        bindCity(helper, item);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Sends each bind through bindItem so the click handler is reattached every time a row is
        // reused.
        bindItem(holder, position);
    }

}
