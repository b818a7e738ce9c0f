/*
 * Builds Weather objects with WeatherJsonBuilder.build from the server's answer for 海淀, fetched
 * over HTTP from Host.server(). The answer is used as is or edited with org.json first. The edits
 * remove or replace values to show the fallbacks and the cases where build returns null. The last
 * test marks PM2.5 as unknown, calls build with false, and then waits until the provider row
 * stores the real value, which it reads back with storedPm25.
 */
package com.sellevia.qweather.data;

import android.app.Application;
import android.database.Cursor;

import com.sellevia.qweather.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import unnamed.WeatherModelHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherJsonBuilderTest {
    private static final String HAIDIAN = "101010200";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.device();
    }

    /** The stand-in server's answer for 海淀, as WeatherModel.fetchWeather asks for it. */
    private static JSONObject answer() throws Exception {
        // %7C is the URL-encoded form of |, joining the requested types into one parameter.
        URL url = new URL(Host.server().baseUrl() + "common/?area=" + HAIDIAN
                + "&type=forecast%7Cobserve%7Calarm%7Cair%7Cindex&key=k");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = url.openStream()) {
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 and writes only the n bytes each read filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        // Decoding as UTF-8 keeps the Chinese text intact for the assertions.
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    private static JSONObject air(JSONObject answer) throws Exception {
        // Returns the nested object itself, so edits made to it show up when answer is serialised
        // for build.
        return answer.getJSONObject("air").getJSONObject(HAIDIAN).getJSONObject("2001006");
    }

    @Test
    public void buildsFullAnswer() throws Exception {
        Weather weather = WeatherJsonBuilder.build(answer().toString(), HAIDIAN, true);

        assertEquals("晴", weather.getNowWeatherString());
        assertEquals("26", weather.temp);
        assertEquals("35%", weather.sd);
        assertEquals("北风", weather.wd);
        assertEquals("2级", weather.ws);
        assertEquals(48, weather.aqi);
        assertEquals("35", weather.getAqi().getPm25());
        assertEquals("0.6", weather.getAqi().getCo());
        assertEquals("18", weather.temp1);
        assertEquals("30", weather.temp2);

        assertEquals(6, weather.getForecastDaily().size());
        Weather.ForecastDaily tomorrow = weather.getForecastDaily().get(0);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are 0-based, hence the + 1. Month and day are expected without zero
        // padding.
        assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-"
                + day.get(Calendar.DAY_OF_MONTH), tomorrow.getDate());
        assertEquals("19", tomorrow.getMinTemp());
        assertEquals("31", tomorrow.getMaxTemp());
        assertEquals("晴", tomorrow.getTxt());
        assertEquals("3-4级", tomorrow.getWind());

        // Twelve hourly entries, the first at 26 and each time written as hh:00.
        assertEquals(12, weather.getForecastHourly().size());
        assertEquals("26", weather.getForecastHourly().get(0).getTemp());
        assertTrue(weather.getForecastHourly().get(0).getTime().matches("\\d\\d:00"));

        assertEquals(8, weather.getSuggestion().size());
        assertEquals("强，外出注意防晒。", weather.getSuggestion().get(0).getMsg());
    }

    @Test
    public void missingValuesFallBackAndBadAnswersGiveNull() throws Exception {
        JSONObject answer = answer();
        // Without this observation value, sd falls back to 70%. The air entry, left with PM2.5 and
        // a text value under 002, gives aqi 50 and -1 for every other pollutant.
        answer.getJSONObject("observe").getJSONObject(HAIDIAN).getJSONObject("1001002").remove("005");
        JSONObject air = air(answer);
        air.put("002", "良");
        for (String pollutant : new String[]{"003", "004", "005", "006", "007"}) {
            air.remove(pollutant);
        }
        Weather weather = WeatherJsonBuilder.build(answer.toString(), HAIDIAN, true);
        assertEquals("70%", weather.sd);
        assertEquals(50, weather.aqi);
        Weather.Aqi aqi = weather.getAqi();
        assertEquals("35 -1 -1 -1 -1 -1", String.join(" ", aqi.getPm25(), aqi.getNo2(), aqi.getPm10(),
                aqi.getSo2(), aqi.getO3(), aqi.getCo()));

        // Truncated JSON, a JSON array and an answer without air each make build return null
        // instead of throwing.
        assertNull(WeatherJsonBuilder.build("{\"observe\":", HAIDIAN, true));
        assertNull(WeatherJsonBuilder.build("[]", HAIDIAN, true));
        answer.remove("air");
        assertNull(WeatherJsonBuilder.build(answer.toString(), HAIDIAN, true));
    }

    @Test
    public void unknownPm25FetchesAndSavesAirQuality() throws Exception {
        // The city is stored first, so the later air-quality result has a provider row to be saved
        // into.
        WeatherModel model = WeatherModelHolder.getInstance().getWeatherModel();
        model.addNewCity(app, "海淀", HAIDIAN);
        JSONObject answer = answer();
        // With ? as PM2.5, build keeps ? on the returned Weather; the real value must arrive
        // later.
        air(answer).put("001", "?");
        Weather weather = WeatherJsonBuilder.build(answer.toString(), HAIDIAN, false);
        weather.city = "海淀";
        assertEquals("?", weather.pm25);

        // Waits up to 10 s for the stored row to hold 35. The returned object's Aqi must show it
        // too, and the model's first city is still 海淀.
        assertTrue(Host.runUntil(() -> "35".equals(storedPm25()), 10000));
        assertEquals("35", weather.getAqi().getPm25());
        assertEquals("海淀", model.getWeathers().get(0).city);
    }

    private String storedPm25() {
        // Null when no row has that cityid. try-with-resources closes the cursor either way.
        try (Cursor cursor = app.getContentResolver().query(Weather.CONTENT_URI, new String[]{"pm25"},
                "cityid=?", new String[]{HAIDIAN}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
