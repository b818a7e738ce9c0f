/*
 * Places the app's list adapters in real RecyclerViews created in a CityChooseActivity and reads
 * the bound rows back. list attaches a LinearLayoutManager and the adapter, then lays the list out
 * at 480 by 4000 pixels. After each change to an adapter, layout is called again so rows are
 * rebound before they are read. row looks up the bound view holder by adapter position, so every
 * row a test checks must fit inside that height.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellevia.qweather.Host;
import com.sellevia.qweather.R;
import com.sellevia.qweather.activity.CityChooseActivity;
import com.sellevia.qweather.data.AqiDetailBean;
import com.sellevia.qweather.data.SimpleItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The list adapters in lists laid out on a screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Host.device();
        // The activity supplies the context that the lists and their rows are created with.
        activity = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
    }

    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // EXACTLY specs force the list to 480 by 4000 pixels whatever its parent would allow.
        // measure must come before layout, or layout has no sizes to place children with.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, so
        // reading itemView would then throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** One row at a time shows selected, the old one is redrawn unselected, and -1 selects nothing. */
    @Test
    public void simpleSelectAdapterSelection() {
        List<SimpleItem> items = new ArrayList<>();
        for (String name : new String[]{"北京", "上海", "深圳"}) {
            items.add(new SimpleItem(name));
        }
        SimpleSelectAdapter adapter = new SimpleSelectAdapter(R.layout.item_simple_list, items);
        RecyclerView list = list(adapter);
        assertNull(adapter.getSelectedItem());

        adapter.setSelectedPosition(0);
        // Laying out again rebinds the rows, so isSelected reflects the new selection.
        layout(list);
        assertTrue(row(list, 0).isSelected());
        adapter.setSelectedPosition(2);
        layout(list);
        // Moving the selection to 2 must also redraw row 0 as unselected, not only mark row 2.
        assertFalse(row(list, 0).isSelected());
        assertTrue(row(list, 2).isSelected());
        assertEquals("深圳", adapter.getSelectedItem().getItem());

        // With the data cleared and -1 selected, getSelectedItem must return null.
        adapter.setNewData(null);
        adapter.setSelectedPosition(-1);
        layout(list);
        assertNull(adapter.getSelectedItem());
    }

    /** Each band's upper edge keeps its colour and the next value takes the next; no value shows -1 in the first. */
    @Test
    public void aqiColourBands() {
        // The eleven values map onto six colours through i / 2. Indexes 0 ("") and 1 ("50") take
        // the first colour, 2 ("51") and 3 ("100") the second, and so on up to index 10 ("301"),
        // which takes the sixth.
        String[] values = {"", "50", "51", "100", "101", "150", "151", "200", "201", "300", "301"};
        int[] colours = {Color.rgb(107, 205, 7), Color.rgb(251, 208, 41), Color.rgb(254, 136, 0),
                Color.rgb(254, 0, 0), Color.rgb(151, 4, 84), Color.rgb(98, 0, 30)};
        List<AqiDetailBean> beans = new ArrayList<>();
        for (String value : values) {
            beans.add(new AqiDetailBean("PM2.5", "细颗粒物", value));
        }
        RecyclerView list = list(new AqiDetailAdapter(R.layout.item_aqi, beans));
        for (int i = 0; i < values.length; i++) {
            View bar = row(list, i).findViewById(R.id.view_aqi_qlty);
            // The value is the failure message. The cast requires the adapter to set a plain
            // ColorDrawable as the bar's background.
            assertEquals(values[i], colours[i / 2], ((ColorDrawable) bar.getBackground()).getColor());
        }
        assertEquals("-1", ((TextView) row(list, 0).findViewById(R.id.tv_aqi_value)).getText().toString());
    }
}
