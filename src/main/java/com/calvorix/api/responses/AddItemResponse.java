/*
 * Parses an add-item reply. The base success and errors fields come from parseSuccess, then the
 * "first_find" flag is read; it stays true when that field is absent or is not a boolean.
 */
package com.calvorix.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemResponse extends ApiResponse {

    private boolean mFirstFind = true;

    public static AddItemResponse fromJson(JSONObject json) {
        AddItemResponse addItemResponse = new AddItemResponse();
        addItemResponse.parseSuccess(json);
        try {
            addItemResponse.mFirstFind = json.getBoolean("first_find");
        } catch (JSONException ex) {
            // keep the default when the field is missing
        }
        return addItemResponse;
    }

    public boolean isFirstFind() {
        return mFirstFind;
    }

}
