/*
 * Holds shops in memory in two least-recently-used maps, one from id to shop and one from domain
 * to id, so a domain lookup goes through the id map.
 */
package com.calvorix.dao;

import android.support.v4.util.LruCache;

import com.calvorix.datamodel.Shop;

public class ShopsDao {

    private static int sCacheSize = 1024 * 1024 * 4;
    private static LruCache<Long, Shop> sShopsMap = new LruCache<>(sCacheSize);
    private static LruCache<String, Long> sShopsDomainMap = new LruCache<>(sCacheSize/4);

    public static Shop get(Long shopId) {
        return sShopsMap.get(shopId);
    }

    public static Shop getByDomain(String domain) {
        Long shopId = sShopsDomainMap.get(domain);
        // Null when the domain is unknown or when its shop has been evicted from the id map.
        return shopId == null ? null : sShopsMap.get(shopId);
    }

    public static void put(Shop s) {
        sShopsMap.put(s.getId(), s);
        sShopsDomainMap.put(s.getDomain(), s.getId());
    }

    public static void clean() {
        sShopsMap.evictAll();
        sShopsDomainMap.evictAll();
    }
}
