/*
 * Drives the city management screen under Robolectric. Rows inserted through the Weather content
 * provider become cards in its RecyclerView, and touch events, clicks and activity results are fed
 * in to check deletion, selection and adding a city. The helpers share the Application from
 * Host.device(). storedCodes reads the cities back through the WeatherModel singleton rather than
 * the provider, so the checks cover what the model holds. The second test starts from
 * WeatherActivity, so the main screen's menu, the chooser's result and the return to the main
 * screen's pages are exercised in that order.
 */
package com.sellevia.qweather.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sellevia.qweather.Host;
import com.sellevia.qweather.R;
import com.sellevia.qweather.data.Weather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.CityAdapter;
import unnamed.WeatherModelHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityManageActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.device();
    }

    @After
    public void tearDown() throws InterruptedException {
        Host.settle();
    }

    /**
     * Inserts one city row. tempAndImg is either empty, which leaves temp and img unset so the
     * card shows NA, or holds temp and then img; index 1 is read whenever the array is non-empty.
     * locate is stored as is_locate, and 1 marks the located city.
     */
    private void store(String city, String code, int locate, String... tempAndImg) {
        ContentValues values = new ContentValues();
        if (tempAndImg.length > 0) {
            values.put("temp", tempAndImg[0]);
            values.put("img", tempAndImg[1]);
        }
        values.put("city", city);
        values.put("cityid", code);
        values.put("is_locate", locate);
        app.getContentResolver().insert(Weather.CONTENT_URI, values);
    }

    /**
     * Keeps the order that the model's getWeathers returns, so list assertions on the result also
     * check order.
     */
    private List<String> storedCodes() {
        List<String> codes = new ArrayList<>();
        for (Weather weather : WeatherModelHolder.getInstance().getWeatherModel().getWeathers()) {
            codes.add(weather.cityid);
        }
        return codes;
    }

    private static String text(View root, int id) {
        // The id must name a TextView inside root; otherwise the cast or the null lookup throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger drags the card across the list and lets go. */
    private static void swipe(RecyclerView list, int index) {
        View card = list.getChildAt(index);
        // Touches at the card's vertical middle, so every event of the gesture stays on that row.
        float y = card.getTop() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves 20 ms apart, each a twelfth of the list width further right. With a width of
        // 1200 the moves run from x = 110 to x = 1010, and the release at t + 220 is at that same
        // x.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    10 + i * list.getWidth() / 12f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP,
                10 + list.getWidth() * 10 / 12f, y, 0));
        // Advances the main looper two seconds of fake time, so the swipe animation and any work
        // the deletion posts finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The cards (the located one marked, NA for missing weather); a swipe deletes a city, never the
     * located first card; a tap returns the card's position.
     */
    @Test
    public void swipeDeletesCityButNeverLocatedCard() throws Exception {
        // 海淀 is inserted first and marked located, so it is card 0, and it is the only city with
        // weather: temp 26 and img 0. The two other rows have no weather.
        store("海淀", "101010200", 1, "26", "0");
        store("上海", "101020100", 0);
        store("深圳", "101280601", 0);
        ActivityController<CityManageActivity> controller = Robolectric.buildActivity(CityManageActivity.class).setup();
        CityManageActivity activity = controller.get();
        // Runs work posted during setup, so the adapter has bound its cards before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_city_list);
        assertEquals(3, list.getChildCount());
        View located = list.getChildAt(0);
        assertEquals("晴", text(located, R.id.tv_card_weather));
        assertEquals("26℃", text(located, R.id.tv_card_temp));
        // Index 2 of getCompoundDrawables is the end drawable. Only the located card's city name
        // carries one.
        assertNotNull(((TextView) located.findViewById(R.id.tv_card_city_name)).getCompoundDrawables()[2]);
        View other = list.getChildAt(1);
        assertNull(((TextView) other.findViewById(R.id.tv_card_city_name)).getCompoundDrawables()[2]);
        assertEquals("NA", text(other, R.id.tv_card_weather));
        assertEquals("NA", text(other, R.id.tv_card_temp));

        // Swiping the located card must leave both the visible list and the stored cities
        // unchanged.
        swipe(list, 0);
        assertEquals(3, list.getChildCount());
        assertEquals(3, storedCodes().size());

        // Swiping card 1 (上海) removes it from the model and leaves 海淀 and 深圳 in order. A message
        // naming the deleted city is shown.
        swipe(list, 1);
        assertEquals(List.of("101010200", "101280601"), storedCodes());
        assertEquals(2, list.getChildCount());
        assertTrue(Host.visibleText(activity).contains("上海 删除成功!"));

        // After the deletion 深圳 sits at position 1. Tapping it puts 1 in the result together with
        // the data-changed flag, and finishes the screen.
        list.getChildAt(1).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("extra_selected_item", -1));
        assertTrue(result.getBooleanExtra("extra_data_changed", false));
        assertTrue(activity.isFinishing());

        // Weather that comes after the screen is gone no longer reaches its cards.
        controller.pause().stop().destroy();
        // The model's entry at index 1 (深圳) still gets its temperature, and runUntil waits up to
        // 10 s for that. The destroyed screen's adapter item keeps a null temperature.
        WeatherModelHolder.getInstance().getWeatherModel().fetchWeather("深圳", "101280601", app);
        assertTrue(Host.runUntil(() -> WeatherModelHolder.getInstance().getWeatherModel().getWeathers().get(1).temp != null, 10000));
        assertNull(((CityAdapter) list.getAdapter()).getItem(1).getWeatherTemp());
    }

    /**
     * From the main screen's menu: the chooser's city is stored and its card filled when its weather
     * arrives, a duplicate is refused, and back on the main screen the pages are rebuilt.
     */
    @Test
    public void chosenCityIsAddedAndPagesRebuilt() throws Exception {
        // The package's launch intent starts WeatherActivity as the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<WeatherActivity> main = Robolectric.buildActivity(WeatherActivity.class, launch).setup();
        // Grants the permissions requested during setup, then waits up to 20 s for 26° to appear
        // on the main screen.
        Host.allowPermissions(main.get());
        assertTrue(Host.runUntil(() -> Host.visibleText(main.get()).contains("26°"), 20000));
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_city_manage, 0);
        // The intent that the menu action started for a result is reused twice: to launch
        // CityManageActivity and to hand its result back to the main screen.
        Intent toManage = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The main screen is paused and stopped while the manage screen runs, and is resumed only
        // after it receives the result.
        main.pause().stop();

        CityManageActivity manage = Robolectric.buildActivity(CityManageActivity.class, toManage).setup().get();
        shadowOf(manage).clickMenuItem(R.id.menu_add_city);
        ShadowActivity.IntentForResult toChoose = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(CityChooseActivity.class.getName(), toChoose.intent.getComponent().getClassName());
        // receiveResult below finds the pending request through toChoose.intent, so the result
        // arrives under request code 114.
        assertEquals(114, toChoose.requestCode);
        // The chooser's answer is the model's own lookup of 深圳, placed under extra_city_name.
        Intent chosen = new Intent().putExtra("extra_city_name",
                WeatherModelHolder.getInstance().getWeatherModel().searchExactCity("深圳", "深圳"));
        shadowOf(manage).receiveResult(toChoose.intent, Activity.RESULT_OK, chosen);
        RecyclerView list = manage.findViewById(R.id.rv_city_list);
        // Waits until a second card exists and its temperature ends in ℃, which happens only once
        // fetched weather has been bound to it.
        assertTrue(Host.runUntil(() -> list.getChildCount() == 2
                && text(list.getChildAt(1), R.id.tv_card_temp).endsWith("℃"), 20000));
        assertEquals("深圳", text(list.getChildAt(1), R.id.tv_card_city_name));
        // The new city is stored after 海淀, which the main screen's launch had already stored.
        assertEquals(List.of("101010200", "101280601"), storedCodes());

        // Sending the same city again shows the duplicate toast. After the looper is idled the
        // list still holds two cards.
        shadowOf(manage).receiveResult(toChoose.intent, Activity.RESULT_OK, chosen);
        assertEquals("重复的城市！", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());

        // Back sets the manage screen's result. It is delivered to the main screen before that
        // screen restarts, so on resume the pager is rebuilt with two pages, the second titled 深圳.
        manage.onBackPressed();
        shadowOf(main.get()).receiveResult(toManage, Activity.RESULT_OK, shadowOf(manage).getResultIntent());
        main.start().resume();
        ViewPager pager = main.get().findViewById(R.id.weatherViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("深圳", pager.getAdapter().getPageTitle(1));
        assertTrue(Host.runUntil(() -> Host.visibleText(main.get()).contains("[page 海淀]"), 5000));
    }
}
