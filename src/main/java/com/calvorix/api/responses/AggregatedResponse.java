/*
 * Builds a list of aggregated activities from a reply's "object_list". fromJson reads success,
 * then parses users through parseUsers, then each item, then marks entities listed in
 * "loved_entities" as publicly loved. It then stores each user object from "users" in UsersDao and
 * runs the followed-users pass again. A JSONException ends parsing at that step and keeps whatever
 * was already collected.
 */
package com.calvorix.api.responses;

import com.calvorix.dao.UsersDao;
import com.calvorix.datamodel.AggregatedActivity;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregatedResponse extends ApiResponse {
    private ArrayList<AggregatedActivity> mAggregated = new ArrayList<AggregatedActivity>();

    public AggregatedResponse() {
        super();
    }

    public static AggregatedResponse fromJson(JSONObject json) {
        AggregatedResponse aggregatedResponse = new AggregatedResponse();
        aggregatedResponse.parseSuccess(json);
        try {
            JSONObject object_list = json.getJSONObject("object_list");
            
            // parseUsers also reads "followed_users" and calls
            // ShopsApiResponse.parseFollowingShops on object_list, so a missing key there throws
            // before any item is parsed.
            HashMap<Long, User> usersMap = aggregatedResponse.parseUsers(object_list);
            
            JSONArray items = object_list.getJSONArray("items");
            for (int i = 0; i < items.length(); ++i)
                aggregatedResponse.mAggregated.add(AggregatedActivity.fromJson(items.getJSONObject(i)));
            
            // Runs after the items are added because the lookup searches only mAggregated; it
            // catches its own JSONException, so the steps below still run.
            aggregatedResponse.updateLovedAggregatedEntities(object_list);
            
            JSONObject users_data = object_list.getJSONObject("users");
            // Only values that are JSON objects become users; any other value under "users" is
            // skipped.
            Iterator<?> keys = users_data.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (users_data.get(key) instanceof JSONObject) {
                    User user = User.fromJson(users_data.getJSONObject(key));
                    UsersDao.put(user);
                }
            }
            
            // Runs after the UsersDao.put loop; parseFollowingUsers flags only users that
            // UsersDao.get returns for the ids in "followed_users".
            parseFollowingUsers(object_list);
            usersMap.clear();
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return aggregatedResponse;
    }

    public ArrayList<AggregatedActivity> getAggregated() {
        return mAggregated;
    }
    
    /**
     * Update all the entities that are loved by this user
     */
    protected void updateLovedAggregatedEntities(JSONObject object_list){
        //update loved entities
        try {
            // A missing "loved_entities" array is caught here, so no entity is marked and the
            // activities already parsed are kept.
            JSONArray loved_entities = object_list.getJSONArray("loved_entities");
            for (int i = 0; i < loved_entities.length(); ++i){
                int entityId = loved_entities.getInt(i);
                Entity entity = findAggregatedEntity(entityId);
                if (entity != null) {
                    entity.setLoveStatus("public");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Walks every object of every activity in order and returns the first entity whose id matches,
     * or null. If an id appears twice, only the first match gets the love status.
     */
    private Entity findAggregatedEntity(int entityId) {
        for (AggregatedActivity aggregatedActivity : mAggregated) {
            for (AggregatedActivity.ActivityObject activityObject : aggregatedActivity.mObjects) {
                if (activityObject.mEntity.getId() == entityId) {
                    return activityObject.mEntity;
                }
            }
        }

        return null;
    }
}
