/*
 * Walks the Weather content provider through insert, query, update and delete, both by row URI and
 * by cityid selection. A ContentObserver, registered for descendant URIs too, records every change
 * notice. The last assertion fixes the notices' order and URIs. An operation on a row URI gives
 * that row's URI, one by selection or with none gives the table URI, and an update that matches no
 * row gives no notice at all.
 */
package com.sellevia.qweather.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.sellevia.qweather.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {
    @Test
    public void queryInsertUpdateDeleteWithChangeNotices() throws Exception {
        ContentResolver resolver = Host.device().getContentResolver();
        List<Uri> notices = new ArrayList<>();
        // With a null handler, onChange is called without posting to a looper, so notices are in
        // the list as soon as each call returns.
        resolver.registerContentObserver(Weather.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                notices.add(uri);
            }
        });
        Uri uri = Weather.CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put("cityid", "101020100");
        values.put("city", "上海");
        Uri shanghai = resolver.insert(uri, values);
        values.put("cityid", "101280601");
        values.put("city", "深圳");
        Uri shenzhen = resolver.insert(uri, values);
        // In a fresh database the row ids start at 1.
        assertEquals(ContentUris.withAppendedId(uri, 1), shanghai);
        assertEquals(ContentUris.withAppendedId(uri, 2), shenzhen);

        // Querying a row URI returns just that row.
        assertEquals("[深圳]", column(resolver.query(shenzhen, null, null, null, null), "city"));
        assertEquals("[上海]", column(resolver.query(uri, new String[]{"city"}, "cityid=?",
                new String[]{"101020100"}, null), "city"));

        ContentValues temp = new ContentValues();
        temp.put("temp", "21");
        assertEquals(1, resolver.update(shanghai, temp, null, null));
        temp.put("temp", "28");
        assertEquals(1, resolver.update(uri, temp, "cityid=?", new String[]{"101280601"}));
        // A selection matching no row updates 0 rows, and the notice list shows it sends no
        // notice.
        assertEquals(0, resolver.update(uri, temp, "cityid=?", new String[]{"101010100"}));
        assertEquals("[21, 28]", column(resolver.query(uri, null, null, null, "_id"), "temp"));

        assertEquals(1, resolver.delete(shanghai, null, null));
        assertEquals(1, resolver.delete(uri, "cityid=?", new String[]{"101280601"}));
        assertEquals("[]", column(resolver.query(uri, null, null, null, null), "city"));

        // No selection deletes every row.
        resolver.insert(uri, values);
        resolver.insert(uri, values);
        assertEquals(2, resolver.delete(uri, null, null));
        assertEquals("[]", column(resolver.query(uri, null, null, null, null), "city"));

        assertEquals(Arrays.asList(shanghai, shenzhen, shanghai, uri, shanghai, uri, shanghai, shenzhen, uri), notices);
    }

    /**
     * Collects one column from every row into a string such as [21, 28] and closes the cursor.
     */
    private static String column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values.toString();
    }
}
