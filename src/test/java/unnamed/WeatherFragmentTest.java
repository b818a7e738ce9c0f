/*
 * Launches WeatherActivity from the package's launch intent and checks its city pages against the
 * weather the app locates, fetches and stores. start runs the activity to resumed and calls
 * Host.allowPermissions on it. Tests then wait with Host.runUntil until the visible text shows the
 * expected page. They change the provider rows or the WeatherModel held by WeatherModelHolder,
 * then send the app's weather-update broadcast through update. Private fields of the pager
 * indicator, the refresh layout and the location helper are read by reflection to check state the
 * views do not expose.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.LocationClient;
import com.sellevia.qweather.Host;
import com.sellevia.qweather.R;
import com.sellevia.qweather.activity.WeatherActivity;
import com.sellevia.qweather.app.WeatherApplication;
import com.sellevia.qweather.data.Weather;
import com.sellevia.qweather.data.WeatherModel;
import com.sellevia.qweather.view.DynamicWeatherView;
import com.sellevia.qweather.view.SimplePagerIndicator;
import com.sellevia.qweather.widget.DailyForecastView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.device();
    }

    @After
    public void tearDown() throws InterruptedException {
        Host.settle();
    }

    private ActivityController<WeatherActivity> start() {
        // The launch intent comes from the package manager, so the activity starts with the intent
        // a launcher would use.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<WeatherActivity> main = Robolectric.buildActivity(WeatherActivity.class, launch).setup();
        Host.allowPermissions(main.get());
        return main;
    }

    /** First run: locates, stores the located city, registers the device and shows the city's page. */
    @Test
    public void firstRunLocatesAndShowsLocatedCity() throws Exception {
        WeatherActivity activity = start().get();
        // The page marker and the temperature must both show before the stored located row is
        // checked.
        assertTrue(Host.runUntil(() -> Host.visibleText(activity).containsAll(List.of("[page 海淀]", "26°")), 20000));
        Weather located = WeatherModelHolder.getInstance().getWeatherModel().getLocatedCityWeather();
        assertEquals("101010200", located.cityid);
        assertEquals(1, located.isLocate);
        // At least one device entry on the server must contain the located city, which shows the
        // device was registered with it.
        assertTrue(Host.server().devices().stream().anyMatch(d -> d.contains("海淀")));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A city page shows now, hourly, daily, air and suggestions; a pull fetches again and stops the indicator. */
    @Test
    public void cityPageShowsWeatherAndRefreshesOnPull() throws Exception {
        WeatherActivity activity = start().get();
        assertTrue(Host.runUntil(() -> Host.visibleText(activity).contains("26°"), 20000));
        // findFragmentByTag("0") gets the pages' container, and its first child fragment is the
        // first city page.
        Fragment weatherFragment = activity.getSupportFragmentManager().findFragmentByTag("0");
        View page = weatherFragment.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("26°", text(page, R.id.tv_now_temp));
        assertEquals("晴", text(page, R.id.tv_now_weather));
        assertEquals("湿度 35%", text(page, R.id.tv_now_humidity));
        assertEquals("空气质量指数 48", text(page, R.id.tv_now_aqi));
        RecyclerView hourly = page.findViewById(R.id.rv_hourly);
        assertEquals(12, hourly.getAdapter().getItemCount());
        ViewGroup chart = page.findViewById(R.id.weather_chart);
        // The chart's third child must hold six children.
        assertEquals(6, ((ViewGroup) chart.getChildAt(2)).getChildCount());
        RecyclerView aqi = page.findViewById(R.id.rv_aqi);
        assertEquals(6, aqi.getAdapter().getItemCount());
        assertEquals("35", text(aqi.getChildAt(0), R.id.tv_aqi_value));
        RecyclerView suggestions = page.findViewById(R.id.rv_suggestion);
        assertEquals(8, suggestions.getAdapter().getItemCount());

        ContentValues stale = new ContentValues();
        // Every row's temp is set to 0, so a later 26 can only come from a new fetch.
        stale.put("temp", "0");
        app.getContentResolver().update(Weather.CONTENT_URI, stale, null, null);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
        // A press at y 10, then moves 20 px at a time down to y 610, drags far enough to start a
        // refresh; every event shares time t.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 610; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
        assertTrue(swipe.isRefreshing());
        // The layout calls its listener when the spinner's animation ends; no frames are drawn here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Passes only once the spinner has stopped and the located weather has been renewed to 26.
        assertTrue(Host.runUntil(() -> !swipe.isRefreshing()
                && "26".equals(WeatherModelHolder.getInstance().getWeatherModel().getLocatedCityWeather().temp), 20000));
    }

    /** What the app sends when it has saved new weather. */
    private void update() {
        app.sendBroadcast(new Intent("sellevia.intent.weather.update"));
        // Idling the main looper delivers the broadcast before the caller goes on.
        shadowOf(getMainLooper()).idle();
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** An update while the last page shows: the pages start again at the first, under its title and dot. */
    @Test
    public void updateShowsFirstPageUnderItsOwnTitle() throws Exception {
        WeatherActivity activity = start().get();
        assertTrue(Host.runUntil(() -> Host.visibleText(activity).contains("[page 海淀]"), 20000));
        WeatherModel model = WeatherModelHolder.getInstance().getWeatherModel();
        model.addNewCity(app, "上海", "101020100");
        model.addNewCity(app, "深圳", "101280601");
        // The first update gives the pager the two added cities, so page 2 exists for
        // setCurrentItem.
        update();
        ViewPager pager = activity.findViewById(R.id.weatherViewPager);
        pager.setCurrentItem(2);
        // The second update arrives while page 2 is current.
        update();

        // Page 0 must be current again, with the indicator listing the titles in list order and
        // pointing at index 0.
        assertEquals(0, pager.getCurrentItem());
        SimplePagerIndicator indicator = activity.findViewById(R.id.pager_title);
        assertEquals(List.of("海淀", "上海", "深圳"), field(indicator, "titles"));
        assertEquals(0, field(indicator, "currentIndex"));
    }

    /** The located city moved, as the background service stores it: after the update, page 0 is the new city's. */
    @Test
    public void updateAfterLocatedCityMovedShowsNewCityPage() throws Exception {
        WeatherActivity activity = start().get();
        assertTrue(Host.runUntil(() -> Host.visibleText(activity).contains("26°"), 20000));
        ContentValues moved = new ContentValues();
        moved.put("city", "上海");
        moved.put("cityid", "101020100");
        // The located row is rewritten in place, so is_locate stays set on the moved city.
        app.getContentResolver().update(Weather.CONTENT_URI, moved, "is_locate=1", null);
        update();
        // The new city's page marker, its weather text and its temperature must all appear.
        assertTrue(Host.runUntil(() -> Host.visibleText(activity).containsAll(List.of("[page 上海]", "小雨", "21°")), 20000));
    }

    /** Turned while on another page: the screen comes back on that page, under its title. */
    @Test
    public void recreatedScreenKeepsItsPageUnderItsTitle() throws Exception {
        ActivityController<WeatherActivity> main = start();
        assertTrue(Host.runUntil(() -> Host.visibleText(main.get()).contains("[page 海淀]"), 20000));
        WeatherModelHolder.getInstance().getWeatherModel().addNewCity(app, "上海", "101020100");
        // The update adds a page for 上海 before the pager switches to it.
        update();
        ((ViewPager) main.get().findViewById(R.id.weatherViewPager)).setCurrentItem(1);
        // recreate destroys the activity and builds a new instance, so permissions are granted
        // again on the new one.
        main.recreate();
        Host.allowPermissions(main.get());
        assertTrue(Host.runUntil(() -> Host.visibleText(main.get()).contains("[page 上海]"), 20000));
        SimplePagerIndicator indicator = main.get().findViewById(R.id.pager_title);
        // The indicator's currentIndex must also be 1, matching the restored page.
        assertEquals(1, field(indicator, "currentIndex"));
    }

    /** Without a usable fix, leaving the main screen stops locating. */
    @Test
    public void leavingBeforeAFixStopsLocating() throws Exception {
        // Clearing the property leaves no fix, so the client is still running when the screen is
        // left.
        System.clearProperty("qweather.location.fix");
        ActivityController<WeatherActivity> main = start();
        // Reads the client through the application's locationHelper by reflection, because the
        // check needs its started state.
        LocationClient client = (LocationClient) field(((WeatherApplication) app).locationHelper, "locationClient");
        assertTrue(Host.runUntil(client::isStarted, 10000));
        // The client must be stopped once the activity has been paused, stopped and destroyed in
        // that order.
        main.pause().stop().destroy();
        assertFalse(client.isStarted());
    }

    /** A forecast day without whole-number temperatures: the daily chart draws its line, not curves. */
    @Test
    public void dailyForecastWithATemperatureMissingStillDraws() {
        ArrayList<Weather.ForecastDaily> days = new ArrayList<>();
        // The second day's high is empty, so the chart gets one day without a whole-number
        // temperature; draw must finish without throwing.
        for (String high : new String[]{"9", ""}) {
            Weather.ForecastDaily day = new Weather.ForecastDaily();
            day.setMinTemp("3");
            day.setMaxTemp(high);
            days.add(day);
        }
        Weather weather = new Weather();
        weather.setForecastDaily(days);
        DailyForecastView view = new DailyForecastView(app, null);
        view.setData(weather);
        // The view is given a size of 480 by 240 before it draws into a bitmap of the same size.
        view.layout(0, 0, 480, 240);
        view.draw(new Canvas(Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888)));
    }

    /** Back from 城市管理 with a changed list, the rebuilt pages keep the background moving. */
    @Test
    public void backgroundMovesAfterCityListChanged() throws Exception {
        ActivityController<WeatherActivity> main = start();
        assertTrue(Host.runUntil(() -> Host.visibleText(main.get()).contains("26°"), 20000));
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        // The menu item starts city management for a result, and the shadow's record of that start
        // is used to answer it.
        toolbar.getMenu().performIdentifierAction(R.id.menu_city_manage, 0);
        Intent toManage = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The city is added while the activity is paused and stopped, before the result is
        // delivered.
        main.pause().stop();
        WeatherModelHolder.getInstance().getWeatherModel().addNewCity(app, "上海", "101020100");
        // RESULT_OK with extra_data_changed set to true is the changed-list result that this
        // test's title names.
        shadowOf(main.get()).receiveResult(toManage, Activity.RESULT_OK,
                new Intent().putExtra("extra_data_changed", true));
        main.start().resume();

        DynamicWeatherView view = main.get().findViewById(R.id.dynamicWeather);
        Bitmap screen = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Two seconds pass first so the rebuilt pages are in place before frames are counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same threshold as in WeatherEffectTest: more than 30 redraws in one simulated
        // second.
        assertTrue(WeatherEffectTest.show(view, screen) > 30);
    }
}
