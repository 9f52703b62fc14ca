/*
 * Parses a list of Love items from "object_list" and sets their love status from "loved_entities"
 * and "privately_loved_entities". parseUsers runs first, so a missing "users" or "followed_users"
 * key throws before any item is read. That exception is swallowed, and the list comes back empty.
 */
package com.calvorix.api.responses;

import com.calvorix.datamodel.Love;
import com.calvorix.datamodel.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LovesApiResponse extends ApiResponse {
    
    private ArrayList<Love> mLoves = new ArrayList<Love>(); 
   
    public LovesApiResponse(){
        super();
    }
    
    public static LovesApiResponse fromJson(JSONObject json){
        LovesApiResponse loveResponse = new LovesApiResponse();
        loveResponse.parseSuccess(json);
       
        try {
            
            JSONObject object_list = json.getJSONObject("object_list");
            
            HashMap<Long, User> usersMap = loveResponse.parseUsers(object_list);
            
            JSONArray items = object_list.getJSONArray("items");
            
            for(int i = 0 ; i < items.length() ; i++){
                loveResponse.mLoves.add(Love.fromJson(items.getJSONObject(i)));
            }

            usersMap.clear();

            // Runs after the loop because updateLovedItems searches only mLoves, matching on
            // getEntityId.
            loveResponse.updateLovedItems(object_list, loveResponse.mLoves);
            
        } catch (JSONException e) {
            
        }
        
        return loveResponse;
    }

    public ArrayList<Love> getLoves() {
        return mLoves;
    }
}
