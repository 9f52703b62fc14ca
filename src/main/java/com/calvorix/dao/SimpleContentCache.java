/*
 * Turns stored JSON pages into Content items for BaseCache, and the content caches that change
 * only the key extend it. Its own key, "getAllContent", matches AllContentCache.
 */
package com.calvorix.dao;

import com.calvorix.api.responses.ContentApiResponse;
import com.calvorix.datamodel.Content;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Cache class that fetches the last saved items from the cache database
 */
public class SimpleContentCache extends BaseCache<Content> {

    private static SimpleContentCache sInstance;

    @Override
    public String getName() {
        return "getAllContent";
    }

    /**
     * Each subclass hides this with its own sInstance, so this method always returns a plain
     * SimpleContentCache.
     */
    public static SimpleContentCache getInstance() {
        if (sInstance == null) {
            sInstance = new SimpleContentCache();
        }
        return sInstance;
    }

    @Override
    protected ArrayList<Content> getFromJSON(JSONObject jSonResult) {
        ContentApiResponse ar = ContentApiResponse.fromJson(jSonResult);
        return ar.getEntities();
    }

}
