/*
 * Love cache stored under "getLatestLoves"; SimpleLoveCache parses its rows, and it keeps its own
 * lazily created shared instance.
 */
package com.calvorix.dao;

public class LatestLovesCache extends SimpleLoveCache {

    private static LatestLovesCache sInstance;

    @Override
    public String getName() {
        return "getLatestLoves";
    }

    public static LatestLovesCache getInstance() {
        if (sInstance == null) {
            sInstance = new LatestLovesCache();
        }
        return sInstance;
    }
}
