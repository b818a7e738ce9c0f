/*
 * Exercises the WeatherModel singleton against Host's server and city data. The tests cover a
 * weather fetch for a stored city, a fetch the server cannot answer, device registration, and the
 * city lookup queries. setUp adds a listener that appends every Weather the model reports to told.
 * updatesSent counts broadcasts with the weather update action. Each fetch test therefore checks
 * the saved model, the listener and the broadcast together.
 */
package com.sellevia.qweather.data;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sellevia.qweather.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.WeatherModelHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherModelTest {
    private Application app;
    private WeatherModel model;
    private final List<Weather> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = Host.device();
        model = WeatherModelHolder.getInstance().getWeatherModel();
        // told belongs to this test instance, and a listener that fills it is added in every
        // setUp.
        model.addUpdateListener(told::add);
    }

    @After
    public void tearDown() throws InterruptedException {
        Host.settle();
    }

    @Test
    public void fetchWeatherSavesStoredCityTellsListenerAndSendsUpdate() throws Exception {
        // The saved Weather must keep the id returned here, so the fetch updates this row and does
        // not add a second one.
        long id = model.addNewCity(app, "上海", "101020100");
        model.fetchWeather("上海", "101020100", app);
        assertTrue(Host.runUntil(() -> !told.isEmpty(), 10000));

        assertEquals("101020100", told.get(0).cityid);
        List<Weather> saved = model.getWeathers();
        assertEquals(1, saved.size());
        Weather weather = saved.get(0);
        assertEquals(id, weather.id);
        assertEquals("上海", weather.city);
        assertEquals(0, weather.isLocate);
        assertEquals("小雨", weather.getNowWeatherString());
        assertEquals(6, weather.getForecastDaily().size());
        assertEquals(1, updatesSent());
    }

    @Test
    public void failedFetchChangesNothingAndSendsNothing() throws Exception {
        // 朝阳 is an area that the server lacks.
        model.addNewCity(app, "朝阳", "101010300");
        model.fetchWeather("朝阳", "101010300", app);
        // There is no condition to wait for, so Host.settle() and an idle main looper let any
        // pending result arrive before the checks that nothing changed.
        Host.settle();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(told.isEmpty());
        assertNull(model.getWeathers().get(0).img);
        assertEquals(0, updatesSent());
    }

    @Test
    public void registerReachesServer() throws Exception {
        // Counting devices first means the new registration is found at index before.
        int before = Host.server().devices().size();
        model.register("北京 海淀");
        assertTrue(Host.runUntil(() -> Host.server().devices().size() > before, 10000));
        assertTrue(Host.server().devices().get(before).contains("\"place\":\"北京 海淀\""));
    }

    @Test
    public void citySearches() {
        assertEquals(Arrays.asList("北京市", "上海市", "浙江省", "四川省", "广东省"), model.getAllProvince());
        assertEquals(Arrays.asList("广州", "深圳", "珠海", "佛山"), model.getCities("广东省"));
        assertEquals(3, model.getDistrict("北京").size());
        // Index 1 of 北京's three districts is 海淀.
        assertEquals("海淀", model.getDistrict("北京").get(1));

        assertEquals("101010200", model.searchExactCity("北京", "海淀").code);
        // WeatherFragment passes the whole province name, UpdateWeatherService drops its last character.
        assertEquals("101010200", model.searchExactCityByProvinceAndCity("北京市", "海淀").code);
        assertEquals("101010200", model.searchExactCityByProvinceAndCity("北京", "海淀").code);
        assertEquals("深圳", model.searchCityByCode("101280601").city);

        // The cursor has exactly the columns _id and district, with the city code in _id:
        // 101011000 for 石景山. Four districts contain 山.
        Cursor cursor = model.searchCursor("山");
        assertEquals(Arrays.asList("_id", "district"), Arrays.asList(cursor.getColumnNames()));
        assertTrue(cursor.moveToFirst());
        assertEquals(101011000L, cursor.getLong(0));
        assertEquals("石景山", cursor.getString(1));
        assertEquals(4, cursor.getCount()); // 石景山 萧山 乐山 佛山

        // Lookups that match nothing return null, and a search that matches nothing gives an empty
        // cursor.
        assertNull(model.searchExactCity("北京", "黄浦"));
        assertNull(model.searchExactCityByProvinceAndCity("上海", "海淀"));
        assertNull(model.searchCityByCode("101999999"));
        assertEquals(0, model.searchCursor("黄浦").getCount());
    }

    private int updatesSent() {
        int count = 0;
        // Counts only the broadcasts with the weather update action among all that the application
        // sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("sellevia.intent.weather.update".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }
}
