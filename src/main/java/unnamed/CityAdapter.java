package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevia.qweather.R;
import com.sellevia.qweather.app.WeatherApplication;
import com.sellevia.qweather.data.WeatherCity;

import java.util.List;

public class CityAdapter extends BaseAdapter<WeatherCity, lu> {

    private lt.c itemClickListener;

    public CityAdapter(int layoutResId, List<WeatherCity> data) {
        super(layoutResId, data);
    }

    protected void bindCity(lu holder, WeatherCity item) {
        TextView text = (TextView) holder.a(R.id.tv_card_city_name);
        // Only 1 shows the location drawable at the end of the text.
        if (item.isLocate() == 1) {
            text.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ColorUtil.a(R.drawable.ic_location, k, ColorUtil.a(k)) , null);
        } else {
            // Drawables are cleared explicitly because a recycled row may still carry the location
            // icon from an earlier city.
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }
        text.setText(item.getCityName());
        // Empty text shows "NA". The temperature gets "℃" only when a value is present.
        holder.a(R.id.tv_card_weather, TextUtils.isEmpty(item.getWeatherText()) ? "NA" : item.getWeatherText());
        holder.a(R.id.tv_card_temp, TextUtils.isEmpty(item.getWeatherTemp()) ? "NA" : item.getWeatherTemp() + "℃");
        ImageView ivWeartherIcon = (ImageView) holder.a(R.id.iv_card_weather);
        // An empty code looks up key 0. A non-numeric code makes Integer.parseInt throw
        // NumberFormatException.
        ivWeartherIcon.setImageResource(WeatherApplication.weatherIcons.get(TextUtils.isEmpty(item.getWeatherCode()) ? 0 : Integer.parseInt(item.getWeatherCode())));
    }


    @Override
    public void bindItem(final lu holder, final int position) {
        // The listener field is read at click time, so a listener set after binding still applies.
        // The position is the one captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.a(CityAdapter.this, v, position);
                }
            }
        });
        super.bindItem(holder, position);

    }

    @Override
    public void setOnItemClickListener(lt.c itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void a(lu helper, WeatherCity item) {
        bindCity(helper, (WeatherCity) item);
    }

    @Override
    public void onBindViewHolder(lu holder, int position) {
        // Every holder passed here must be an lu, or the cast throws.
        bindItem((lu) holder, position);
    }

}
