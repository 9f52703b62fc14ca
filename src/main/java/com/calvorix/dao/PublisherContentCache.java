/*
 * Content cache stored under "getUserSavedContent", the same key as UserSavedContentCache, so both
 * read and clear the same database rows.
 */
package com.calvorix.dao;

public class PublisherContentCache extends SimpleContentCache {

    private static PublisherContentCache sInstance;

    @Override
    public String getName() {
        return "getUserSavedContent";
    }

    public static PublisherContentCache getInstance() {
        if (sInstance == null) {
            sInstance = new PublisherContentCache();
        }
        return sInstance;
    }
}
