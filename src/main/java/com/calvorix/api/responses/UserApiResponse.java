package com.calvorix.api.responses;

import com.calvorix.datamodel.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApiResponse extends ApiResponse {
    private User mUser;
    
    /**
     * Parses the user from the json
     * 
     * @param jo - a json object holding the api response
     */
    public static UserApiResponse fromJson(JSONObject jo) {
        UserApiResponse ret = new UserApiResponse();
        // Parses the user first, so a missing "calvorix" object skips the following-users step
        // as well.
        ret.parseSuccess(jo);
        try {
            ret.mUser = User.fromJson(jo.getJSONObject("calvorix"));
            parseFollowingUsers(jo);
        }

        catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    // getters
    public User getUser() {
        return mUser;
    }
}
