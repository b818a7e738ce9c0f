/*
 * Drives UpdateWeatherService the way its receiver, its alarm and a bound client call it, then
 * checks the results in the weather provider, in the default shared preferences and in the AIDL
 * callbacks. start creates a new service instance for each intent, runs onCreate and
 * onStartCommand, and idles the main looper. Work that finishes later is waited for with
 * Host.runUntil, which polls a condition such as locatedHasWeather. setUp turns the screen on
 * because the locating rules depend on whether the device is interactive. The bound-service test
 * wraps binders so that every call passes through a Parcel.
 */
package com.sellevia.qweather.service;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.sellevia.location.ISelleviaLocationCallback;
import com.sellevia.location.ISelleviaLocationService;
import com.sellevia.qweather.Host;
import com.sellevia.qweather.data.Weather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * UpdateWeatherService started with the receiver's and the alarm's intents, over the location
 * stand-in (海淀) and the stand-in server, and bound by another app.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateWeatherServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.device();
        // locatesOnlyUnderItsRules switches this off to show that even the alarm start then
        // locates nothing.
        screenOn(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        Host.settle();
    }

    private void screenOn(boolean on) {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
    }

    /** Starts the service as the receiver (extra 0 or 2) or the alarm (no extra) does. */
    private void start(Integer extra) {
        Intent intent = new Intent(app, UpdateWeatherService.class);
        if (extra != null) {
            intent.putExtra("selleviaWeatherUpdateExtra", extra);
        }
        // The arguments are flags 0 and start id 1; every call creates a fresh service object
        // rather than reusing one.
        Robolectric.buildService(UpdateWeatherService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The located city's row in the provider, or null. */
    private ContentValues located() {
        // Only the first row with is_locate=1 is returned. null means no located row exists, which
        // the tests use to show the service has not located yet.
        try (Cursor c = app.getContentResolver().query(Weather.CONTENT_URI, null,
                "is_locate=?", new String[]{"1"}, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues row = new ContentValues();
            // Copies the row's columns into the values before the cursor is closed at the end of
            // the try block.
            DatabaseUtils.cursorRowToContentValues(c, row);
            return row;
        }
    }

    private boolean locatedHasWeather() {
        ContentValues row = located();
        // The inserted and stale rows use temp 18, so finding 26 shows that new weather was
        // fetched and stored.
        return row != null && "26".equals(row.getAsString("temp"));
    }

    @Test
    public void screenOnRelocatesAndUpdatesTheLocatedCity() throws Exception {
        ContentValues old = new ContentValues();
        old.put("city", "上海");
        old.put("cityid", "101020100");
        old.put("is_locate", 1);
        old.put("temp", "18");
        // parseId takes the new row's id from the returned URI so the test can later check that
        // this same row was rewritten.
        long id = ContentUris.parseId(app.getContentResolver().insert(Weather.CONTENT_URI, old));

        start(0);

        assertTrue(Host.runUntil(this::locatedHasWeather, 10000));
        ContentValues row = located();
        // The same _id shows the located row was updated in place with the new city, not replaced
        // by a new row.
        assertEquals(id, (long) row.getAsLong("_id"));
        assertEquals("海淀", row.getAsString("city"));
        assertEquals("101010200", row.getAsString("cityid"));
        assertEquals("0", row.getAsString("img"));
        // A positive pre-location-time shows the service recorded when it located; the next test
        // sets this key to now to hold locating back.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("pre-location-time", 0) > 0);
    }

    /**
     * Screen on and connectivity wait while the last location is recent, nothing locates with the
     * screen off, the alarm locates anyway (adding the located row), and an old weather is renewed.
     */
    @Test
    public void locatesOnlyUnderItsRules() throws Exception {
        // Setting the key to the current time makes the last location recent, so the screen-on (0)
        // and connectivity (2) starts that follow do not locate.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("pre-location-time", System.currentTimeMillis()).commit();
        start(0);
        start(2);
        screenOn(false);
        // With the screen off, even the alarm start (no extra) must not locate; a null from
        // located() confirms that no row was added.
        start(null);
        assertNull(located());

        screenOn(true);
        // With the screen on, the alarm start locates despite the recent time and, with no located
        // row present, adds one. cityid is checked at once, before the weather arrives.
        start(null);
        assertEquals("101010200", located().getAsString("cityid"));
        assertTrue(Host.runUntil(this::locatedHasWeather, 10000));

        // The same city again: its weather is fetched when the stored one is over four hours old.
        ContentValues stale = new ContentValues();
        stale.put("temp", "18");
        // 5 * 60 * 60 * 1000 = 18,000,000 ms back is past the four-hour limit. temp 18 makes a
        // later 26 prove the weather was fetched again.
        stale.put("update_time", System.currentTimeMillis() - 5 * 60 * 60 * 1000L);
        app.getContentResolver().update(Weather.CONTENT_URI, stale, "is_locate=?", new String[]{"1"});
        start(null);
        assertTrue(Host.runUntil(this::locatedHasWeather, 10000));
    }

    /** What another app's process sees: a binder with no local interface, so calls are parceled. */
    private static IBinder remote(IBinder local) {
        // This Binder has no local interface attached, so Stub.asInterface returns a proxy, and
        // each call is written to a Parcel and replayed through transact on the real binder.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void boundClientGetsCoordinatesAndAddresses() throws Exception {
        Intent intent = new Intent(app, UpdateWeatherService.class);
        // onBind is called directly on the created service, and the binder it returns is wrapped
        // below.
        IBinder binder = Robolectric.buildService(UpdateWeatherService.class, intent).create().get().onBind(intent);
        ISelleviaLocationService service = ISelleviaLocationService.Stub.asInterface(remote(binder));
        List<String> got = new ArrayList<>();
        ISelleviaLocationCallback callback = new ISelleviaLocationCallback.Stub() {
            @Override
            public void commitLocation(String location) {
                got.add(location);
            }

            @Override
            public void commitLongitudeAndLatitude(double longitude, double latitude) {
                got.add(longitude + "," + latitude);
            }
        };
        // The callback is wrapped as well, so the service reaches it through parcels; the same 7
        // is passed with every request below.
        assertTrue(service.registerCallback(ISelleviaLocationCallback.Stub.asInterface(remote(callback.asBinder())), 7));
        // Another app's callback, whose process has died.
        service.registerCallback(new ISelleviaLocationCallback.Stub() {
            @Override
            public void commitLocation(String location) throws RemoteException {
                throw new DeadObjectException();
            }

            @Override
            public void commitLongitudeAndLatitude(double longitude, double latitude) throws RemoteException {
                throw new DeadObjectException();
            }
        }, 1);

        assertTrue(service.getLongitudeAndLatitude(7));
        // Answers arrive asynchronously, so each one is awaited through the growth of got, and
        // their order is checked at the end.
        assertTrue(Host.runUntil(() -> got.size() == 1, 5000));
        assertTrue(service.getLocation(116.298, 39.959, 7));
        assertTrue(Host.runUntil(() -> got.size() == 2, 10000));
        // Coordinates 0, 0 resolve to no address, which appears as 未知 in the final list.
        service.getLocation(0, 0, 7);
        assertTrue(Host.runUntil(() -> got.size() == 3, 10000));

        // No fix: answered with 0, 0.
        System.clearProperty("qweather.location.fix");
        service.getLongitudeAndLatitude(7);
        assertTrue(Host.runUntil(() -> got.size() == 4, 5000));
        // The geocoding server answers with an error status.
        System.setProperty("qweather.api.url", System.getProperty("qweather.api.url") + "none/");
        service.getLocation(116.298, 39.959, 7);
        assertTrue(Host.runUntil(() -> got.size() == 5, 10000));
        // The five answers in order are: the coordinates, the address for 116.298, 39.959, 未知 for
        // 0, 0, 0.0,0.0 for the missing fix, and 未知 for the error status.
        assertEquals(Arrays.asList("116.298,39.959", "北京市海淀区中关村", "未知", "0.0,0.0", "未知"), got);
    }
}
