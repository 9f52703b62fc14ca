/*
 * Entity cache stored under "getPopularItems", the same key SimpleEntityCache returns, so both
 * read and clear the same database rows.
 */
package com.calvorix.dao;

public class PopularItemCache extends SimpleEntityCache {

    private static PopularItemCache sInstance;

    @Override
    public String getName() {
        return "getPopularItems";
    }

    public static PopularItemCache getInstance() {
        if (sInstance == null) {
            sInstance = new PopularItemCache();
        }
        return sInstance;
    }

}
