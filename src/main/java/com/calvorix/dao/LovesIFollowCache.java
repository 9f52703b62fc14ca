/*
 * Love cache stored under "getLovesIFollow"; SimpleLoveCache parses its rows, and it keeps its own
 * lazily created shared instance.
 */
package com.calvorix.dao;

public class LovesIFollowCache extends SimpleLoveCache {

    private static LovesIFollowCache sInstance;

    public static LovesIFollowCache getInstance() {
        if (sInstance == null) {
            sInstance = new LovesIFollowCache();
        }
        return sInstance;
    }

    @Override
    public String getName() {
        return "getLovesIFollow";
    }

}
