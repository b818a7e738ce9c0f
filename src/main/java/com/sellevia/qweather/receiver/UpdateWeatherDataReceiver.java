/*
 * Turns system and custom broadcasts into starts of UpdateWeatherService, each tagged with an
 * extra giving the reason: 0 for screen on, 2 for a connectivity change. Boot instead schedules a
 * repeating alarm whose intent has no extra, so the service reads its default of 1. Screen-on and
 * connectivity starts happen only when NetworkUtils reports a network; screen-off is just logged.
 */
package com.sellevia.qweather.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.sellevia.qweather.service.UpdateWeatherService;

import unnamed.NetworkUtils;

/**
 * Data refresh trigger.
 * Monitor the network conditions and screen lock/unlock events, trigger service start-up.
 */
public class UpdateWeatherDataReceiver extends BroadcastReceiver {

    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Log.i("Weather.DataReceiver", "UpdateWeatherDataReceiver, ACTION_BOOT_COMPLETED, setAlarm");
            setAlarm(context);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Log.i("Weather.DataReceiver", "UpdateWeatherDataReceiver, CONNECTIVITY_ACTION, has network, startUpdateService");
                // 2: update triggered by a connectivity change
                startUpdateService(context, 2);
            }// if not connected, do nothing
            
        } else if ("sellevia.intent.action.SCREEN_ON".equals(action)) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Log.i("Weather.DataReceiver", "UpdateWeatherDataReceiver, ACTION_SCREEN_ON, has network, startUpdateService");
                // 0: update triggered by screen on
                startUpdateService(context, 0);
            }// if not connected, do nothing
            
        } else if ("sellevia.intent.action.SCREEN_OFF".equals(action)) {
            Log.i("Weather.DataReceiver", "UpdateWeatherDataReceiver, ACTION_SCREEN_OFF, do nothing");
            
        }
    }

    private void startUpdateService(Context context, int extra) {
        Intent i = new Intent(context, UpdateWeatherService.class);
        // Read by onStartCommand, where the value picks which checks must pass before locating.
        i.putExtra("selleviaWeatherUpdateExtra", extra);
        context.startService(i);
    }
    
    private void setAlarm(Context context) {
        long startTime = System.currentTimeMillis();
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every boot, so
        // setRepeating replaces any earlier alarm instead of adding one.
        alarmIntent = PendingIntent.getService(context, 0, new Intent(context, UpdateWeatherService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Repeat every 2 hours
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first run is due right away; RTC, unlike RTC_WAKEUP, doesn't wake a sleeping device,
        // so delivery waits until it wakes.
        am.setRepeating(AlarmManager.RTC, startTime, 7200000L, alarmIntent);
    }
    
}
