package com.calvorix.api.responses;

import com.calvorix.datamodel.Content;
import com.calvorix.datamodel.User;
import com.calvorix.datamodel.UserWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersApiResponse extends ApiResponse {
    private List<UserWrapper> mUsers;
    
    public UsersApiResponse() {
        mUsers = new ArrayList<UserWrapper>();
    }
    
    /**
     * Parses a list of publishers from the json
     * @param o - a json object holding the api response
     */
    public static UsersApiResponse fromPublishersJson(JSONObject o) {
        UsersApiResponse ret = new UsersApiResponse();
        ret.parseSuccess(o);
        try {
            // One shared outer Content instance is needed because Publisher is an inner class.
            JSONArray items = o.getJSONObject("content").getJSONArray("results");
            Content content = new Content();
            for (int i = 0; i < items.length(); ++i) {
                Content.Publisher publisher = content.new Publisher(items.getJSONObject(i));
                
                // publishers have no wrapper id
                ret.mUsers.add(new UserWrapper(0L, publisher));
            }
        }

        catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Parses a list of wrapped users from the json
     * 
     * @param o - a json object holding the api response
     */
    public static UsersApiResponse fromJson(JSONObject o) {
        UsersApiResponse ret = new UsersApiResponse();
        ret.parseSuccess(o);
        try {

            JSONObject obj = o.getJSONObject("object_list");
            // Users are parsed into an id map first because items refer to users by id through
            // "other".
            HashMap<Long, User> tmp = ret.parseUsers(obj);
            JSONArray items = obj.getJSONArray("items");

            for (int i = 0; i < items.length(); ++i) {
                long userId = items.getJSONObject(i).getLong("other");
                long userWrapperId = items.getJSONObject(i).getLong("id");
                // An item whose "other" id is absent from the map gets a null user in its wrapper.
                ret.mUsers.add(new UserWrapper(userWrapperId, tmp.get(userId)));
            }
            
            // Clears the map only; the users already placed in wrappers stay referenced.
            tmp.clear();
        }

        catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Parses a list of users from a search response json
     * 
     * @param o - a json object holding the api response
     */
    public static UsersApiResponse fromSearchJson(JSONObject o) {
        UsersApiResponse ret = new UsersApiResponse();
        ret.parseSuccess(o);
        try {

            JSONObject obj = o.getJSONObject("object_list");
            HashMap<Long, User> tmp = ret.parseUsers(obj);
            JSONArray items = obj.getJSONArray("items");

            for (int i = 0; i < items.length(); ++i) {
                // In search results items are plain user ids, so the user's own id doubles as the
                // wrapper id.
                long userId = items.getLong(i);
                User u = tmp.get(userId);
                // An id missing from the parsed users makes u null and throws a
                // NullPointerException, which the JSONException handler does not catch.
                ret.mUsers.add(new UserWrapper(u.getId(), u));
            }

            // cleanup
            tmp.clear();
        }

        catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    // getters
    public List<UserWrapper> getUsers() {
        return mUsers;
    }
}
