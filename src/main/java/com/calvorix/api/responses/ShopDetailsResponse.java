package com.calvorix.api.responses;

import com.calvorix.datamodel.Shop;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsResponse extends ApiResponse {
    private Shop mShop;

    /**
     * Parses the shop details from the json
     * 
     * @param jo - a json object holding the api response
     */
    public static ShopDetailsResponse fromJson(JSONObject jo) {
        ShopDetailsResponse ret = new ShopDetailsResponse();
        ret.parseSuccess(jo);
        try {
            // If "shop" is missing, mShop stays null and getShopDetails() returns null; the error
            // is only logged.
            ret.mShop = Shop.fromJson(jo.getJSONObject("shop"));
        }

        catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    // getters
    public Shop getShopDetails() {
        return mShop;
    }
}
