/*
 * Sends broadcasts through the Robolectric application and checks what the receiver declared in
 * the manifest does with each of them. On boot it schedules a repeating alarm. On a connectivity
 * change, or on the app's own screen-on action, it starts UpdateWeatherService, but only while a
 * network is reported. send posts a broadcast and then drains the main looper, and each assertion
 * afterwards reads the shadow's queue of scheduled alarms or started services.
 */
package com.sellevia.qweather.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sellevia.qweather.Host;
import com.sellevia.qweather.service.UpdateWeatherService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The manifest's UpdateWeatherDataReceiver, reached by the broadcasts Android sends. */
@RunWith(RobolectricTestRunner.class)
public class UpdateWeatherDataReceiverTest {
    /**
     * This is the app's own action string, not the platform's Intent.ACTION_SCREEN_ON, and it is
     * the action the receiver must answer.
     */
    private static final String SCREEN_ON = "sellevia.intent.action.SCREEN_ON";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.device();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Robolectric delivers broadcasts on the main looper, so without idling the receiver would
        // not have run by the time the shadows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSetsTheTwoHourAlarmForTheService() {
        send(Intent.ACTION_BOOT_COMPLETED);

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // RTC, not RTC_WAKEUP, means the alarm fires by wall-clock time without waking the device;
        // the interval 2 * 60 * 60 * 1000 is 7,200,000 ms.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(2 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // The alarm's PendingIntent names the service itself as its component, so the alarm starts
        // the service directly.
        assertEquals(UpdateWeatherService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void connectivityAndScreenOnStartTheServiceOnlyWithANetwork() {
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        // getNextStartedService removes one intent from the shadow's queue, so each check consumes
        // exactly the start it inspects.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWeatherService.class.getName(), started.getComponent().getClassName());
        // Connectivity starts carry extra 2 and screen-on starts carry 0; -1 is only the default
        // returned when the extra is absent.
        assertEquals(2, started.getIntExtra("selleviaWeatherUpdateExtra", -1));
        send(SCREEN_ON);
        started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWeatherService.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("selleviaWeatherUpdateExtra", -1));

        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Wi-Fi and mobile are both reported DISCONNECTED, so neither broadcast below may
            // start the service.
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        send(SCREEN_ON);
        // The queue was emptied by the two earlier reads, so null proves that neither of the two
        // sends queued a start.
        assertNull(shadowOf(app).getNextStartedService());

        // A device without a mobile radio, off Wi-Fi.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // A null NetworkInfo for mobile, with Wi-Fi still disconnected, must also count as no
        // network and start nothing.
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
