/*
 * Drives the city chooser through its province, city and district lists and its search box. It
 * checks that a chosen district comes back as the activity result with its code and name, and that
 * the activity then finishes. A district missing from the city database must only show a toast and
 * leave the chooser open.
 */
package com.sellevia.qweather.activity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.sellevia.qweather.Host;
import com.sellevia.qweather.R;
import com.sellevia.qweather.data.CityInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityChooseActivityTest {
    private CityChooseActivity activity;

    /**
     * Each test gets a fresh device and chooser, with the looper idled so the first list is
     * filled.
     */
    @Before
    public void setUp() throws Exception {
        Host.device();
        activity = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row with this text in the list. */
    private void tap(int listId, String item) {
        // Idling first lets the list lay out the rows that an earlier tap loaded.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches rows by their text view's exact text. Only rows laid out as children are
            // searched.
            if (item.equals(((TextView) row.findViewById(R.id.tv_simple)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(item + " not in the list");
    }

    /**
     * Fails unless the result is OK, then returns the city carried in the result intent.
     */
    private CityInfo returnedCity() {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (CityInfo) shadowOf(activity).getResultIntent().getSerializableExtra("extra_city_name");
    }

    /** Province, then city, then district returns the district's city; another province clears the lower lists. */
    @Test
    public void districtFromListsIsReturned() {
        tap(R.id.rv_province, "北京市");
        tap(R.id.rv_leader, "北京");
        // Picking another province must empty the district list filled by the earlier choice.
        tap(R.id.rv_province, "广东省");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_city)).getChildCount());
        tap(R.id.rv_leader, "深圳");
        tap(R.id.rv_city, "深圳");
        CityInfo city = returnedCity();
        assertEquals("101280601", city.code);
        assertEquals("深圳", city.city);
        assertTrue(activity.isFinishing());
    }

    /** A district the city database doesn't hold only toasts, and the chooser stays open. */
    @Test
    public void missToastsAndStays() {
        tap(R.id.rv_province, "广东省");
        tap(R.id.rv_leader, "深圳");
        // The row is deleted from the database file after the lists are loaded, so the lists still
        // show the district but the lookup on tap misses it.
        File db = activity.getFileStreamPath("weather2_city.db");
        SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)
                .delete("city", "_id=?", new String[]{"101280601"});
        tap(R.id.rv_city, "深圳");
        assertEquals("没有查询到该城市信息", ShadowToast.getTextOfLatestToast());
        // No result is set and the activity stays open.
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(activity.isFinishing());
    }

    /**
     * Depth-first search of the view tree, returning the first view of the type or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Typing suggests the districts holding the text; a suggestion tapped after a second search returns its city. */
    @Test
    public void searchSuggestionIsReturned() {
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        search.setQuery("海", false);
        // "海" matches three districts and "浦" two; the counts come from the city database the app
        // ships.
        assertEquals(3, search.getSuggestionsAdapter().getCount());
        search.setQuery("浦", false);
        assertEquals(2, search.getSuggestionsAdapter().getCount());
        AutoCompleteTextView box = find(search, AutoCompleteTextView.class);
        // Position 1 picks the second suggestion of the latest search. Null views are enough
        // because only the position is used here.
        box.getOnItemClickListener().onItemClick(null, null, 1, 0);
        CityInfo city = returnedCity();
        assertEquals("101021300", city.code);
        assertEquals("浦东", city.city);
        assertTrue(activity.isFinishing());
    }
}
