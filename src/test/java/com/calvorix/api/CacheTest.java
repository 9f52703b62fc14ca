/*
 * Exercises the database-backed content caches and the serialized feed file through the API layer
 * and the content provider. Tests call clearItems before getItems so that each read comes from the
 * database rather than from what the cache singleton already holds. Row age is faked by rewriting
 * updatedAt on all cached rows through the content provider. Cache pages are built from JSON with
 * the same parser the API responses use, and org.json accepts the single-quoted strings used here.
 */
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
import com.calvorix.dao.FeedDao;
import com.calvorix.dao.FollowingContentCache;
import com.calvorix.dao.UserSavedContentCache;
import com.calvorix.dao.sql.CalvorixContentProvider;
import com.calvorix.datamodel.AggregatedActivity;
import com.calvorix.datamodel.Content;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feed caches: written as the page arrives, read back from the database for 10 hours, kept in step with
 * saves and follows; the feed file an item page pages through.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest extends AppTestSupport {

    /**
     * One hour in milliseconds, the unit of System.currentTimeMillis and of the updatedAt column.
     */
    private static final long HOUR = 60 * 60 * 1000;

    @Test
    public void feedPageReadsBackFromTheDatabaseForTenHours() {
        Context c = RuntimeEnvironment.getApplication();
        final ContentApiResponse[] page = new ContentApiResponse[1];
        // The request itself writes the first page into AllContentCache; the listener only
        // captures the page for comparison.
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
        // After the in-memory items are dropped, the database gives back the same ids in the same
        // order.
        assertEquals(ids(page[0].getEntities()), ids(cache.getItems(c)));

        // At 10 h − 1 min old the rows are still read back, and at 10 h + 1 min the read returns
        // nothing, which brackets the 10-hour limit.
        age(c, 10 * HOUR - 60000);
        cache.clearItems();
        assertEquals(page[0].getEntities().size(), cache.getItems(c).size());
        age(c, 10 * HOUR + 60000);
        cache.clearItems();
        assertTrue(cache.getItems(c).isEmpty());
    }

    @Test
    public void unsavingAndUnfollowingDropOnlyWhatNoLongerMatches() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        logIn("ben", "benpass");
        String look = "{'id':%d,'content_type':1,'content_type_txt':'look','published_at':'2015-06-01 10:00:00',"
                + "'publisher':{'id':%d,'saved':true}}";
        UserSavedContentCache saved = UserSavedContentCache.getInstance();
        saved.clear(c);
        // Three saved looks: 9301 from publisher 201, and 5002 and 9302 from publisher 202.
        saved.update(page(String.format(look, 9301, 201) + "," + String.format(look, 5002, 202) + ","
                + String.format(look, 9302, 202)), c);
        // done holds either the Boolean answer or the error, so either one ends the wait.
        final Object[] done = new Object[1];
        ApiFactory.getInstance().saveContent(5002, false, new CalvorixApi.ContentSaveListener() {
            public void onContentSaveCompleted(long contentId, boolean isSaved) {
                done[0] = isSaved;
            }

            public void onError(ApiErrorResponse e) {
                done[0] = e;
            }
        });
        assertTrue(waitFor(() -> done[0] != null));
        // Unsaving 5002 on the server removes only that item from the cache, and the read after
        // clearItems shows the database lost it too.
        assertEquals(Arrays.asList(9301L, 9302L), ids(saved.getItems(c)));
        saved.clearItems();
        assertEquals(Arrays.asList(9301L, 9302L), ids(saved.getItems(c)));

        FollowingContentCache following = FollowingContentCache.getInstance();
        following.clear(c);
        // 9401 is a trend whose looks include one from publisher 201 (the other look has only a
        // null image), and 9402 is a look from publisher 202.
        following.update(page("{'id':9401,'content_type':2,'content_type_txt':'trend','published_at':"
                + "'2015-06-01 10:00:00','content':{'looks':[{'image':null},{'publisher':{'id':201,'saved':true}}]}},"
                + String.format(look, 9402, 202)), c);
        done[0] = null;
        ApiFactory.getInstance().followPublisher(201, false, new CalvorixApi.PublisherFollowListener() {
            public void onPublisherFollowCompleted(boolean isSaved) {
                done[0] = isSaved;
            }

            public void onError(ApiErrorResponse e) {
                done[0] = e;
            }
        });
        assertTrue(waitFor(() -> done[0] != null));
        // Unfollowing publisher 201 drops the trend that contains that publisher and keeps 9402.
        assertEquals(Arrays.asList(9402L), ids(following.getItems(c)));
    }

    @Test
    public void aggregatedFeedIsWrittenWhole() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // One aggregated group holding a single object with id 9501.
        AggregatedActivity group = AggregatedActivity.fromJson(new JSONObject("{'actor_count':1,'activity_count':1,"
                + "'category':1,'title':'t','group':'g','updated_at':'2015-06-01 10:00:00','actors':[907],'objects':"
                + "[{'id':9501,'image':'http://localhost/img/red.png','redirect_url':'http://a.example/p',"
                + "'entity_url':'http://localhost/item/9501','site_domain':'a.example','loves':3,'created_by':907}]}"));
        // The whole list must land in the otherFeed file as one serialized Java object, readable
        // back with ObjectInputStream.
        FeedDao.replaceOtherFeed(c, new ArrayList<AggregatedActivity>(Arrays.asList(group)));
        ObjectInputStream in = new ObjectInputStream(c.openFileInput("otherFeed"));
        List<?> read = (List<?>) in.readObject();
        in.close();
        assertEquals(9501, ((AggregatedActivity) read.get(0)).mObjects.get(0).mEntity.getId());
    }

    /**
     * Wraps the given result objects in the content.results shape the response parser expects, and
     * returns the parsed list.
     */
    private static List<Content> page(String results) throws Exception {
        return ContentApiResponse.fromJson(new JSONObject("{'content':{'results':[" + results + "]}}")).getEntities();
    }

    /** Makes every cached row look written that long ago. */
    private static void age(Context c, long millis) {
        // updatedAt becomes now minus millis; with a null selection the update reaches every row
        // under the cache URI.
        ContentValues values = new ContentValues();
        values.put("updatedAt", System.currentTimeMillis() - millis);
        c.getContentResolver().update(CalvorixContentProvider.Cache.CONTENT_URI, values, null, null);
    }

    /**
     * Keeps list order, so the comparisons also check the order.
     */
    private static List<Long> ids(List<Content> contents) {
        List<Long> ids = new ArrayList<Long>();
        for (Content content : contents) {
            ids.add(content.getApiId());
        }
        return ids;
    }
}
