/*
 * Turns stored JSON pages into Entity items for BaseCache and is the base of the entity caches
 * that change only the key. PopularItemCache and SimpleLoveCache also use its key,
 * "getPopularItems".
 */
package com.calvorix.dao;

import com.calvorix.api.responses.EntitiesApiResponse;
import com.calvorix.datamodel.Entity;

import java.util.ArrayList;

import org.json.JSONObject;

public class SimpleEntityCache extends BaseCache<Entity> {

    private static SimpleEntityCache sInstance;

    @Override
    public String getName() {
        return "getPopularItems";
    }

    public static SimpleEntityCache getInstance() {
        if (sInstance == null) {
            sInstance = new SimpleEntityCache();
        }
        return sInstance;
    }

    @Override
    protected ArrayList<Entity> getFromJSON(JSONObject jSonResult) {
        EntitiesApiResponse er = EntitiesApiResponse.fromJson(jSonResult);
        return er.getEntities();
    }

}
