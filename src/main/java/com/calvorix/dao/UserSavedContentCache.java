/*
 * Content cache stored under "getUserSavedContent", a key shared with PublisherContentCache; it
 * keeps its own lazily created instance and takes its parsing from SimpleContentCache.
 */
package com.calvorix.dao;

public class UserSavedContentCache extends SimpleContentCache {

    private static UserSavedContentCache sInstance;

    @Override
    public String getName() {
        return "getUserSavedContent";
    }

    public static UserSavedContentCache getInstance() {
        if (sInstance == null) {
            sInstance = new UserSavedContentCache();
        }
        return sInstance;
    }

}
