/*
 * Keeps users in one static least-recently-used map keyed by user id; put overwrites any user with
 * the same id, and clean empties the map.
 */
package com.calvorix.dao;

import android.support.v4.util.LruCache;

import com.calvorix.datamodel.User;

public class UsersDao {

    private static int sCacheSize = 1024 * 1024 * 4;
    private static LruCache<Long, User> sUsersMap = new LruCache<>(sCacheSize);

    public static User get(Long userId) {
        return sUsersMap.get(userId);
    }

    public static void put(User u) {
        sUsersMap.put(u.getId(), u);
    }

    public static void remove(Long userId) {
        sUsersMap.remove(userId);
    }

    public static void clean() {
        sUsersMap.evictAll();
    }
}
