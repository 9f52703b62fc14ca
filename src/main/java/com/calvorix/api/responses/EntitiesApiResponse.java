/*
 * Parses an entity list from a reply's "object_list" and marks the entities the current user loves
 * publicly or privately. parseUsers runs first, so a missing "users" or "followed_users" key
 * throws before any item is read and leaves the list empty.
 */
package com.calvorix.api.responses;

import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntitiesApiResponse extends ApiResponse {
    private ArrayList<Entity> mEntities = new ArrayList<Entity>();

    public EntitiesApiResponse() {
        super();
    }

    public static EntitiesApiResponse fromJson(JSONObject json) {

        EntitiesApiResponse entitiesApiResponse = new EntitiesApiResponse();
        entitiesApiResponse.parseSuccess(json);
        try {
            JSONObject object_list = json.getJSONObject("object_list");

            HashMap<Long, User> usersMap = entitiesApiResponse.parseUsers(object_list);

            JSONArray items = object_list.getJSONArray("items");

            for (int i = 0; i < items.length(); ++i) {
                entitiesApiResponse.mEntities.add(Entity.fromJson(items.getJSONObject(i)));
            }

            // Must come after the loop, because updateLovedItems searches only the entities
            // already in mEntities.
            entitiesApiResponse.updateLovedItems(object_list, entitiesApiResponse.mEntities);

            usersMap.clear();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entitiesApiResponse;
    }

    public ArrayList<Entity> getEntities() {
        return mEntities;
    }

}
