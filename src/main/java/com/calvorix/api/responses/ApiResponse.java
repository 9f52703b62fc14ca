/*
 * Base class for the reply parsers. It holds the success flag and error text that parseSuccess
 * reads. It also offers helpers that subclasses call on a reply's "object_list": parseUsers builds
 * an id-to-user map and flags followed users, and updateLovedItems sets the love status of listed
 * entities. Subclass fromJson methods generally call parseSuccess before their own parsing.
 */
package com.calvorix.api.responses;

import com.calvorix.dao.UsersDao;
import com.calvorix.datamodel.EntityFields;
import com.calvorix.datamodel.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private boolean mSuccess;

    private String mErrors;

    public void setSuccess(boolean success) {
        this.mSuccess = success;
    }

    /**
     * Each key of "users" must be a numeric string, since it is parsed with Long.parseLong into
     * the map key.
     */
    protected HashMap<Long, User> parseUsers(JSONObject json) throws JSONException {
        HashMap<Long, User> usersMap = new HashMap<Long, User>();

        JSONObject users = json.getJSONObject("users");
        Iterator<String> keys = users.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            usersMap.put(Long.parseLong(key), User.fromJson(users.getJSONObject(key)));
        }

        // A missing "followed_users" array throws here, after the map is built but before it is
        // returned, so the caller gets no map.
        parseFollowingUsers(json);
        ShopsApiResponse.parseFollowingShops(json);

        return usersMap;
    }

    /**
     * Flags only users that UsersDao already returns; ids it returns null for are skipped. The
     * follow flag is only set to true here and is not cleared. The method is static so that
     * factories can call it without an instance.
     */
    protected static void parseFollowingUsers(JSONObject json) throws JSONException {
        JSONArray followed_users = json.getJSONArray("followed_users");
        for (int i = 0; i < followed_users.length(); ++i) {
            long id = followed_users.getLong(i);
            User user = UsersDao.get(id);
            if (user != null) {
                user.setFollowStatus(true);
            }
        }
    }

    /**
     * Marks the given entities as publicly or privately loved, from the
     * "loved_entities" and "privately_loved_entities" fields.
     */
    protected void updateLovedItems(JSONObject object_list, List<? extends EntityFields> entityList) {
        // update all entities in the current search result for public loves
        try {
            // Each array has its own try, so a missing "loved_entities" still lets private loves
            // be applied. An id listed in both arrays ends as "private" because that pass runs
            // second.
            JSONArray loved_entities = object_list.getJSONArray("loved_entities");
            for (int i = 0; i < loved_entities.length(); i++) {
                int entityId = loved_entities.getInt(i);
                EntityFields entity = findEntity(entityList, entityId);
                if (entity != null) {
                    entity.setLoveStatus("public");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // update private loves
        try {
            JSONArray privatelyLovedEntities = object_list.getJSONArray("privately_loved_entities");
            for (int i = 0; i < privatelyLovedEntities.length(); ++i) {
                int entityId = privatelyLovedEntities.getInt(i);
                EntityFields entity = findEntity(entityList, entityId);
                if (entity != null) {
                    entity.setLoveStatus("private");
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first entity with the id, or null; the callers ignore ids with no match.
     */
    private EntityFields findEntity(List<? extends EntityFields> entitiesList, int id) {
        for (EntityFields entity : entitiesList) {
            if (entity.getEntityId() == id) {
                return entity;
            }
        }

        return null;
    }

    /**
     * Errors are joined with a newline between entries and none after the last, so ["a","b"] gives
     * "a\nb". Any failure sets success to false. mErrors then keeps what was built before the
     * failure, or stays null if "errors" was never read.
     */
    protected void parseSuccess(JSONObject json) {
        try {
            this.mSuccess = json.getBoolean("success");
            JSONArray errors = json.getJSONArray("errors");
            mErrors = "";
            for (int i = 0; i < errors.length(); i++) {
                mErrors += errors.getString(i);
                if (i < errors.length() - 1) {
                    mErrors += "\n";
                }
            }
        } catch (Exception e) {
            mSuccess = false;
        }
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * Used for replies that carry only "success" and "errors".
     */
    public static ApiResponse fromJson(JSONObject json) {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.parseSuccess(json);
        return apiResponse;
    }

    public String getError() {
        return mErrors;
    }
}
