package com.calvorix.api.responses;

import com.calvorix.datamodel.UserDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsResponse extends ApiResponse {
    private UserDetails mUserDetails;

    /**
     * Get a user details from the json object
     * 
     * @param jo - the json object containing the user details
     * @return - a UserDetailsResponse instance
     */
    public static UserDetailsResponse fromJson(JSONObject jo) {
        UserDetailsResponse ret = new UserDetailsResponse();

        ret.parseSuccess(jo);
        // Parsed outside the try, so only the follow parsing below is shielded; the details come
        // from the whole response object, not a nested key.
        ret.mUserDetails = UserDetails.fromJson(jo);
        
        try {
            // A failure here is only logged and leaves the already parsed details in place.
            parseFollowingUsers(jo);
        }
        
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    // getters
    public UserDetails getUserDetails() {
        return mUserDetails;
    }
}
