/*
 * Shows one city's current weather, hourly list, daily forecast, chart, air-quality details and
 * suggestions. initViews reads the city from the arguments, binds the views and adapters, and
 * fills them from the matching weather already held in the shared model. loadData then asks the
 * view model for fresh weather, and the observer ends the pull-to-refresh spinner and refills the
 * page. The last weather shown is kept in a field, so showEffect can hand its effect to the
 * parent's weather view whenever this page becomes visible.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellevia.qweather.R;
import com.sellevia.qweather.app.WeatherApplication;
import com.sellevia.qweather.data.AqiDetailBean;
import com.sellevia.qweather.data.Weather;
import com.sellevia.qweather.view.WeatherChartView;
import com.sellevia.qweather.widget.DailyForecastView;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of one city (arguments "cityId" and "cityName"). It shows the stored weather at once and
 * fetches it again on load and on pull. While it is the page on screen, the parent's weather view
 * shows its weather's effect.
 */
public class CityWeatherFragment extends BaseRefreshFragment {
    /**
     * Read from the arguments. A page without arguments keeps both null, so no stored weather
     * matches.
     */
    private String cityId;
    private String cityName;
    /**
     * The last non-null weather shown. It stays null until one arrives, and showEffect passes it
     * on as it is.
     */
    private Weather weather;
    private WeatherViewModel viewModel;

    private TextView tvTemp;
    private TextView tvWeather;
    private ImageView ivWeather;
    private TextView tvWind;
    private TextView tvHumidity;
    private TextView tvAqi;
    private DailyForecastView dailyForecastView;
    private WeatherChartView weatherChartView;
    private HourlyAdapter hourlyAdapter;
    private AqiDetailAdapter aqiAdapter;
    private SuggestionAdapter suggestionAdapter;

    /**
     * One observer instance, so every answer, stored or fresh, goes through the same showWeather
     * path and stops the refresh indicator.
     */
    private final Observer<Weather> weatherObserver = new Observer<Weather>() {
        @Override
        public void onChanged(Weather newWeather) {
            setRefreshing(false);
            showWeather(newWeather);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_city_weather;
    }

    @Override
    protected void initViews() {
        // The base class is set up first, so findView and the refresh layout are ready for the
        // lookups below.
        super.initViews();
        Bundle args = getArguments();
        if (args != null) {
            cityId = args.getString("cityId");
            cityName = args.getString("cityName");
        }

        tvTemp = findView(R.id.tv_now_temp);
        tvWeather = findView(R.id.tv_now_weather);
        ivWeather = findView(R.id.iv_now_weather);
        tvWind = findView(R.id.tv_now_wind);
        tvHumidity = findView(R.id.tv_now_humidity);
        tvAqi = findView(R.id.tv_now_aqi);
        dailyForecastView = findView(R.id.daily_forecast);
        weatherChartView = findView(R.id.weather_chart);

        // Adapters start with no data; showWeather supplies each list.
        hourlyAdapter = new HourlyAdapter(R.layout.item_hourly, null);
        RecyclerView rvHourly = findView(R.id.rv_hourly);
        rvHourly.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvHourly.setAdapter(hourlyAdapter);

        aqiAdapter = new AqiDetailAdapter(R.layout.item_aqi, null);
        setupList(R.id.rv_aqi, aqiAdapter);
        suggestionAdapter = new SuggestionAdapter(R.layout.item_suggestion, null);
        setupList(R.id.rv_suggestion, suggestionAdapter);

        // Scoped to this fragment, so each city page gets its own view model instance.
        viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory
                .getInstance(requireActivity().getApplication())).get(WeatherViewModel.class);

        // Only the first stored weather with the same city id is shown. A stored weather with a
        // null id never matches.
        for (Weather stored : WeatherModelHolder.getInstance().getWeatherModel().getWeathers()) {
            if (stored.cityid != null && stored.cityid.equals(cityId)) {
                showWeather(stored);
                break;
            }
        }
    }

    private void setupList(int id, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = findView(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The page scrolls as a whole.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Tied to the view's lifecycle, so answers stop reaching the views once they are
        // destroyed.
        viewModel.loadWeather(cityName, cityId).observe(getViewLifecycleOwner(), weatherObserver);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Turning visible applies the effect. Turning hidden does nothing, so the effect stays
        // until another page sets its own.
        if (isVisibleToUser) {
            showEffect();
        }
    }

    private void showWeather(Weather newWeather) {
        // A null answer leaves the page and the kept weather as they were.
        if (newWeather == null) {
            return;
        }
        weather = newWeather;
        // An empty temperature shows "NA". Otherwise the degree sign is appended, e.g. "7" becomes
        // "7°".
        tvTemp.setText(TextUtils.isEmpty(weather.temp) ? "NA" : weather.temp + "°");
        tvWeather.setText(textOrNa(weather.getNowWeatherString()));
        // The icon is looked up only when img is all digits, so a non-numeric code keeps the
        // previous icon and avoids a parse error.
        if (!TextUtils.isEmpty(weather.img) && TextUtils.isDigitsOnly(weather.img)) {
            ivWeather.setImageResource(WeatherApplication.weatherIcons.get(Integer.parseInt(weather.img)));
        }
        tvWind.setText(getString(R.string.now_wind, textOrNa(weather.wd), textOrNa(weather.ws)));
        tvHumidity.setText(getString(R.string.now_humidity, textOrNa(weather.sd)));
        tvAqi.setText(getString(R.string.now_aqi, weather.aqi));

        hourlyAdapter.setNewData(weather.getForecastHourly());
        dailyForecastView.setData(weather);
        // The chart keeps its previous content when there is no daily forecast.
        if (weather.getForecastDaily() != null) {
            weatherChartView.setWeather(weather);
        }
        // A null air-quality block gives an empty list, which empties the list view.
        aqiAdapter.setNewData(aqiDetails(weather.getAqi()));
        suggestionAdapter.setNewData(weather.getSuggestion());

        // Only the page the user sees drives the background effect, so pages loading off screen
        // don't replace it.
        if (getUserVisibleHint()) {
            showEffect();
        }
    }

    private static String textOrNa(String text) {
        return TextUtils.isEmpty(text) ? "NA" : text;
    }

    /**
     * One row per pollutant, always in this order: PM2.5, PM10, SO2, NO2, O3, CO.
     */
    private static List<AqiDetailBean> aqiDetails(Weather.Aqi aqi) {
        List<AqiDetailBean> details = new ArrayList<>();
        if (aqi != null) {
            details.add(new AqiDetailBean("PM2.5", "细颗粒物", aqi.getPm25()));
            details.add(new AqiDetailBean("PM10", "可吸入颗粒物", aqi.getPm10()));
            details.add(new AqiDetailBean("SO2", "二氧化硫", aqi.getSo2()));
            details.add(new AqiDetailBean("NO2", "二氧化氮", aqi.getNo2()));
            details.add(new AqiDetailBean("O3", "臭氧", aqi.getO3()));
            details.add(new AqiDetailBean("CO", "一氧化碳", aqi.getCo()));
        }
        return details;
    }

    /**
     * The visible hint can come before the page is attached to its parent; then the effect is set
     * once the stored weather is shown.
     */
    private void showEffect() {
        // The effect is set only when the parent is a WeatherFragment whose weather view exists.
        Fragment parent = getParentFragment();
        if (parent instanceof WeatherFragment && ((WeatherFragment) parent).getWeatherView() != null) {
            ((WeatherFragment) parent).getWeatherView().setEffect(WeatherEffectFactory.create(getContext(), weather));
        }
    }
}
