/*
 * Entity cache stored under "getFreshItems"; it parses rows as SimpleEntityCache does and keeps
 * its own lazily created shared instance.
 */
package com.calvorix.dao;

public class FreshItemCache extends SimpleEntityCache {

    private static FreshItemCache sInstance;

    @Override
    public String getName() {
        return "getFreshItems";
    }

    public static FreshItemCache getInstance() {
        if (sInstance == null) {
            sInstance = new FreshItemCache();
        }
        return sInstance;
    }

}
