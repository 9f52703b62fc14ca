/*
 * Parses a login reply into a token, the "authenticated" flag and the user. The flag goes into
 * this class's own mSuccess field, separate from the base success that parseSuccess sets, and
 * isAuthenticated reads it. Any JSONException sets the flag to false but keeps a token read before
 * the failure.
 */
package com.calvorix.api.responses;

import com.calvorix.datamodel.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends ApiResponse {

    private String mToken;

    private boolean mSuccess;

    private User mUser;

    public LoginResponse() {
        super();
    }

    public static LoginResponse fromJson(JSONObject json) {

        LoginResponse loginResponse = new LoginResponse();

        loginResponse.parseSuccess(json);

        try {
            loginResponse.mToken = json.getString("token");
            loginResponse.mSuccess = json.getBoolean("authenticated");
            loginResponse.mUser = User.fromJson(json.getJSONObject("user"));
        } catch (JSONException e) {
            loginResponse.mSuccess = false;
        }

        return loginResponse;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isAuthenticated() {
        return mSuccess;
    }

    public User getLoggedInUser() {
        return mUser;
    }

}
