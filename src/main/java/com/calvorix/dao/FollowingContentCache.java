/*
 * Content cache stored under "getFollowingContent"; parsing and the database age check come from
 * SimpleContentCache and BaseCache, and it keeps its own shared instance.
 */
package com.calvorix.dao;

public class FollowingContentCache extends SimpleContentCache {

    private static FollowingContentCache sInstance;

    @Override
    public String getName() {
        return "getFollowingContent";
    }

    public static FollowingContentCache getInstance() {
        if (sInstance == null) {
            sInstance = new FollowingContentCache();
        }
        return sInstance;
    }
}
