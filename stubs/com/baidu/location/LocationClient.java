/*
 * Stand-in for the location SDK's client (a device and a server that can't be had), written for
 * this project. Once started it reports, on the main looper, the fix that the system property
 * qweather.location.fix gives ("province,city,district,latitude,longitude"), again every scan
 * span (when it is at least 1000 ms) until stopped. With no fix set, or one it can't read, it
 * reports a location of type BDLocation.TypeServerError.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readFix();
            // A copy, since listeners unregister themselves while being called.
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private static BDLocation readFix() {
        BDLocation location = new BDLocation();
        String fix = System.getProperty("qweather.location.fix");
        if (fix == null) {
            return location;
        }
        String[] parts = fix.split(",");
        if (parts.length != 5) {
            return location;
        }
        try {
            location.latitude = Double.parseDouble(parts[3].trim());
            location.longitude = Double.parseDouble(parts[4].trim());
        } catch (NumberFormatException e) {
            return location;
        }
        location.province = parts[0].trim();
        location.city = parts[1].trim();
        location.district = parts[2].trim();
        location.locType = BDLocation.TypeNetWorkLocation;
        return location;
    }
}
