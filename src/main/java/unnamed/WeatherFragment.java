/*
 * Hosts the main weather screen: a toolbar with a city-management menu, an animated weather
 * background and a pager with one CityWeatherFragment per stored city. The lazy load first
 * requires a network. It then either refreshes the located city's weather or, when none has been
 * located, starts location updates once the system location mode is on. The location listener
 * matches province, city and district to a CityInfo, writes it as the located city, requests
 * weather and unregisters itself. A result from the city-management screen can rebuild the pages
 * and select one, and cityListChanged makes the next onResume skip starting the animation.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.sellevia.qweather.R;
import com.sellevia.qweather.activity.CityManageActivity;
import com.sellevia.qweather.app.WeatherApplication;
import com.sellevia.qweather.data.CityInfo;
import com.sellevia.qweather.data.Weather;
import com.sellevia.qweather.data.WeatherCity;
import com.sellevia.qweather.view.DynamicWeatherView;
import com.sellevia.qweather.view.SimplePagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseLazyFragment {
    private Toolbar mToolbar;
    private DynamicWeatherView weatherView;
    private ViewPager viewPager;
    private SimplePagerIndicator titleIndicator;

    private FragmentTabAdapter pagerAdapter;
    private boolean cityListChanged = false;
    private int pendingIndex = -1;

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public DynamicWeatherView getWeatherView() {
        return weatherView;
    }

    @Override
    protected void initViews() {
        mToolbar = findView(R.id.toolbar);
        // 设置菜单
        mToolbar.inflateMenu(R.menu.menu_weather);

        weatherView = findView(R.id.dynamicWeather);
        titleIndicator = findView(R.id.pager_title);
        viewPager = findView(R.id.weatherViewPager);
        // A page transformer is set so that swiping between city pages fades rather than slides
        // plainly.
        viewPager.setPageTransformer(true, new FadePageTransformer());

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();

                if (itemId == R.id.menu_city_manage) {
                    // 打开城市管理界面
                    Intent intent = new Intent(getActivity(), CityManageActivity.class);
                    // Started from this fragment, so the result returns to this fragment's
                    // onActivityResult with RC_CITY_MANAGE.
                    startActivityForResult(intent, RC_CITY_MANAGE);
                    return true;
                }

                // Returning false leaves any other menu item to other handlers.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 means no located city is stored yet; in that case only reloadPages starts the
        // animation.
        if (WeatherModelHolder.getInstance().getWeatherModel().getLocateCityIdInDb() != -1) {
            // The flag is consumed here so that a later resume without a city-list change starts
            // the animation again.
            if (cityListChanged) {
                cityListChanged = false;
            } else {
                weatherView.startAnim();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        weatherView.pauseAnim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        weatherView.releaseAnim();
        // Stops location updates if the listener never received a usable fix before the fragment
        // went away.
        unregisterLocation();
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    /**
     * Starts location updates. The listener removes itself after handling a usable fix, or
     * onDestroy removes it.
     */
    private void registerLocation() {
        Activity activity = getActivity();
        if (activity != null) {
            WeatherApplication application = (WeatherApplication) activity.getApplication();
            if (application != null) {
                // The listener is added before startLocation, so it is in place when updates
                // begin.
                application.locationHelper.addLocationListener(locationListener);
                // Options come from the same locationHelper that the listener is registered on.
                application.locationHelper.setLocationOption(application.locationHelper.getLocationOption());
                application.locationHelper.startLocation();
            }
        }
    }

    private void unregisterLocation() {
        Activity activity = getActivity();
        if (activity != null) {
            WeatherApplication application = (WeatherApplication) activity.getApplication();
            if (application != null && application.locationHelper != null) {
                application.locationHelper.removeLocationListener(locationListener);
                application.locationHelper.stopLocation();
            }
        }
    }

    @Override
    protected void loadData() {
        // 获取网络类型：WIFI、移动网络或无网络
        int network = NetworkUtils.getNetworkType(WeatherApplication.appContext);
        // getNetworkType returns 0 for no network; Wi-Fi (1) and mobile (2) both count as
        // available.
        boolean isNetWork = network != 0;
        // 如果网络不存在，直接显示错误
        if (!isNetWork) {
            showNoNetworkDialog();
            return;
        }
        // 如果是第一次运行，没有定位过，那么向Android系统申请定位
        if (WeatherModelHolder.getInstance().getWeatherModel().getLocateCityIdInDb() != -1) {
            // 更新定位城市天气信息
            Weather weather = WeatherModelHolder.getInstance().getWeatherModel().getLocatedCityWeather();
            if (weather != null) {
                // Only the located city's weather is fetched here; the pager is not rebuilt on
                // this path.
                WeatherModelHolder.getInstance().getWeatherModel().fetchWeather(weather.city, weather.cityid, getContext());
            } else {
                // With a located id but no weather row, the pages are rebuilt from the stored
                // weather list instead.
                reloadPages();
            }
        } else {
            // 检查GPS定位是否开启
            if (isLocationEnabled()) {
                // 如果网络存在，并且没有定位过，那么注册定位
                registerLocation();
            } else {
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.open_location);
                builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 打开系统设置中的定位设置界面.
                        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(locationIntent);
                        // The process ends right after the settings screen is launched, so nothing
                        // in this fragment waits for the user's choice.
                        System.exit(0);
                    }
                });
                // Not cancelable, so the dialog closes only through its button.
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    private boolean isLocationEnabled() {
        try {
            // Needs an attached activity; a missing setting throws SettingNotFoundException, which
            // is treated as location being off.
            int locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
            // Any mode other than off counts as enabled, including battery-saving and sensors-only
            // modes.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i("Weather.FragmentWeather", "onReceiveLocation: ");
            // These early returns skip unregisterLocation, so updates keep arriving until a fix
            // with province, city and district arrives or the fragment is destroyed.
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                return;
            }

            String province = location.getProvince();
            String city = location.getCity();
            String district = location.getDistrict();
            if (province == null || province.isEmpty()
                    || city == null || city.isEmpty()
                    || district == null || district.isEmpty()) {
                return;
            }

            // Drops the last character of each name, e.g. a city name of 3 characters keeps its
            // first 2; the non-empty checks above keep substring from failing on an empty string.
            String cityName = city.substring(0, city.length() - 1);
            String districtName = district.substring(0, district.length() - 1);
            Log.i("Weather.FragmentWeather", "onReceiveLocation: " + province + city + district);
            // 设置定位城市，并获取它的天气数据
            // 获取城市的ID信息。
            CityInfo cityInfo = null;

            // 先注册这个城市
            WeatherModelHolder.getInstance().getWeatherModel().register(city + " " + district);

            // The district is searched first and the trimmed city name is the fallback, so the
            // more specific match wins.
            cityInfo = WeatherModelHolder.getInstance().getWeatherModel().searchExactCityByProvinceAndCity(province, districtName);
            if (cityInfo == null) {
                cityInfo = WeatherModelHolder.getInstance().getWeatherModel().searchExactCityByProvinceAndCity(province, cityName);
            }

            if (cityInfo == null) {
                // No city is stored on a failed match, yet unregisterLocation below still runs, so
                // no further fixes are handled.
                Log.i("Weather.FragmentWeather", "onReceiveLocation, can NOT get cityInfo: " + province + ", " + city + ", " + district);
            } else {
                // Read before updateLocatedCity rewrites the row, so the code check below compares
                // the previous located city with the new match: the same code fetches by name and
                // code, otherwise empty strings are passed.
                Weather weather = WeatherModelHolder.getInstance().getWeatherModel().getLocatedCityWeather();
                updateLocatedCity((weather == null)? -1L : weather.id, cityInfo);
                // 更新定位城市天气信息
                if (weather != null && weather.cityid != null && weather.cityid.equals(cityInfo.code)) {
                    WeatherModelHolder.getInstance().getWeatherModel().fetchWeather(cityInfo.city, cityInfo.code, getContext());
                } else {
                    WeatherModelHolder.getInstance().getWeatherModel().fetchWeather("", "", getContext());
                }
            }

            // Runs for every fix that has province, city and district, whether or not a city was
            // matched.
            unregisterLocation();
        }
    };

    private void showNoNetworkDialog() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The only way out is the button, which asks the host activity to exit through
        // ExitListener.
        builder.setMessage(R.string.alert_message_no_network_and_exit);
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 通知Activity退出应用
                notifyExit();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void reloadPages() {
        // 重新加载页面
        List<Weather> weatherList = WeatherModelHolder.getInstance().getWeatherModel().getWeathers();

        List<WeatherCity> dataArrays = new ArrayList<>();
        for(Weather weather : weatherList) {
            WeatherCity weatherCity = new WeatherCity();
            // The page's city index is the database row id narrowed to int.
            weatherCity.setCityIndex((int)weather.id);
            if (weather.city == null) {
                // One row with a null city aborts the whole rebuild before any adapter is
                // replaced.
                throw new RuntimeException("city is null");
            }
            weatherCity.setCityName(weather.city);
            weatherCity.setCityId(weather.cityid);
            weatherCity.setWeatherCode(weather.img);
            weatherCity.setWeatherTemp(weather.temp);
            weatherCity.setWeatherText(weather.getNowWeatherString());
            dataArrays.add(weatherCity);
        }

        if (pagerAdapter != null) {
            // The old adapter's fragments are removed before a new adapter takes their place in
            // the pager.
            pagerAdapter.removeAllFragments();
        }
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
        for (WeatherCity city : dataArrays) {
            CityWeatherFragment fragment = new CityWeatherFragment();
            Bundle data = new Bundle();
            data.putString("cityId", city.getCityId());
            data.putString("cityName", city.getCityName());
            fragment.setArguments(data);
            pagerAdapter.addFragment(fragment, city.getCityName());
        }
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every city page stays alive when swiped away;
        // ViewPager raises a count of 0 to its minimum of 1.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // The indicator is bound only after the adapter is set. Binding the pager it already
        // holds returns early, so the titles are loaded again for the new pages.
        titleIndicator.setViewPager(viewPager);
        titleIndicator.loadTitles();
        // 激活动画
        weatherView.startAnim();
    }

    public void refresh() {
        reloadPages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_CITY_MANAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A result without the extras reads as unchanged with index 0.
                cityListChanged = data.getBooleanExtra(EXTRA_DATA_CHANGED, false);
                int selectIndex = data.getIntExtra(EXTRA_SELECTED_ITEM, 0);

                // 数据改变
                if (cityListChanged) {
                    // onResume skipped the animation start; the rebuild starts it.
                    reloadPages();
                }

                // An index of -1 keeps the current page, and the default of 0 selects the first
                // page.
                if (selectIndex > -1) {
                    viewPager.setCurrentItem(selectIndex);
                }
            }
        } else if (requestCode == RC_GPS && resultCode == Activity.RESULT_OK) {
            Log.i("Weather.FragmentWeather", "onActivityResult: RC_GPS");
            registerLocation();
        }
    }

    /**
     * Request codes that tell the two kinds of result apart in onActivityResult.
     */
    private static final int RC_GPS = 200;
    private static final int RC_CITY_MANAGE = 280;
    /**
     * The result Intent from the city-management screen must use these keys, or onActivityResult
     * falls back to its defaults.
     */
    private static final String EXTRA_DATA_CHANGED = "extra_data_changed";
    private static final String EXTRA_SELECTED_ITEM = "extra_selected_item";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weather;
    }

    /**
     * Refresh callbacks are ignored here; pages are rebuilt through refresh or onActivityResult.
     */
    @Override
    public void onRefresh() {
    }
}
