package com.calvorix.api.responses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupResponse extends ApiResponse {
    /**
     * Maps each field name to its error messages, in the order the server listed them.
     */
    private HashMap<String, ArrayList<String>> mErrors = new HashMap<String, ArrayList<String>>();

    // that means, on all levels, signup was successful
    private boolean mSignupSuccess = true;

    // getters
    public HashMap<String, ArrayList<String>> getErrors() {
        return mErrors;
    }

    /**
     * Get the signup result from the json object
     * 
     * @param jo - the json object holding the api response
     * @return - a SignupResponse instance
     */
    public static SignupResponse fromJson(JSONObject jo) {
        // Unlike the other responses, parseSuccess is not called; only "status" decides the
        // outcome.
        SignupResponse ret = new SignupResponse();

        try {
            // A missing "status" throws before any flag is set, so the result stays successful
            // with no errors.
            String status = jo.getString("status");
            ret.setSignupSuccess(true); // by default is set to true
            // Any status other than "error" counts as success.
            if (status.equals("error")) {
                // Set before the error details are read, so an error status always ends as
                // failure even if the details are missing or malformed.
                ret.setSignupSuccess(false);
                JSONObject errors = jo.getJSONObject("errors");
                ret.parseErrors(errors);
            }
            // else success
        }

        catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * A key whose value is not an array throws and stops parsing; keys read before it keep their
     * lists and that key keeps an empty list.
     */
    private void parseErrors(JSONObject errors) {
        Iterator<?> keys = errors.keys();

        try {
            while (keys.hasNext()) {
                String key = (String)keys.next();
                mErrors.put(key, new ArrayList<String>());
                JSONArray array = errors.getJSONArray(key);
                for (int i = 0; i < array.length(); ++i) {
                    mErrors.get(key).add(array.getString(i));
                }
            }
        }

        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSignupSuccess(boolean b) {
        this.mSignupSuccess = b;
    }

    public boolean getSignupSuccess() {
        return mSignupSuccess;
    }
}
