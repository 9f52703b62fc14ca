package com.calvorix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calvorix.dao.sql.CalvorixContentProvider;
import com.calvorix.datamodel.Content;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Cache class that fetches the last saved items from the cache database
 */
public abstract class BaseCache<CastType> {

    /**
     * In-memory copy of the items; getItems fills it from the database only while it is empty.
     */
    protected ArrayList<CastType> mItems = new ArrayList<CastType>();

    /**
     * Fills the given list from the DB if the list is empty and the cached entries are not too old
     *
     * @param c        Context
     * @param items    Items to change
     */
    public void updateListIfNeeded(Context c, List<CastType> items) {
        // A list that already holds items is left untouched, so the database is read only once
        // until clearItems empties it.
        if (items.isEmpty()) {
            Cursor cursor = c.getContentResolver()
                    .query(CalvorixContentProvider.Cache.CONTENT_URI, null, "apiMethod = ? ",
                            new String[]{getName()}, "firstPosition ASC");

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        final String jSonResult = cursor.getString(cursor.getColumnIndex("jSonResult"));
                        final long updatedAt = getUpdatedAt(cursor);
                        long diffTime = getAgeInMilliSeconds(updatedAt);

                        // Rows come in firstPosition order, so once one row is older than getMaxAge,
                        // the rows after it are not read, even if they are newer.
                        if (diffTime > getMaxAge()) {
                            // Stop on the first entry that is too old
                            break;
                        }
                        try {
                            JSONObject json = new JSONObject(new JSONTokener(jSonResult));
                            items.addAll(getFromJSON(json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    protected abstract ArrayList<CastType> getFromJSON(JSONObject jSonResult);

    /**
     * Each row holds one raw JSON result, keyed by getName and ordered by firstPosition.
     */
    public void update(Context c, String jSonResult, int firstPosition) {
        ContentValues cv = new ContentValues();
        cv.put("apiMethod", getName());
        cv.put("firstPosition", firstPosition);
        cv.put("jSonResult", jSonResult);
        c.getContentResolver().insert(CalvorixContentProvider.Cache.CONTENT_URI, cv);
    }

    /**
     * Only the in-memory list changes here; nothing is written to the database.
     */
    public void update(List<CastType> newItems, Context c) {
        mItems.addAll(newItems);
    }

    /**
     * Each item is written with its index in mItems as its firstPosition, so a later reload keeps
     * the same order. Every item must be a Content, or the cast throws ClassCastException. Each row
     * wraps its item as a one-item content page, the form getFromJSON reads back.
     */
    public void updateItemsAndDb(List<CastType> newItems, Context c) {
        int i = mItems.size();
        for (CastType content : newItems) {
            update(c, "{\"content\":{\"results\":[" + ((Content) content).mJson + "]}}", i);
            mItems.add(content);
            ++i;
        }
    }

    public long getAgeInMilliSeconds(final long updatedAt) {
        return getCurrentTime() - updatedAt;
    }

    public long getUpdatedAt(Cursor cursor) {
        String updatedAtStr = cursor.getString(cursor.getColumnIndex("updatedAt"));

        // A missing timestamp counts as 0, so the row looks far older than the maximum age and
        // stops the reload.
        if (updatedAtStr == null) {
            updatedAtStr = "0";
        }
        return Long.parseLong(updatedAtStr);
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public abstract String getName();

    public ArrayList<CastType> getItems(Context c) {
        updateListIfNeeded(c, mItems);
        return mItems;
    }

    /**
     * Time in milliseconds the data is cached on disk.
     * @return time in milliseconds
     */
    public long getMaxAge() {
        // 3,600,000 ms in an hour, times 10 gives 36,000,000 ms.
        final long hour = 1000 * 60 * 60;
        return hour * 10;
    }

    /**
     * Clear the DB-based cache
     * @param context Context
     */
    public void clear(Context context) {
        // Only rows under this cache's own key are deleted; other caches keep theirs.
        context.getContentResolver().delete(CalvorixContentProvider.Cache.CONTENT_URI, "apiMethod = ?",
                new String[] {getName()});
        clearItems();
    }

    public void clearItems() {
        mItems.clear();
    }

}
