/*
 * Application subclass that runs once at process start: it publishes itself through a static
 * context, creates a LocationHelper, and makes sure the app's private files hold a copy of the
 * bundled city database at version 3. The copied version is recorded in the default shared
 * preferences under "pref_city_db_version". The check reads that number, the copy writes the file
 * and only then saves the number, so a failed copy is retried on the next launch. Two static
 * tables, built once when the class loads, map the same numeric weather codes to display text and
 * to drawable ids.
 */
package com.sellevia.qweather.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.sellevia.qweather.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.LocationHelper;

public class WeatherApplication extends Application {
    /**
     * Null until onCreate assigns it, so getAppContext returns null if called before the
     * application object is created.
     */
    public static Context appContext;

    /**
     * Keys are not contiguous: 0 to 32, 49, 53 to 58, 99, 301 and 302. Several codes share one
     * text, such as 4 and 5 or 11, 12, 24 and 25. SparseArray.get returns null for any other code.
     */
    public static SparseArray<CharSequence> weatherDescriptions;
    public static SparseIntArray weatherIcons;

    static {
        weatherDescriptions = new SparseArray<>();
        weatherDescriptions.put(0, "晴");
        weatherDescriptions.put(1, "多云");
        weatherDescriptions.put(2, "阴");
        weatherDescriptions.put(3, "阵雨");
        weatherDescriptions.put(4, "雷阵雨");
        weatherDescriptions.put(5, "雷阵雨");
        weatherDescriptions.put(6, "雨夹雪");
        weatherDescriptions.put(7, "小雨");
        weatherDescriptions.put(8, "中雨");
        weatherDescriptions.put(9, "大雨");
        weatherDescriptions.put(10, "暴雨");
        weatherDescriptions.put(11, "大暴雨");
        weatherDescriptions.put(12, "大暴雨");
        weatherDescriptions.put(13, "阵雪");
        weatherDescriptions.put(14, "小雪");
        weatherDescriptions.put(15, "中雪");
        weatherDescriptions.put(16, "大雪");
        weatherDescriptions.put(17, "暴雪");
        weatherDescriptions.put(18, "雾");
        weatherDescriptions.put(19, "冻雨");
        weatherDescriptions.put(20, "沙尘暴");
        weatherDescriptions.put(21, "小到中雨");
        weatherDescriptions.put(22, "中到大雨");
        weatherDescriptions.put(23, "大到暴雨");
        weatherDescriptions.put(24, "大暴雨");
        weatherDescriptions.put(25, "大暴雨");
        weatherDescriptions.put(26, "小到中雪");
        weatherDescriptions.put(27, "中到大雪");
        weatherDescriptions.put(28, "大到暴雪");
        weatherDescriptions.put(29, "浮尘");
        weatherDescriptions.put(30, "扬沙");
        weatherDescriptions.put(31, "强沙尘暴");
        weatherDescriptions.put(53, "霾");
        weatherDescriptions.put(99, "无");
        weatherDescriptions.put(301, "雨");
        weatherDescriptions.put(302, "雪");
        weatherDescriptions.put(32, "浓雾");
        weatherDescriptions.put(49, "强浓雾");
        weatherDescriptions.put(54, "中度霾");
        weatherDescriptions.put(55, "重度霾");
        weatherDescriptions.put(56, "严重霾");
        weatherDescriptions.put(57, "大雾");
        weatherDescriptions.put(58, "特强浓雾");

        // Holds exactly the same key set as weatherDescriptions, so a code found in one table is
        // found in the other. SparseIntArray.get returns 0 for a code that is not mapped.
        weatherIcons = new SparseIntArray();
        weatherIcons.put(0, R.drawable.sunshine);
        weatherIcons.put(1, R.drawable.partly_cloudy);
        weatherIcons.put(2, R.drawable.cloudy_day);
        weatherIcons.put(3, R.drawable.shower);
        weatherIcons.put(4, R.drawable.thunderstorm);
        weatherIcons.put(5, R.drawable.thunderstorm);
        weatherIcons.put(6, R.drawable.sleet);
        weatherIcons.put(7, R.drawable.light_rain);
        weatherIcons.put(8, R.drawable.mid_rain);
        weatherIcons.put(9, R.drawable.heavy_rain);
        weatherIcons.put(10, R.drawable.rainstorm);
        weatherIcons.put(11, R.drawable.heavy_rainstorm);
        weatherIcons.put(12, R.drawable.heavy_rainstorm);
        weatherIcons.put(13, R.drawable.snow_shower);
        weatherIcons.put(14, R.drawable.light_snow);
        weatherIcons.put(15, R.drawable.mid_snow);
        weatherIcons.put(16, R.drawable.heavy_snow);
        weatherIcons.put(17, R.drawable.blizzard);
        weatherIcons.put(18, R.drawable.fog);
        weatherIcons.put(19, R.drawable.freezing_rain);
        weatherIcons.put(20, R.drawable.sandstorm);
        weatherIcons.put(21, R.drawable.mid_rain);
        weatherIcons.put(22, R.drawable.heavy_rain);
        weatherIcons.put(23, R.drawable.rainstorm);
        weatherIcons.put(24, R.drawable.heavy_rainstorm);
        weatherIcons.put(25, R.drawable.heavy_rainstorm);
        weatherIcons.put(26, R.drawable.mid_snow);
        weatherIcons.put(27, R.drawable.heavy_snow);
        weatherIcons.put(28, R.drawable.blizzard);
        weatherIcons.put(29, R.drawable.dust);
        weatherIcons.put(30, R.drawable.yangsha);
        weatherIcons.put(31, R.drawable.strong_sandstorm);
        weatherIcons.put(53, R.drawable.smog);
        // Code 99 reuses the sunshine icon of code 0, and the range codes 21 to 28 reuse the
        // single-level icons, for example 21 shares mid_rain with 8.
        weatherIcons.put(99, R.drawable.sunshine);

        weatherIcons.put(32, R.drawable.fog);
        weatherIcons.put(49, R.drawable.fog);
        weatherIcons.put(54, R.drawable.smog);
        weatherIcons.put(55, R.drawable.smog);
        weatherIcons.put(56, R.drawable.smog);
        weatherIcons.put(57, R.drawable.fog);
        weatherIcons.put(58, R.drawable.fog);
        weatherIcons.put(301, R.drawable.mid_rain);
        weatherIcons.put(302, R.drawable.heavy_snow);
    }

    public LocationHelper locationHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the helper and the database check run, so anything they trigger can already
        // read appContext.
        appContext = this;
        locationHelper = new LocationHelper(getApplicationContext());
        // Runs synchronously on the main thread before any activity starts, so the file copy adds
        // to startup time whenever a copy is needed.
        checkCityDatabase();
    }

    // Copies the bundled city database if the stored version is outdated.
    public void checkCityDatabase() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key yields -1, so a first launch always copies because -1 < 3.
        int version = sp.getInt("pref_city_db_version", -1);
        // Any stored version below 3 triggers a copy. Because saveCityDbVersion stores exactly 3,
        // later launches skip the copy once one has succeeded.
        if (version < 3) {
            copyCityDatabase();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }


    private void saveCityDbVersion() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() commits to memory at once and writes to disk in the background.
        sp.edit().putInt("pref_city_db_version", 3).apply();
    }

    private void copyCityDatabase() {
        FileOutputStream out = null;
        InputStream in = null;
        // getFileStreamPath resolves the name inside the app's private files directory, the same
        // place openFileOutput writes to below.
        File oldCityDbInAndroid4 = getFileStreamPath("weather2_city.db");
        try {
            // Any earlier copy is removed first, so the new file is written from scratch.
            if (oldCityDbInAndroid4.exists()) {
                oldCityDbInAndroid4.delete();
            }
            in = getResources().openRawResource(R.raw.weather2_city);
            out = openFileOutput("weather2_city.db",
                    MODE_PRIVATE);
            // Copies in 1024-byte chunks and writes only the rdlen bytes actually read. read
            // returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[1024];
            int rdlen;
            while ((rdlen = in.read(buffer)) > 0) {
                out.write(buffer, 0, rdlen);
            }
            // The version is saved only after every byte has been written and flushed. An
            // exception skips it, so the next launch copies again.
            out.flush();
            // Update version info.
            saveCityDbVersion();
        } catch (IOException e) {
            // The error is only logged, and startup continues without a current database copy.
            Log.e("Weather.App", e.toString());
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try block, so a failure closing the output still
            // lets the input be closed.
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
