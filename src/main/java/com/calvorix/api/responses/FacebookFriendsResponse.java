/*
 * Parses a friends reply: an optional token and logged-in user, then friends to invite from
 * "new_friends" and registered friends from "friends". Both lists are created only inside their
 * parse methods, so a getter returns null when parsing stopped before that list. "new_friends" is
 * read first, so a missing "new_friends" array leaves both lists null.
 */
package com.calvorix.api.responses;

import com.calvorix.datamodel.FacebookFriend;
import com.calvorix.datamodel.NewFriend;
import com.calvorix.datamodel.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsResponse extends ApiResponse {

    private String mToken;

    private User mLoggedInUser;

    private ArrayList<FacebookFriend> mFriends;
    
    private ArrayList<NewFriend> mNewFriends;

    public FacebookFriendsResponse() {
        super();
    }

    public static FacebookFriendsResponse fromJson(JSONObject json) {

        FacebookFriendsResponse facebookFriendsResponse = new FacebookFriendsResponse();
        facebookFriendsResponse.parseSuccess(json);
        try {
            
            // The has() checks make the token and user optional; without them getString or
            // getJSONObject would throw and skip both friend lists.
            if(json.has("token")){
                facebookFriendsResponse.mToken = json.getString("token");
            }
            if(json.has("user")){
                facebookFriendsResponse.mLoggedInUser = User.fromJson(json.getJSONObject("user"));
            }
            
            facebookFriendsResponse.parseNewFriends(json.getJSONArray("new_friends"));
            
            facebookFriendsResponse.parseExistingFriends(json.getJSONArray("friends"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return facebookFriendsResponse;
    }

    /**
     * The list is assigned before the loop, so a failure partway through leaves a partial list
     * rather than null.
     */
    private void parseExistingFriends(JSONArray jsonArray) throws JSONException {
        mFriends = new ArrayList<FacebookFriend>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            mFriends.add(FacebookFriend.fromJson(jsonArray.getJSONObject(i)));
        }
    }
    
    /**
     * Same pattern as parseExistingFriends, for the "new_friends" entries.
     */
    private void parseNewFriends(JSONArray jsonArray) throws JSONException {
        mNewFriends = new ArrayList<NewFriend>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            mNewFriends.add(NewFriend.fromJson(jsonArray.getJSONObject(i)));
        }
    }
    
    public String getToken() {
        return mToken;
    }

    public User getLoggedInUser() {
        return mLoggedInUser;
    }
    
    public List<NewFriend> getFriendsToInvite() {
        return mNewFriends;
    }
    
    public List<FacebookFriend> getRegisteredFriends() {
        return mFriends;
    }
    

}
