/*
 * Finds the device's location for two kinds of caller. Bound clients use the
 * ISelleviaLocationService binder: they register a callback under an integer code, then ask for
 * coordinates, answered by coordinateListener, or for an address from coordinates, answered by
 * reverseGeocode over HTTP, and every registered callback hears each answer. Started commands from
 * UpdateWeatherDataReceiver or its alarm locate through cityListener, match the place to a
 * CityInfo, save it as the located row through WeatherProvider and fetch weather when needed. Both
 * flows share the application's locationHelper, adding a listener before startLocation and
 * removing it and stopping once an answer is in.
 */
package com.sellevia.qweather.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.sellevia.location.ISelleviaLocationCallback;
import com.sellevia.location.ISelleviaLocationService;
import com.sellevia.qweather.app.WeatherApplication;
import com.sellevia.qweather.data.CityInfo;
import com.sellevia.qweather.data.Weather;
import com.sellevia.qweather.data.remote.ApiInterface;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import unnamed.NetworkUtils;
import unnamed.WeatherModelHolder;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Use this service to get weather info at the certain moment(timing, network changed, screen on...)
 */
public class UpdateWeatherService extends Service {

    // Binder threads register and unregister while the main thread answers.
    private Map<Integer, ISelleviaLocationCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Each request method returns true at once; the result comes later through the registered
     * callbacks, so a client must register before asking.
     */
    private ISelleviaLocationService.Stub binder = new ISelleviaLocationService.Stub() {

        @Override
        public boolean getLongitudeAndLatitude(int code) {
            Log.i("Weather.UpdateService", "getLongitudeAndLatitude: code = " + code);
            WeatherApplication app = (WeatherApplication) getBaseContext().getApplicationContext();
            // The answer comes from coordinateListener; code is only logged, and every registered
            // callback hears the result.
            app.locationHelper.addLocationListener(coordinateListener);
            app.locationHelper.setLocationOption(app.locationHelper.getLocationOption());
            app.locationHelper.startLocation();
            return true;
        }

        @Override
        public boolean getLocation(double longitude, double latitude, int code) {
            // Called with latitude first, while reverseGeocode puts longitude first in its query.
            reverseGeocode(latitude, longitude);
            return true;
        }

        @Override
        public boolean registerCallback(ISelleviaLocationCallback cb, int code) {
            Log.i("Weather.UpdateService", "registerCallback: code = " + code);
            Log.i("Weather.UpdateService", "registerCallback: cb = " + cb);
            // A second registration under the same code replaces the first.
            callbacks.put(code, cb);
            return true;
        }

        @Override
        public boolean unregisterCallback(int code) {
            if (callbacks.containsKey(code)) {
                callbacks.remove(code);
                return true;
            }
            return true;
        }
    };

    // π * 3000 / 180
    private final double xPi = 52.35987755982988;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public JSONObject reverseGeocode(double latitude, double longitude) {
        // Example: latitude 39.9 and longitude 116.4 give "116.4,39.9".
        String query = longitude + "," + latitude;

        // No converter is added, which works because getAddress returns a raw ResponseBody; the
        // qweather.api.url system property moves it to another server, as in ApiClient.
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(System.getProperty("qweather.api.url", "http://restful.example/"))
                .build();
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Map<String, String> mapUrl = new LinkedHashMap<String, String>();
        mapUrl.put("location", query);
        Call<ResponseBody> call = apiService.getAddress(mapUrl);
        // enqueue returns at once, so the method returns null and the outcome goes only to the
        // callbacks.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i("Weather.UpdateService", "onResponse: --ok--"+response.body());

                try {
                    String jsonStr = null;
                    ResponseBody body = response.body();
                    Reader reader = (body != null) ? body.charStream() : null;
                    if (reader != null) {
                        BufferedReader bufferedReader = new BufferedReader(reader);
                        StringBuilder builder = new StringBuilder();
                        String line;
                        // readLine drops line breaks, so lines are joined directly; the JSON parse
                        // doesn't need them.
                        while ((line = bufferedReader.readLine()) != null) {
                            builder.append(line);
                        }
                        bufferedReader.close();
                        jsonStr = builder.toString();
                    }
                    if (jsonStr != null) {
                        Log.i("Weather.UpdateService", "onResponse: --result--"+jsonStr);
                        final JSONObject json = new JSONObject(jsonStr);

                        // Only result.formatted_address counts as success; a null body, missing
                        // keys or a parse error all fall through to answerUnknownLocation.
                        if (json.has("result")) {
                            final JSONObject result = json.getJSONObject("result");
                            if (result.has("formatted_address")) {
                                // A callback whose process has died doesn't keep the others from
                                // their answer.
                                for (Integer i : callbacks.keySet()) {
                                    try {
                                        Log.i("Weather.UpdateService", "run: getLocation i = " + i);
                                        callbacks.get(i).commitLocation(result.getString("formatted_address"));
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Returning here keeps the unknown answer below from following a
                                // good address.
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // No address could be resolved: report "unknown"
                answerUnknownLocation();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("Weather.UpdateService", "onResponse: --err--"+t.toString());

                // A network failure gets the same answer as an unusable response.
                answerUnknownLocation();
            }
        });
        return null;
    }

    // No address could be resolved: every callback hears "unknown".
    private void answerUnknownLocation() {
        for (Integer i : callbacks.keySet()) {
            try {
                // Every callback gets the same fixed string, so clients can't tell a failed
                // request from a response without an address.
                callbacks.get(i).commitLocation("\u672a\u77e5");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private BDAbstractLocationListener coordinateListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A server error is handled like no location; any other fix type goes on to the name
            // check.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                Log.i("Weather.UpdateService", "onReceiveLocation: district = " + location.getDistrict());

                String province = location.getProvince();
                String city = location.getCity();
                String district = location.getDistrict();


                // A fix counts only when province, city and district are all non-empty; otherwise
                // callers hear it as no fix.
                if (null == province || province.isEmpty() || null == city || city.isEmpty() || null == district || district.isEmpty()) {
                    answerNoFix();
                    return;
                }

                for (Integer i : callbacks.keySet()) {
                    try {
                        Log.i("Weather.UpdateService", "run: getLongitudeAndLatitude i = " + i);
                        // Catching Exception, not just RemoteException, keeps a failing callback
                        // from stopping the loop or the shutdown of locating below.
                        callbacks.get(i).commitLongitudeAndLatitude(location.getLongitude(), location.getLatitude());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                WeatherApplication app = (WeatherApplication) getBaseContext().getApplicationContext();
                // Locating stops after the first usable fix, so each later request must call
                // getLongitudeAndLatitude again.
                app.locationHelper.removeLocationListener(coordinateListener);
                app.locationHelper.stopLocation();
            } else {
                // No fix: answered like a fix without a place.
                answerNoFix();
            }
        }
    };

    // A fix without a place, or none: locating stops and every callback hears 0, 0.
    private void answerNoFix() {
        // Stopping comes first so no further fixes reach this listener while callbacks are
        // answered.
        WeatherApplication app = (WeatherApplication) getBaseContext().getApplicationContext();
        app.locationHelper.removeLocationListener(coordinateListener);
        app.locationHelper.stopLocation();
        for (Integer i : callbacks.keySet()) {
            try {
                // 0, 0 stands for no location, so callers must treat that pair as a failure rather
                // than a place.
                callbacks.get(i).commitLongitudeAndLatitude(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used only by doLocation; it updates the stored located city and never talks to bound
     * callbacks.
     */
    private BDAbstractLocationListener cityListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i("Weather.UpdateService", "onReceiveLocation: start");

            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                Log.i("Weather.UpdateService", "onReceiveLocation: ");

                String province = location.getProvince();
                String city = location.getCity();
                String district = location.getDistrict();


                // The names must be non-empty before the substring calls below, which would throw
                // on an empty string.
                if (null == province || province.isEmpty() || null == city || city.isEmpty() || null == district || district.isEmpty()) {
                    WeatherApplication app = (WeatherApplication) getBaseContext().getApplicationContext();
                    app.locationHelper.removeLocationListener(cityListener);
                    app.locationHelper.stopLocation();

                    return;
                }

                // Names without their last character, used for the city lookup
                String provinceName = province.substring(0, province.length() - 1);
                String cityName = city.substring(0, city.length() - 1);
                String districtName = district.substring(0, district.length() - 1);
                Log.i("Weather.UpdateService", "onReceiveLocation: " + province + city + district);

               
                // register gets the full city and district names, not the shortened ones.
                WeatherModelHolder.getInstance().getWeatherModel().register(city + " " + district);
                // The district match is preferred; the city is tried only when the district finds
                // nothing.
                CityInfo cityInfo = WeatherModelHolder.getInstance().getWeatherModel().searchExactCityByProvinceAndCity(provinceName, districtName);
                if (null == cityInfo) {
                    cityInfo = WeatherModelHolder.getInstance().getWeatherModel().searchExactCityByProvinceAndCity(provinceName, cityName);
                }
                if (null != cityInfo) {
                    Weather weather = WeatherModelHolder.getInstance().getWeatherModel().getLocatedCityWeather();

                    long weatherId;
                    if (null == weather) {
                        // -1 tells saveLocatedCity to create a new row before updating it.
                        weatherId = -1;
                    } else {
                        weatherId = weather.id;
                    }
                    // Saved before the staleness test, so the located row takes the new name and
                    // code even when no fetch follows.
                    saveLocatedCity(weatherId, cityInfo);

                    // get weather if the located city changed or the weather data is out of date
                    if (null == weather || null == weather.cityid || !weather.cityid.equals(cityInfo.code)
                            || isWeatherTimeout(weather.updatedTime)) {
                        // Runs when no located row existed, its city code differs, or its data is
                        // older than 14280000 ms, which is 238 minutes.
                        WeatherModelHolder.getInstance().getWeatherModel().fetchWeather("", "", UpdateWeatherService.this);
                    }
                } else {
                    Log.i("Weather.UpdateService", "onReceiveLocation, can NOT get cityInfo: " + province + ", " + city + ", " + district);
                }
            }

            // Also runs when the location was null or a server error, so the listener doesn't stay
            // attached; the empty-name branch has already stopped and returned.
            WeatherApplication app = (WeatherApplication) getBaseContext().getApplicationContext();
            app.locationHelper.removeLocationListener(cityListener);
            app.locationHelper.stopLocation();
        }
    };
    
    private void saveLocatedCity(long weatherId, CityInfo cityInfo) {
        if (null == cityInfo) {
            return;
        }
        ContentResolver cr = WeatherApplication.appContext.getContentResolver();
        if (weatherId == -1) {
            // addNewCity returns the new row id, which the update below then targets.
            weatherId = WeatherModelHolder.getInstance().getWeatherModel().addNewCity(WeatherApplication.appContext, cityInfo.city, cityInfo.code);
        }
        ContentValues values = new ContentValues();
        values.put("city", cityInfo.city);
        values.put("cityid", cityInfo.code);
        // Marks the row as the located city in the INTEGER column is_locate.
        values.put("is_locate", true);
        // Goes through WeatherProvider's item URI, which notifies observers and refreshes the
        // wallpaper when the row changes.
        cr.update(ContentUris.withAppendedId(Weather.CONTENT_URI, weatherId), values, null, null);
        // isLocationTimeout reads this time to hold back screen-on and connectivity locating.
        saveLocationTime();
    }
    
    private void saveLocationTime() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("pre-location-time", System.currentTimeMillis()).apply();
    }
    
    /*
     * Extra 0: screen on, 1: alarm, 2: connectivity change.
     * Screen on and connectivity changes only locate when the last location is out of date.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null == intent) {
            // The system restarts a START_STICKY service with a null intent after killing it;
            // there is nothing to do then.
            return START_STICKY;
        }
        
        // Defaults to 1 because the alarm's PendingIntent carries no extra.
        int extra = intent.getIntExtra("selleviaWeatherUpdateExtra", 1);
        switch (extra) {
            case 1:
                Log.i("Weather.UpdateService", "onStartCommand, extra is UPDATE_DO_LOCATION_BY_ALARM");
                // The alarm path skips isLocationTimeout, so every alarm with a network and the
                // screen on locates.
                if (NetworkUtils.isNetworkAvailable(this) && isScreenOn()) {
                    Log.i("Weather.UpdateService", "onStartCommand: has network and isScreenOn, do location");
                    doLocation();
                } else {
                    // do nothing
                    Log.i("Weather.UpdateService", "onStartCommand: do nothing");
                }
                break;
            case 2:
                Log.i("Weather.UpdateService", "onStartCommand, extra is UPDATE_DO_LOCATION_BY_CONNECTIVITY");
                if (NetworkUtils.isNetworkAvailable(this) && isScreenOn() && isLocationTimeout()) {
                    Log.i("Weather.UpdateService", "onStartCommand: has network and isScreenOn and isTimeoutForLocation, do location");
                    doLocation();
                } else {
                    // do nothing
                    Log.i("Weather.UpdateService", "onStartCommand: do nothing");
                }
                break;
            case 0:
                Log.i("Weather.UpdateService", "onStartCommand, extra is UPDATE_DO_LOCATION_BY_SCREEN_ON");
                if (NetworkUtils.isNetworkAvailable(this) && isScreenOn() && isLocationTimeout()) {
                    Log.i("Weather.UpdateService", "onStartCommand: has network and isScreenOn and isTimeoutForLocation, do location");
                    doLocation();
                } else {
                    // do nothing
                    Log.i("Weather.UpdateService", "onStartCommand: do nothing");
                }
                break;
            default:
                break;
        }
        
        return START_STICKY;
    }
    
    private boolean isLocationTimeout() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        long preLocationTime = preferences.getLong("pre-location-time", 0);
        // A missing key reads as 0, so the first check after install always times out; 7080000 ms
        // is 118 minutes.
        return (System.currentTimeMillis() - preLocationTime) > 7080000L;
    }
    
    private boolean isWeatherTimeout(long preWeatherTime) {
        // 14280000 ms is 238 minutes; preWeatherTime must be in milliseconds, since it is compared
        // with currentTimeMillis.
        return (System.currentTimeMillis() - preWeatherTime) > 14280000L;
    }
    
    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }

    private void doLocation() {
        Log.i("Weather.UpdateService", "do location");
        WeatherApplication app = (WeatherApplication) getBaseContext().getApplicationContext();
        // cityListener removes itself on each callback, so every doLocation has to add it again.
        app.locationHelper.addLocationListener(cityListener);
        app.locationHelper.setLocationOption(app.locationHelper.getLocationOption());
        app.locationHelper.startLocation();
    }

}
