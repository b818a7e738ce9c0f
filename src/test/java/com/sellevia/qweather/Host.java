package com.sellevia.qweather;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sellevia.qweather.data.remote.ApiClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import unnamed.WeatherModelHolder;
import weatherserver.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part, played under Robolectric for the start command and the tests: the weather
 * stand-in server with the setting that points the app at it, the location fix, the device's
 * location switch, a user who allows the permissions, the main looper, and the screen.
 */
public final class Host {
    public static final String DEFAULT_FIX = "北京市,北京市,海淀区,39.959,116.298";
    private static WeatherServer server;

    private Host() {
    }

    /** Starts the stand-in server once, points the app at it, and sets a fix unless one is set. */
    public static WeatherServer server() {
        if (server == null) {
            server = WeatherServer.start(0);
        }
        System.setProperty("qweather.api.url", server.baseUrl());
        if (System.getProperty("qweather.location.fix") == null) {
            System.setProperty("qweather.location.fix", DEFAULT_FIX);
        }
        return server;
    }

    /** A fresh device for each test: the server, location on, and no model left from a test before. */
    public static Application device() throws ReflectiveOperationException {
        server();
        Field instance = WeatherModelHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        return app;
    }

    /**
     * Waits until the app's calls to the server have answered, so that no answer reaches the next
     * test's main looper. Each test that lets the app fetch calls this when it ends.
     */
    public static void settle() throws InterruptedException {
        Dispatcher dispatcher = ((OkHttpClient) ApiClient.getClient("").callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 10000;
        while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** The user allows what the activity asked for. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper, letting the clock go on, until the condition holds or time is up. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The text of every text view shown inside the screen, top to bottom. */
    public static List<String> visibleText(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The page titles are drawn by SimplePagerIndicator, not by text views.
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ViewPager pager = (ViewPager) view;
            texts.add("[page " + pager.getAdapter().getPageTitle(pager.getCurrentItem()) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lays the window out at the given size and writes a PNG of it. */
    public static void saveScreen(Activity activity, int width, int height, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
