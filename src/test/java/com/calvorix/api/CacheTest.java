package com.calvorix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.calvorix.AppTestSupport;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.api.responses.ContentApiResponse;
import com.calvorix.dao.AllContentCache;
import com.calvorix.dao.sql.CalvorixContentProvider;
import com.calvorix.datamodel.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The home feed's cache: written as the page arrives, read back from the database, for 10 hours. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest extends AppTestSupport {

    private static final long HOUR = 60 * 60 * 1000;

    @Test
    public void feedPageReadsBackFromTheDatabaseForTenHours() {
        Context c = RuntimeEnvironment.getApplication();
        final ContentApiResponse[] page = new ContentApiResponse[1];
        ApiFactory.getInstance().getAllContent(0, null, new CalvorixApi.ContentListener() {
            @Override
            public void onContentReady(ContentApiResponse result) {
                page[0] = result;
            }

            @Override
            public void onError(ApiErrorResponse result) {
            }
        });
        assertTrue(waitFor(() -> page[0] != null));
        assertFalse(page[0].getEntities().isEmpty());

        AllContentCache cache = AllContentCache.getInstance();
        cache.clearItems();
        assertEquals(ids(page[0].getEntities()), ids(cache.getItems(c)));

        age(c, 10 * HOUR - 60000);
        cache.clearItems();
        assertEquals(page[0].getEntities().size(), cache.getItems(c).size());
        age(c, 10 * HOUR + 60000);
        cache.clearItems();
        assertTrue(cache.getItems(c).isEmpty());
    }

    /** Makes every cached row look written that long ago. */
    private static void age(Context c, long millis) {
        ContentValues values = new ContentValues();
        values.put("updatedAt", System.currentTimeMillis() - millis);
        c.getContentResolver().update(CalvorixContentProvider.Cache.CONTENT_URI, values, null, null);
    }

    private static List<Long> ids(List<Content> contents) {
        List<Long> ids = new ArrayList<Long>();
        for (Content content : contents) {
            ids.add(content.getApiId());
        }
        return ids;
    }
}
