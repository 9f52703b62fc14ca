/*
 * Parses a combined search reply whose "results" object may hold "users", "shops" and "entities"
 * arrays, each into its own list. The lists start empty, so a category absent from the reply
 * yields an empty list rather than null. A malformed element throws, and the categories after it
 * are skipped.
 */
package com.calvorix.api.responses;

import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.Shop;
import com.calvorix.datamodel.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchResponse extends ApiResponse {

    private List<User> mUsers = new ArrayList<User>();

    private List<Shop> mShops = new ArrayList<Shop>();

    private List<Entity> mEntities = new ArrayList<Entity>();

    public GlobalSearchResponse() {

    }

    public static GlobalSearchResponse fromJson(JSONObject json) {
        GlobalSearchResponse globalSearchResponse = new GlobalSearchResponse();

        globalSearchResponse.parseSuccess(json);

        try {
            // A missing "results" object throws here, so all three lists stay empty.
            JSONObject resultsObj = json.getJSONObject("results");
            // The has() check skips an absent category without throwing, so the later categories
            // are still read.
            if (resultsObj.has("users")) {
                JSONArray users = resultsObj.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    globalSearchResponse.mUsers.add(User.fromJson(users.getJSONObject(i)));
                }
            }

            if (resultsObj.has("shops")) {
                JSONArray shops = resultsObj.getJSONArray("shops");
                for (int j = 0; j < shops.length(); j++) {
                    globalSearchResponse.mShops.add(Shop.fromJson(shops.getJSONObject(j)));
                }
            }

            if (resultsObj.has("entities")) {
                JSONArray entities = resultsObj.getJSONArray("entities");
                for (int q = 0; q < entities.length(); q++) {
                    globalSearchResponse.mEntities.add(Entity.fromJson(entities.getJSONObject(q)));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return globalSearchResponse;
    }

    public List<User> getUsers() {
        return mUsers;
    }
    
    public List<Entity> getItems() {
        return mEntities;
    }
    
    public List<Shop> getShops() {
        return mShops;
    }
}
