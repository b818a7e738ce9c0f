/*
 * Checks the live wallpaper engine against a surface faked by a proxy. It draws nothing while the
 * canvas is unavailable, draws the located city's effect once it is available, keeps that effect
 * after the city's weather is saved again, and stops drawing when hidden.
 */
package com.sellevia.qweather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.sellevia.qweather.data.Weather;
import com.sellevia.qweather.data.WeatherModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.time.Duration;

import unnamed.WeatherModelHolder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpaper draws the located city's weather effect and follows its changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherWallpaperServiceTest {
    /**
     * A small bitmap stands in for the surface. Its corner pixel shows which effect's background
     * was drawn last.
     */
    private final Bitmap screen = Bitmap.createBitmap(60, 150, Bitmap.Config.ARGB_8888);
    private int frames;
    /**
     * While false, lockCanvas returns null, just as a surface that isn't ready would.
     */
    private boolean surfaceValid;

    @Test
    public void drawsTheLocatedCityEffectOnceItsSurfaceIsValid() throws Exception {
        Host.device();
        WeatherModel model = WeatherModelHolder.getInstance().getWeatherModel();
        // Two cities are saved, and only the second is marked as located, so the wallpaper must
        // pick it rather than the first.
        model.save2Database(weather("101020100", "上海", 0, "14"));
        Weather located = weather("101010200", "海淀", 1, "7");
        model.save2Database(located);

        WallpaperService.Engine engine = Robolectric.setupService(WeatherWallpaperService.class).onCreateEngine();
        // The home screen's surface: a canvas on a bitmap.
        engine.onCreate((SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (holder, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        return surfaceValid ? new Canvas(screen) : null;
                    }
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        // Frames are counted only when posted, so a frame whose canvas couldn't be
                        // locked doesn't count.
                        frames++;
                    }
                    return null;
                }));
        engine.onVisibilityChanged(true);
        // Visible but without a surface: any frame attempt gets a null canvas and posts nothing.
        assertEquals("no frames before the surface is valid", 0, show());
        surfaceValid = true;
        assertTrue(show() > 10);
        // 海淀's light rain, not 上海's snow.
        assertEquals(0xFF6188DA, screen.getPixel(1, 1));

        // Saving the located city again with a new temperature must keep the wallpaper drawing the
        // same effect.
        located.temp = "12";
        model.save2Database(located);
        assertTrue(show() > 10);
        assertEquals(0xFF6188DA, screen.getPixel(1, 1));

        engine.onVisibilityChanged(false);
        // After hiding, no frames are posted during the next half second.
        assertEquals("no frames while hidden", 0, show());
    }

    private static Weather weather(String cityId, String city, int isLocate, String img) {
        Weather weather = new Weather();
        weather.cityid = cityId;
        weather.city = city;
        weather.isLocate = isLocate;
        weather.img = img;
        return weather;
    }

    /** Half a second of the home screen; the frames drawn. */
    private int show() {
        // Counts the frames posted while the main looper runs half a second of simulated time.
        int before = frames;
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return frames - before;
    }
}
