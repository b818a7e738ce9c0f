/*
 * Keeps one row of weather per city in a SQLite table and serves it through a ContentProvider with
 * two URI forms: the whole city collection and one row by _id. DatabaseHelper builds the table on
 * first database access and rebuilds it empty when the version changes. Deletes, inserts and
 * updates that change rows notify observers and, for inserts and updates, ask the shared weather
 * model to redo the wallpaper. Queries tie their cursor to the request URI so those notifications
 * reach it. Caller conditions are joined to the row id filter by parseSelection.
 */
package com.sellevia.qweather.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Objects;

import unnamed.WeatherModelHolder;

public class WeatherProvider extends ContentProvider {

    private static final String DATABASE_NAME = "weather.db";
    private static final int DATABASE_VERSION = 29;
    private static final String TABLE_NAME = "weather_2";
    private static final int URI_CITY = 1;
    private static final int URI_CITY_ITEM = 2;
    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        mMatcher.addURI("com.sellevia.weather", "city", URI_CITY);
        mMatcher.addURI("com.sellevia.weather", "city/#", URI_CITY_ITEM);
    }
    
    /**
     * Set in onCreate; every CRUD method reaches the database through it.
     */
    private DatabaseHelper dbHelper;

    class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, WeatherProvider.DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id INTEGER PRIMARY KEY stands for the SQLite rowid, so an insert without _id gets
            // the next row id, which insert hands back.
            db.execSQL("Create table weather_2" +
                    "( _id INTEGER PRIMARY KEY," +
                    "cityid TEXT, " +
                    "city TEXT," +
                    "is_locate INTEGER," +
                    "weather TEXT," +
                    "temp TEXT," +
                    "temp1 TEXT," +
                    "temp2 TEXT," +
                    "img TEXT," +
                    "img1 INTEGER," +
                    "img2 INTEGER," +
                    "wd TEXT," +
                    "ws TEXT," +
                    "sd TEXT," +
                    "aqi INTEGER," +
                    "pm25 TEXT," +
                    "pm10 TEXT," +
                    "so2 TEXT," +
                    "no2 TEXT," +
                    "o3 TEXT," +
                    "co TEXT," +
                    "time TEXT," +
                    "ptime TEXT," +
                    "update_time BIGINT," +

                    "w6_date_1 TEXT," +
                    "w6_weather TEXT," +
                    "w6_weather_n TEXT," +
                    "w6_img TEXT," +
                    "w6_temp TEXT," +
                    "w6_wind TEXT," +
                    "w6_wind_direction TEXT," +
                    "w6_wind_force TEXT," +

                    "z1_v TEXT," +
                    "z2_v TEXT," +
                    "z2_d TEXT," +
                    "z3_v TEXT," +
                    "z3_d TEXT," +
                    "z4_v TEXT," +
                    "z4_d TEXT," +
                    "z5_v TEXT," +
                    "z6_v TEXT," +
                    "z7_v TEXT," +
                    "z8_v TEXT" +
                    ")");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change keeps no stored cities or weather; the table comes back empty.
            db.execSQL("DROP TABLE IF EXISTS weather_2");
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getWritableDatabase or getReadableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch(mMatcher.match(uri)) {
            case URI_CITY:
                // "_id>0" gives parseSelection a base to join onto: selection "city=?" becomes
                // "_id>0 AND (city=?)", and with no selection every row with a positive id goes.
                count = db.delete(TABLE_NAME, "_id>0" + parseSelection(selection), selectionArgs);
                break;
            case URI_CITY_ITEM:
                String id = uri.getPathSegments().get(1);
                // An id of 0, which "#" admits, skips the delete and returns 0 without notifying.
                if (Long.valueOf(id) <= 0)
                    break;
                count = db.delete(TABLE_NAME, "_id=" + id + parseSelection(selection), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0)
            Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (mMatcher.match(uri) != URI_CITY)
            throw new IllegalArgumentException("Unknown URI " + uri);
        // db.insert returns -1 when it fails; then nothing is notified, the wallpaper is left
        // alone and the returned URI ends in -1.
        long rowId = db.insert(TABLE_NAME, null, values);
        if (rowId >= 0) {
            // Observers are told about the item under Weather.CONTENT_URI, while the returned URI
            // is built from the caller's uri.
            Uri inserted = ContentUris.withAppendedId(Weather.CONTENT_URI, rowId);
            Objects.requireNonNull(getContext()).getContentResolver().notifyChange(inserted, null);
            
            // Refresh the wallpaper with the new data
            WeatherModelHolder.getInstance().getWeatherModel().setupWallpaper(getContext());
        }
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        builder.setTables(TABLE_NAME);
        // An unknown URI leaves cursor null, so query returns null where delete and insert would
        // throw.
        Cursor cursor = null;
        switch(mMatcher.match(uri)) {
            case URI_CITY:
                cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case URI_CITY_ITEM:
                String id = uri.getPathSegments().get(1);
                cursor = builder.query(db, projection, "_id=" + id + parseSelection(selection), selectionArgs, null, null, sortOrder);
                break;
            default:
                break;
        }
        if (cursor != null)
            cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch(mMatcher.match(uri)) {
            case URI_CITY:
                // Unlike delete, the collection case passes the selection as given, so a null
                // selection updates every row.
                count = db.update(TABLE_NAME, values, selection, selectionArgs);
                break;
            case URI_CITY_ITEM:
                String id = uri.getPathSegments().get(1);
                count = db.update(TABLE_NAME, values, "_id=" + id + parseSelection(selection), selectionArgs);
                break;
            default:
                // An unknown URI changes nothing and returns 0 without throwing.
                break;
        }
        // saveLocatedCity in UpdateWeatherService reaches this through the item URI, so a located
        // city change also refreshes the wallpaper.
        if (count > 0) {
            Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
            
            // Refresh the wallpaper with the updated data
            WeatherModelHolder.getInstance().getWeatherModel().setupWallpaper(getContext());
        }
        return count;
    }
    
    private String parseSelection(String selection) {
        // Example: "city=?" gives " AND (city=?)", while null or "" gives "". The parentheses keep
        // an OR in the caller's condition from escaping the id filter.
        return (!TextUtils.isEmpty(selection)) ? " AND (" + selection + ")" : "";
    }
}
