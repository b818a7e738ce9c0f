/*
 * Reads and writes saved cities through the content provider at Weather.CONTENT_URI, fetches
 * weather and air data with Retrofit, and answers province, city and district lookups from a
 * read-only SQLite file. The fetch callbacks parse the reply, set the city id and name, save
 * through save2Database, and only then notify listeners and send a broadcast. toValues and
 * readWeather hold the field-to-column mapping for full rows, so a new column has to be added to
 * both. Each city-database query opens and closes its own connection.
 */
package com.sellevia.qweather.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.sellevia.qweather.app.WeatherApplication;
import com.sellevia.qweather.data.remote.ApiClient;
import com.sellevia.qweather.data.remote.ApiInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The saved cities' weather (WeatherProvider), the weather API and the city database
 * (files/weather2_city.db, table city: _id is the weather city code, then province, city and
 * district names).
 */
public class WeatherModel {
    private static final String TAG = "Weather.Model";
    /**
     * Broadcast after a successful fetchWeather save. The intent carries no extras.
     */
    private static final String ACTION_WEATHER_UPDATE = "sellevia.intent.weather.update";

    public interface UpdateWeatherListener {
        void updateWeather(Weather weather);
    }

    private final Context context;
    /**
     * Kept in registration order. addUpdateListener refuses duplicates by equals, and fetchWeather
     * iterates over a copy of this list.
     */
    private final List<UpdateWeatherListener> listeners = new ArrayList<>();

    /**
     * The context is kept for the model's lifetime and used for provider calls, for the city
     * database path, and for broadcasts when the caller gives no context.
     */
    public WeatherModel(Context context) {
        this.context = context;
    }

    public void addUpdateListener(UpdateWeatherListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUpdateListener(UpdateWeatherListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    // ---- saved cities ----

    /**
     * Every saved city in stored order, each with its lists rebuilt.
     */
    public List<Weather> getWeathers() {
        List<Weather> weathers = new ArrayList<>();
        // Sorted by _id. When the resolver returns a null cursor, the result is an empty list.
        Cursor cursor = context.getContentResolver().query(Weather.CONTENT_URI, null, null, null, "_id");
        if (cursor != null) {
            try {
                // Each row becomes a full Weather through readWeather, which also rebuilds every
                // derived list for that row.
                while (cursor.moveToNext()) {
                    weathers.add(readWeather(cursor));
                }
            } finally {
                // The finally block closes the cursor even when readWeather throws, for example on
                // a column the projection lacks.
                cursor.close();
            }
        }
        return weathers;
    }

    /**
     * The located city's row, or null when none is stored.
     */
    public Weather getLocatedCityWeather() {
        // If more than one row has is_locate = 1, ordering by _id makes this return the one with
        // the lowest id.
        Cursor cursor = context.getContentResolver().query(Weather.CONTENT_URI, null,
                "is_locate=?", new String[]{"1"}, "_id");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readWeather(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The located city's row id, or -1 when none is stored.
     */
    public long getLocateCityIdInDb() {
        // Uses the same selection and order as getLocatedCityWeather but reads only _id, so no
        // derived lists are built.
        Cursor cursor = context.getContentResolver().query(Weather.CONTENT_URI, new String[]{"_id"},
                "is_locate=?", new String[]{"1"}, "_id");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Adds a row for the city, without weather yet, and returns its id.
     */
    public long addNewCity(Context ctx, String city, String code) {
        // Only city and cityid are set, and the other columns are left to the provider until a
        // later save2Database finds this row by cityid.
        ContentValues values = new ContentValues();
        values.put("city", city);
        values.put("cityid", code);
        // Goes through ctx's resolver rather than the stored context.
        Uri uri = ctx.getContentResolver().insert(Weather.CONTENT_URI, values);
        // parseId takes the id from the last path segment of the URI that the insert returned.
        return ContentUris.parseId(uri);
    }

    public static void deleteSingleCity(ContentResolver resolver, String cityId) {
        // Deletes every row with that cityid. An id that is not stored removes nothing.
        resolver.delete(Weather.CONTENT_URI, "cityid=?", new String[]{cityId});
    }

    /**
     * Writes the weather, with the time of this save, into the rows of its city id, or into a new
     * row when there is none. A weather fetched by name does not clear a row's located mark.
     */
    public void save2Database(Weather weather) {
        // The stamp is set before toValues, so the new time goes into the written values and also
        // stays on the caller's object.
        weather.updatedTime = System.currentTimeMillis();
        ContentValues values = toValues(weather);
        ContentResolver resolver = context.getContentResolver();
        // Update runs first, and count is the number of rows it overwrote. Only a count of 0 leads
        // to an insert, so repeated saves of one city do not add rows.
        int count = resolver.update(Weather.CONTENT_URI, values, "cityid=?", new String[]{weather.cityid});
        if (count == 0) {
            // Only this insert path sets weather.id.
            weather.id = ContentUris.parseId(resolver.insert(Weather.CONTENT_URI, values));
        }
    }

    /**
     * WeatherWallpaperService observes Weather.CONTENT_URI and WeatherProvider notifies it on each
     * insert and update, so the wallpaper already picks up the saved weather.
     */
    public void setupWallpaper(Context ctx) {
    }

    /**
     * The city and code as a CityInfo; an empty city or code means the located city (null when
     * none is stored).
     */
    public CityInfo getCityInfo(String city, String code) {
        // Either part being empty switches to the located city, so a name given without a code is
        // not looked up.
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(code)) {
            Weather located = getLocatedCityWeather();
            // CityInfo takes the code first and the city second, the reverse of this method's
            // parameters.
            return (located == null) ? null : new CityInfo(located.cityid, located.city);
        }
        return new CityInfo(code, city);
    }

    // ---- the weather API ----

    /**
     * Fetches the city's weather (an empty city or code means the located city), saves it, tells
     * the listeners and sends ACTION_WEATHER_UPDATE. A failed request changes nothing.
     */
    public void fetchWeather(final String city, final String code, final Context ctx) {
        // Resolved before the request so that the callback reuses the same code and name. A null
        // result means no located city is stored, and then no request is made.
        final CityInfo cityInfo = getCityInfo(city, code);
        if (cityInfo == null) {
            Log.i(TAG, "fetchWeather: no located city");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("area", cityInfo.code);
        params.put("key", "YOUR_API_KEY");
        // Asks for all sections in one request, separated by pipes. fetchAqi asks only for the air
        // section.
        params.put("type", "forecast|observe|alarm|air|index");
        // The client is picked by city code. enqueue runs the call asynchronously, so this method
        // returns before anything is saved.
        ApiClient.getClient(cityInfo.code).create(ApiInterface.class).getWeather(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A null body or a read error gives null data, and so does a non-2xx
                        // reply, since Retrofit leaves its body null. A null from build also ends
                        // the callback before any save.
                        String data = readBody(response);
                        Weather weather = (data == null) ? null : WeatherJsonBuilder.build(data, cityInfo.code, false);
                        if (weather == null) {
                            return;
                        }
                        // The identity fields are overwritten with the requested city, so the row
                        // is keyed by the code that was sent.
                        weather.cityid = cityInfo.code;
                        weather.city = cityInfo.city;
                        // Recomputed from the original arguments: an empty city or code means a
                        // located fetch and gives 1, and anything else gives 0. toValues leaves a
                        // 0 out, so a named fetch of the located city keeps its mark.
                        weather.isLocate = (TextUtils.isEmpty(city) || TextUtils.isEmpty(code)) ? 1 : 0;
                        // Saved before notifying, so a listener that re-reads the provider already
                        // sees the new row.
                        save2Database(weather);
                        // Iterating over a copy lets a listener add or remove listeners while it
                        // is being called.
                        for (UpdateWeatherListener listener : new ArrayList<>(listeners)) {
                            listener.updateWeather(weather);
                        }
                        ((ctx != null) ? ctx : context).sendBroadcast(new Intent(ACTION_WEATHER_UPDATE));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failure is only logged. Stored data, listeners and broadcasts are left
                        // untouched.
                        Log.e(TAG, "fetchWeather: " + t);
                    }
                });
    }

    /**
     * Fetches only the air section for the city, puts its values into the weather and saves it.
     */
    public void fetchAqi(final String cityid, final Weather weather) {
        // cityid must be the same code as weather.cityid, because the JSON is looked up under
        // cityid while save2Database matches rows on weather.cityid.
        Map<String, String> params = new HashMap<>();
        params.put("area", cityid);
        params.put("key", "YOUR_API_KEY");
        params.put("type", "air");
        ApiClient.getClient(cityid).create(ApiInterface.class).getWeather(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String data = readBody(response);
                        if (data == null) {
                            return;
                        }
                        try {
                            // Walks down air, then the city code, then a fixed group key. A
                            // missing level throws JSONException before any field has changed, so
                            // nothing is saved.
                            JSONObject obj = new JSONObject(data).getJSONObject("air")
                                    .getJSONObject(cityid).getJSONObject("2001006");
                            try {
                                // A non-integer value falls back to 50, while a missing key throws
                                // JSONException and aborts the whole update.
                                weather.aqi = Integer.parseInt(obj.getString("002"));
                            } catch (NumberFormatException e) {
                                weather.aqi = 50;
                            }
                            // Each pollutant key is optional, and an absent key keeps the
                            // weather's old value instead of clearing it.
                            if (obj.has("001"))
                                weather.pm25 = obj.getString("001");
                            if (obj.has("003"))
                                weather.no2 = obj.getString("003");
                            if (obj.has("005"))
                                weather.pm10 = obj.getString("005");
                            if (obj.has("006"))
                                weather.so2 = obj.getString("006");
                            if (obj.has("004"))
                                weather.o3 = obj.getString("004");
                            if (obj.has("007"))
                                weather.co = obj.getString("007");
                        } catch (JSONException e) {
                            Log.e(TAG, "fetchAqi: " + e);
                            return;
                        }
                        // Rebuilt from the fields just written, so the Aqi object matches the new
                        // strings.
                        weather.setAqi(WeatherJsonBuilder.getAqiData(weather));
                        // Unlike fetchWeather, this saves without notifying listeners or
                        // broadcasting. The caller's weather object is changed later, when the
                        // callback runs.
                        save2Database(weather);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "fetchAqi: " + t);
                    }
                });
    }

    /**
     * Sends this device's model, Android id and OS version with the place it is in.
     */
    public void register(String place) {
        // If building the JSON fails, the error is logged and nothing is sent.
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("place", place);
        } catch (JSONException e) {
            Log.e(TAG, "register: " + e);
            return;
        }
        // The body is the JSON text sent as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), info.toString());
        ApiClient.getClient("").create(ApiInterface.class).postDevice(body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Any HTTP status, success or not, is only logged.
                        Log.i(TAG, "register: " + response.code());
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "register: " + t);
                    }
                });
    }

    // ---- the city database ----

    public List<String> getAllProvince() {
        // GROUP BY returns each province once, ordered by the lowest code among its rows, so
        // provinces come in code order rather than alphabetical order.
        return queryNames("SELECT province FROM city GROUP BY province ORDER BY MIN(_id)");
    }

    public List<String> getCities(String province) {
        // Uses the same grouping one level down: each city of the province once, ordered by its
        // lowest code.
        return queryNames("SELECT city FROM city WHERE province = ? GROUP BY city ORDER BY MIN(_id)", province);
    }

    public List<String> getDistrict(String city) {
        // There is no grouping, so a district name that repeats under one city appears once per
        // row.
        return queryNames("SELECT district FROM city WHERE city = ? ORDER BY _id", city);
    }

    public CityInfo searchExactCity(String city, String district) {
        // Both names must match exactly. Without ORDER BY, the first row SQLite returns is used.
        return queryCity("SELECT _id, district FROM city WHERE city = ? AND district = ?", city, district);
    }

    /**
     * The province may come whole ("北京市") or without its last character ("北京"); the name is a
     * district or city name without its last character. A district of that name comes before a
     * city of that name, whose own district has the lowest code.
     */
    public CityInfo searchExactCityByProvinceAndCity(String province, String name) {
        // LIKE ? || '%' is a prefix match on the province. In ORDER BY, district = ? evaluates to
        // 1 for a district match and 0 otherwise, so DESC puts district matches first, _id then
        // breaks ties by lowest code, and LIMIT 1 keeps a single row.
        return queryCity("SELECT _id, district FROM city WHERE province LIKE ? || '%' AND (district = ? OR city = ?)"
                + " ORDER BY district = ? DESC, _id LIMIT 1", province, name, name, name);
    }

    public CityInfo searchCityByCode(String code) {
        // The returned CityInfo carries the district column as its name, so a code gives its
        // district name.
        return queryCity("SELECT _id, district FROM city WHERE _id = ?", code);
    }

    /**
     * The districts whose name holds the text, with columns _id (the city code) and district.
     */
    public Cursor searchCursor(String text) {
        // Rows are copied into a MatrixCursor so the result outlives the database, which is closed
        // before returning. _id is written as a long, the column that Android cursor adapters
        // require.
        MatrixCursor result = new MatrixCursor(new String[]{"_id", "district"});
        SQLiteDatabase db = openCityDatabase();
        try {
            // The text is bound as a parameter and wrapped in % on both sides. Any % or _ inside
            // the text still acts as a LIKE wildcard.
            Cursor cursor = db.rawQuery("SELECT _id, district FROM city WHERE district LIKE '%' || ? || '%' ORDER BY _id",
                    new String[]{text});
            try {
                while (cursor.moveToNext()) {
                    result.addRow(new Object[]{cursor.getLong(0), cursor.getString(1)});
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return result;
    }

    private SQLiteDatabase openCityDatabase() {
        // Opened read-only from the app's files directory. The file must exist before any
        // city-database query runs, because openDatabase throws otherwise.
        return SQLiteDatabase.openDatabase(context.getFileStreamPath("weather2_city.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Collects column 0 of every row as a string. No rows gives an empty list.
     */
    private List<String> queryNames(String sql, String... args) {
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = openCityDatabase();
        try {
            Cursor cursor = db.rawQuery(sql, args);
            try {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return names;
    }

    /**
     * Expects the code in column 0 and a name in column 1. Only the first row is used, and null
     * means no match. The code is read as a long, so the returned string is its decimal form.
     */
    private CityInfo queryCity(String sql, String... args) {
        SQLiteDatabase db = openCityDatabase();
        try {
            Cursor cursor = db.rawQuery(sql, args);
            try {
                if (cursor.moveToFirst()) {
                    return new CityInfo(String.valueOf(cursor.getLong(0)), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return null;
    }

    // ---- rows ----

    private static String readBody(Response<ResponseBody> response) {
        // Retrofit leaves the body null for non-2xx replies, so those replies also come back as
        // null here.
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            // string() reads the whole body and closes it, so a body can be read only once.
            return body.string();
        } catch (IOException e) {
            Log.e(TAG, "readBody: " + e);
            return null;
        }
    }

    private static ContentValues toValues(Weather w) {
        ContentValues values = new ContentValues();
        values.put("cityid", w.cityid);
        values.put("city", w.city);
        // is_locate is only ever written as 1 and never as 0, so updating a row that already had 1
        // keeps that mark.
        if (w.isLocate == 1) {
            values.put("is_locate", 1);
        }
        values.put("weather", w.weather);
        values.put("temp", w.temp);
        values.put("temp1", w.temp1);
        values.put("temp2", w.temp2);
        values.put("img", w.img);
        values.put("img1", w.img1);
        values.put("img2", w.img2);
        values.put("wd", w.wd);
        values.put("ws", w.ws);
        values.put("sd", w.sd);
        values.put("aqi", w.aqi);
        values.put("pm25", w.pm25);
        values.put("pm10", w.pm10);
        values.put("so2", w.so2);
        values.put("no2", w.no2);
        values.put("o3", w.o3);
        values.put("co", w.co);
        values.put("time", w.time);
        values.put("ptime", w.ptime);
        // Several column names differ from the field names (update_time, the w6_ columns), so
        // readWeather must use the same names.
        values.put("update_time", w.updatedTime);
        values.put("w6_date_1", w.w6Date1);
        values.put("w6_weather", w.w6Weather);
        values.put("w6_weather_n", w.w6WeatherNight);
        values.put("w6_img", w.w6Img);
        values.put("w6_temp", w.w6Temp);
        values.put("w6_wind", w.w6Wind);
        values.put("w6_wind_direction", w.w6WindDirect);
        values.put("w6_wind_force", w.w6WindForce);
        values.put("z1_v", w.z1_v);
        values.put("z2_v", w.z2_v);
        values.put("z2_d", w.z2_d);
        values.put("z3_v", w.z3_v);
        values.put("z3_d", w.z3_d);
        values.put("z4_v", w.z4_v);
        values.put("z4_d", w.z4_d);
        values.put("z5_v", w.z5_v);
        values.put("z6_v", w.z6_v);
        values.put("z7_v", w.z7_v);
        values.put("z8_v", w.z8_v);
        return values;
    }

    private static Weather readWeather(Cursor c) {
        Weather w = new Weather();
        // getColumnIndexOrThrow throws IllegalArgumentException when the projection lacks a
        // column, so this needs a query that returns full rows.
        w.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        w.cityid = string(c, "cityid");
        w.city = string(c, "city");
        w.isLocate = c.getInt(c.getColumnIndexOrThrow("is_locate"));
        w.weather = string(c, "weather");
        w.temp = string(c, "temp");
        w.temp1 = string(c, "temp1");
        w.temp2 = string(c, "temp2");
        w.img = string(c, "img");
        w.img1 = c.getInt(c.getColumnIndexOrThrow("img1"));
        w.img2 = c.getInt(c.getColumnIndexOrThrow("img2"));
        w.wd = string(c, "wd");
        w.ws = string(c, "ws");
        w.sd = string(c, "sd");
        w.aqi = c.getInt(c.getColumnIndexOrThrow("aqi"));
        w.pm25 = string(c, "pm25");
        w.pm10 = string(c, "pm10");
        w.so2 = string(c, "so2");
        w.no2 = string(c, "no2");
        w.o3 = string(c, "o3");
        w.co = string(c, "co");
        w.time = string(c, "time");
        w.ptime = string(c, "ptime");
        w.updatedTime = c.getLong(c.getColumnIndexOrThrow("update_time"));
        w.w6Date1 = string(c, "w6_date_1");
        w.w6Weather = string(c, "w6_weather");
        w.w6WeatherNight = string(c, "w6_weather_n");
        w.w6Img = string(c, "w6_img");
        w.w6Temp = string(c, "w6_temp");
        w.w6Wind = string(c, "w6_wind");
        w.w6WindDirect = string(c, "w6_wind_direction");
        w.w6WindForce = string(c, "w6_wind_force");
        w.z1_v = string(c, "z1_v");
        w.z2_v = string(c, "z2_v");
        w.z2_d = string(c, "z2_d");
        w.z3_v = string(c, "z3_v");
        w.z3_d = string(c, "z3_d");
        w.z4_v = string(c, "z4_v");
        w.z4_d = string(c, "z4_d");
        w.z5_v = string(c, "z5_v");
        w.z6_v = string(c, "z6_v");
        w.z7_v = string(c, "z7_v");
        w.z8_v = string(c, "z8_v");

        // The derived data is built only after every column has been read, because the builders
        // take the whole Weather.
        w.setSuggestion(WeatherJsonBuilder.getSuggestionData(w));
        w.setAqi(WeatherJsonBuilder.getAqiData(w));
        // isDigitsOnly guards parseInt, so any img that is not a plain number leaves
        // nowWeatherString null.
        if (!TextUtils.isEmpty(w.img) && TextUtils.isDigitsOnly(w.img)) {
            CharSequence text = WeatherApplication.weatherDescriptions.get(Integer.parseInt(w.img));
            // A number with no description gives null, and null is what gets stored.
            w.setNowWeatherString((text == null) ? null : text.toString());
        }
        w.setForecastDaily(WeatherJsonBuilder.getForecastDaily(w));
        w.setForecastHourly(WeatherJsonBuilder.getForecastHourly(w));
        return w;
    }

    private static String string(Cursor c, String column) {
        // Throws for a missing column instead of returning a default.
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
