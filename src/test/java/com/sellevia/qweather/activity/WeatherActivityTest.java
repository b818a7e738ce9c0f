/*
 * Launches WeatherActivity through Robolectric to check its start-up. The tests cover the splash
 * image over invisible content, the permission request and what a denial leads to, and the dialogs
 * shown when the network is down or location is off. Each test gets the Application from
 * Host.device(), starts the activity through launch() and has Host.settle() run after it. Stored
 * cities, rationale flags, network info and the location mode are set before each launch, because
 * the activity reads them during setup.
 */
package com.sellevia.qweather.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.sellevia.qweather.Host;
import com.sellevia.qweather.R;
import com.sellevia.qweather.data.Weather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.device();
    }

    @After
    public void tearDown() throws InterruptedException {
        Host.settle();
    }

    private WeatherActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() carries the activity through create, start and resume. When it returns, the
        // splash and the permission request are already in place.
        return Robolectric.buildActivity(WeatherActivity.class, launch).setup().get();
    }

    /** A later start: splash, permissions asked, the stored located city fetched and shown, the splash tap, Back. */
    @Test
    public void launchShowsSplashThenStoredLocatedCity() throws Exception {
        // The located city is stored without any weather, so whatever weather is shown has to be
        // fetched by the activity.
        ContentValues located = new ContentValues();
        located.put("city", "上海");
        located.put("cityid", "101020100");
        located.put("is_locate", 1);
        app.getContentResolver().insert(Weather.CONTENT_URI, located);

        WeatherActivity activity = launch();
        ImageView guide = activity.findViewById(R.id.guide);
        View content = activity.findViewById(R.id.fragment);
        // getCreatedFromResId confirms that the splash image comes from bg_cn_weather.
        assertEquals(R.drawable.bg_cn_weather, shadowOf(guide.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.INVISIBLE, content.getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // containsAll lets the request carry further permissions besides these two.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)));
        Host.allowPermissions(activity);

        // Tapping the splash starts an ACTION_VIEW intent whose URL contains the located city's
        // code.
        guide.performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("/101020100.shtml"));

        // Three seconds of main-looper time end the splash: the guide is gone and the content is
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        // The page title and the fetched weather text must both be on screen within 20 s.
        assertTrue(Host.runUntil(() -> Host.visibleText(activity).contains("[page 上海]")
                && Host.visibleText(activity).contains("小雨"), 20000));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Denied permissions: asked again later while the user may still be asked, the settings dialog once denied for good. */
    @Test
    public void permanentlyDeniedPermissionOpensAppSettings() throws Exception {
        WeatherActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).clearNextStartedActivities();
        // Every requested permission is reported as denied.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // While a rationale may still be shown for every permission, the denial does not count as
        // permanent, and no activity is started.
        for (String permission : request.requestedPermissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once READ_PHONE_STATE may no longer be asked for, the same denial starts
        // EasyPermissions' settings dialog holder.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
    }

    /** No network: the dialog, and its button closes the app; location off: the dialog to location settings. */
    @Test
    public void noNetworkOrLocationOffShowsDialog() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Marks both Wi-Fi and mobile as disconnected before launch, so the network check made
        // during setup finds none.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        WeatherActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_message_no_network_and_exit), shadowOf(dialog).getMessage());
        assertFalse(activity.isFinishing());
        // The negative button closes the app. Idling runs its click handling before isFinishing is
        // checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Wi-Fi is restored and the location mode is switched off, so the second launch passes the
        // network check and shows the location dialog instead.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        launch();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.open_location), shadowOf(dialog).getMessage());
    }
}
