/*
 * Turns stored JSON pages into Love items for BaseCache and is the base of the love caches that
 * change only the key. Its key "getPopularItems" matches the entity caches' key, so clear removes
 * their rows too.
 */
package com.calvorix.dao;

import com.calvorix.api.responses.LovesApiResponse;
import com.calvorix.datamodel.Love;

import java.util.ArrayList;

import org.json.JSONObject;

public class SimpleLoveCache extends BaseCache<Love> {

    private static SimpleLoveCache sInstance;

    public static SimpleLoveCache getInstance() {
        if (sInstance == null) {
            sInstance = new SimpleLoveCache();
        }
        return sInstance;
    }


    @Override
    public String getName() {
        return "getPopularItems";
    }

    @Override
    protected ArrayList<Love> getFromJSON(JSONObject jSonResult) {
        LovesApiResponse lr = LovesApiResponse.fromJson(jSonResult);
        return lr.getLoves();
    }

}
