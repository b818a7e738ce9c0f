/*
 * Tests weather effects built by WeatherEffectFactory, both on their own and inside
 * DynamicWeatherView, on an mdpi screen of 480 by 800 dp with native graphics so bitmaps hold real
 * pixels. The factory test rebuilds an expected string from each img code and a reflective
 * description of the effect it gets. The frame tests pause the Choreographer and advance the main
 * looper's clock in fixed steps, so animations move only as the test lets time pass. show is
 * shared with WeatherFragmentTest to count the frames drawn in one simulated second.
 */
package unnamed;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sellevia.qweather.Host;
import com.sellevia.qweather.R;
import com.sellevia.qweather.activity.WeatherActivity;
import com.sellevia.qweather.data.Weather;
import com.sellevia.qweather.view.DynamicWeatherView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The effect for each weather code, the effects' frames, and the background's lifecycle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class WeatherEffectTest {
    private Application app;
    private final Weather weather = new Weather();

    @Before
    public void setUp() throws Exception {
        app = Host.device();
        weather.ws = "3级";
    }

    @After
    public void tearDown() throws InterruptedException {
        Host.settle();
    }

    @Test
    public void factoryPicksTheEffectForEachCodeFromSourceZeroOnly() throws Exception {
        // Entries have the form code=description. The loop rebuilds the string from the codes
        // alone, so one equality check covers every case and a mismatch shows which code differed.
        // The empty code, "null" and a plain text code all give none.
        String expected = "0=Sunny;1=Sunny showCloud;2=Wind;3=Rain 20 30;4=Rain 20 30 trailEnabled;"
                + "5=Rain 20 30 trailEnabled;6=Hail;7=Rain 10 20;8=Rain 20 30;9=Rain 30 45;12=Rain 30 45;"
                + "13=Rain 10 20 dotsEnabled;14=Snow 20;15=Snow 40;16=Snow 40;17=Snow 60;18=Fog;19=Hail;"
                + "20=Sunny;29=Sandstorm;31=Sandstorm;32=Fog;49=Fog;53=Haze;54=Haze;56=Haze;57=Fog;58=Fog;"
                + "301=Rain 20 30;302=Snow 40;晴=none;=none;null=none;";
        StringBuilder actual = new StringBuilder();
        for (String entry : expected.split(";")) {
            String img = entry.substring(0, entry.indexOf('='));
            // The text "null" becomes a real null so the factory is also called with a missing
            // code.
            weather.img = img.equals("null") ? null : img;
            actual.append(img).append('=').append(describe(WeatherEffectFactory.create(app, weather))).append(';');
        }
        assertEquals(expected, actual.toString());

        // Another weather source has no effects.
        PreferenceUtils.putPreference(app, "weather_src", 1);
        weather.img = "0";
        assertEquals("none", describe(WeatherEffectFactory.create(app, weather)));
    }

    /** The class, then the counts and the flags that are set. */
    private static String describe(BaseWeatherEffect effect) throws IllegalAccessException {
        if (effect == null) {
            return "none";
        }
        // Removing "WeatherEffect" or "Effect" leaves only the first part of the class name, such
        // as the expected Sunny or Rain.
        StringBuilder text = new StringBuilder(effect.getClass().getSimpleName()
                .replace("WeatherEffect", "").replace("Effect", ""));
        for (Field field : effect.getClass().getDeclaredFields()) {
            // getDeclaredFields returns only the effect's own class, so a field of the same name
            // declared in a superclass would not be printed.
            if (field.getName().matches("dropCount|windAngle|particleCount|showCloud|trailEnabled|dotsEnabled")) {
                field.setAccessible(true);
                Object value = field.get(effect);
                // False flags are skipped, true flags print their name and numbers print their
                // value, giving for example "Rain 20 30 trailEnabled".
                if (!Boolean.FALSE.equals(value)) {
                    text.append(' ').append(value instanceof Boolean ? field.getName() : value);
                }
            }
        }
        return text.toString();
    }

    @Test
    public void eachEffectDrawsChangingFramesOnceStarted() {
        // Animation frames come as the clock goes, not all at once.
        ShadowChoreographer.setPaused(true);
        DynamicWeatherView view = new DynamicWeatherView(app);
        // Sunny with cloud, wind, rain with trails, hail, snow, rain with dots, fog, haze, sand.
        for (String img : new String[]{"1", "2", "4", "6", "14", "13", "18", "53", "29"}) {
            weather.img = img;
            BaseWeatherEffect effect = WeatherEffectFactory.create(app, weather);
            // The configured size of 240 by 400 matches the bitmaps drawn below.
            effect.configure(app, 240, 400);
            effect.startAnimation(view, 0);
            Bitmap previous = null;
            for (int frame = 0; frame < 5; frame++) {
                // Each frame moves the clock 100 ms, so an effect that stopped moving would give
                // two equal bitmaps in a row.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                Bitmap screen = Bitmap.createBitmap(240, 400, Bitmap.Config.ARGB_8888);
                effect.draw(new Canvas(screen));
                // The first frame has nothing to compare with, so it always passes this check.
                assertFalse(img + ": frame " + frame + " moved on", previous != null && screen.sameAs(previous));
                previous = screen;
            }
            int[] pixels = new int[240 * 400];
            previous.getPixels(pixels, 0, 240, 0, 0, 240, 400);
            // pixels[0] >>> 24 is the alpha of the top-left pixel; nonzero means the effect
            // painted that corner instead of leaving it transparent.
            assertNotEquals(img + ": the sky is drawn", 0, pixels[0] >>> 24);
            // At least one pixel differing from the corner shows the effect drew more than a flat
            // fill.
            assertTrue(img + ": something is drawn on the sky", Arrays.stream(pixels).anyMatch(p -> p != pixels[0]));
        }
    }

    @Test
    public void aReplacedEffectStopsMoving() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Sunny with cloud, wind and fog, each with what a repeating animation moves.
        for (String[] moving : new String[][]{{"1", "cloudOffsetY"}, {"2", "cycleProgress"}, {"18", "pulseSecond"}}) {
            DynamicWeatherView view = new DynamicWeatherView(app);
            view.layout(0, 0, 240, 400);
            weather.img = moving[0];
            BaseWeatherEffect effect = WeatherEffectFactory.create(app, weather);
            view.setEffect(effect);
            frames(1000);
            // Setting null replaces the effect, and the old effect's field must stop changing
            // afterwards.
            view.setEffect(null);
            // Past its stop animation; Robolectric ends a repeating one after its second round.
            frames(2000);
            Field field = effect.getClass().getDeclaredField(moving[1]);
            field.setAccessible(true);
            // The value taken after 2000 ms must equal the value 500 ms later with zero tolerance,
            // so any further movement fails.
            float stopped = field.getFloat(effect);
            frames(500);
            assertEquals(moving[0], stopped, field.getFloat(effect), 0f);
        }
    }

    @Test
    public void backgroundRunsWhileTheWeatherScreenIsResumed() throws Exception {
        ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class).setup();
        WeatherActivity activity = controller.get();
        Host.allowPermissions(activity);
        // Waits up to 20000 ms for a degree sign in the visible text, which shows that weather has
        // been displayed.
        assertTrue(Host.runUntil(() -> String.join("\n", Host.visibleText(activity)).contains("°"), 20000));
        DynamicWeatherView view = activity.findViewById(R.id.dynamicWeather);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        // One second in 16 ms steps is 63 steps, so more than 30 redraws means the background is
        // animating.
        assertTrue(show(view, screen) > 30);
        // 海淀 is sunny: the sunny sky fills the background.
        assertEquals(0xFF51C0F8, screen.getPixel(1, 1));

        controller.pause();
        // The first second after pausing is discarded; only the following second must draw no
        // frames.
        show(view, screen);
        assertEquals("no frames while paused", 0, show(view, screen));
        controller.resume();
        assertTrue(show(view, screen) > 30);

        controller.pause().stop().destroy();
        // After destroy, a direct draw must show only the view's own background colour at pixel
        // (1, 1).
        view.draw(new Canvas(screen));
        assertEquals("released: only the view's background", app.getColor(R.color.colorWeatherBackground),
                screen.getPixel(1, 1));
    }

    /** The clock goes on frame by frame. */
    private static void frames(int millis) {
        // The loop runs while time is below millis, so 1000 gives 63 steps of 16 ms, or 1008 ms in
        // all.
        for (int time = 0; time < millis; time += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** One second of the screen: each frame draws the view when it asked to be drawn again. */
    static int show(View view, Bitmap screen) {
        int frames = 0;
        for (int time = 0; time < 1000; time += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            // isDirty is set when the view is invalidated, and draw clears it, so each counted
            // frame answers one request to redraw.
            if (view.isDirty()) {
                view.draw(new Canvas(screen));
                frames++;
            }
        }
        return frames;
    }
}
