/*
 * Checks that start-up leaves a city database file, weather2_city.db, with 15 rows in its city
 * table and stores version 3 under pref_city_db_version. It also checks that checkCityDatabase
 * skips the copy while version 3 is stored and copies again when an older version is stored.
 */
package com.sellevia.qweather.app;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.sellevia.qweather.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherApplicationTest {
    @Test
    public void firstStartCopiesCityDatabaseOnce() throws Exception {
        // The file and the stored version must already exist when Host.device() returns, before
        // any explicit call.
        WeatherApplication app = (WeatherApplication) Host.device();
        File db = app.getFileStreamPath("weather2_city.db");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(3, sp.getInt("pref_city_db_version", -1));
        // Opened read-only and closed before the file is deleted below.
        SQLiteDatabase city = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(15, DatabaseUtils.queryNumEntries(city, "city"));
        city.close();

        // Version 3 is stored: a second check leaves the file alone.
        assertTrue(db.delete());
        app.checkCityDatabase();
        assertFalse(db.exists());

        // An older version copies again.
        sp.edit().putInt("pref_city_db_version", 2).commit();
        // commit() writes synchronously, so this check reads version 2 and copies; afterwards
        // version 3 is stored again.
        app.checkCityDatabase();
        assertTrue(db.exists());
        assertEquals(3, sp.getInt("pref_city_db_version", -1));
    }
}
