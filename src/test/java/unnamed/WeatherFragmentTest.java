package unnamed;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sellevia.qweather.Host;
import com.sellevia.qweather.R;
import com.sellevia.qweather.activity.WeatherActivity;
import com.sellevia.qweather.data.Weather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.device();
    }

    private WeatherActivity start() throws InterruptedException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, launch).setup().get();
        Host.allowPermissions(activity);
        return activity;
    }

    /** First run: locates, stores the located city, registers the device and shows the city's page. */
    @Test
    public void firstRunLocatesAndShowsLocatedCity() throws Exception {
        WeatherActivity activity = start();
        assertTrue(Host.runUntil(() -> Host.visibleText(activity).containsAll(List.of("[page 海淀]", "26°")), 20000));
        Weather located = WeatherModelHolder.getInstance().getWeatherModel().getLocatedCityWeather();
        assertEquals("101010200", located.cityid);
        assertEquals(1, located.isLocate);
        assertTrue(Host.server().devices().stream().anyMatch(d -> d.contains("海淀")));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A city page shows now, hourly, daily, air and suggestions; a pull fetches again and stops the indicator. */
    @Test
    public void cityPageShowsWeatherAndRefreshesOnPull() throws Exception {
        WeatherActivity activity = start();
        assertTrue(Host.runUntil(() -> Host.visibleText(activity).contains("26°"), 20000));
        Fragment weatherFragment = activity.getSupportFragmentManager().findFragmentByTag("0");
        View page = weatherFragment.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("26°", text(page, R.id.tv_now_temp));
        assertEquals("晴", text(page, R.id.tv_now_weather));
        assertEquals("湿度 35%", text(page, R.id.tv_now_humidity));
        assertEquals("空气质量指数 48", text(page, R.id.tv_now_aqi));
        RecyclerView hourly = page.findViewById(R.id.rv_hourly);
        assertEquals(12, hourly.getAdapter().getItemCount());
        ViewGroup chart = page.findViewById(R.id.weather_chart);
        assertEquals(6, ((ViewGroup) chart.getChildAt(2)).getChildCount());
        RecyclerView aqi = page.findViewById(R.id.rv_aqi);
        assertEquals(6, aqi.getAdapter().getItemCount());
        assertEquals("35", text(aqi.getChildAt(0), R.id.tv_aqi_value));
        RecyclerView suggestions = page.findViewById(R.id.rv_suggestion);
        assertEquals(8, suggestions.getAdapter().getItemCount());

        ContentValues stale = new ContentValues();
        stale.put("temp", "0");
        app.getContentResolver().update(Weather.CONTENT_URI, stale, null, null);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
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
        assertTrue(Host.runUntil(() -> !swipe.isRefreshing()
                && "26".equals(WeatherModelHolder.getInstance().getWeatherModel().getLocatedCityWeather().temp), 20000));
    }
}
