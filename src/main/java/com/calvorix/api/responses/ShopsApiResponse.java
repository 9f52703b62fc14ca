/*
 * Turns a shop-list API response into ShopWrapper entries and then marks the shops the user
 * follows through ShopsDao. fromJson reads the success flag first, then walks object_list.items,
 * and only after every item is added does it read followed_sites from the same object_list. Any
 * JSONException is printed and the partly filled response is still returned. A missing items array
 * therefore also skips the follow flags, and a bad item keeps the shops before it but drops the
 * ones after it.
 */
package com.calvorix.api.responses;

import com.calvorix.dao.ShopsDao;
import com.calvorix.datamodel.Shop;
import com.calvorix.datamodel.ShopWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsApiResponse extends ApiResponse {
    private List<ShopWrapper> mShops;
    
    public ShopsApiResponse() {
        mShops = new ArrayList<ShopWrapper>();
    }
    
    /**
     * Parses the list of shops from the json
     * 
     * @param o - a json object holding the api response
     */
    public static ShopsApiResponse fromJson(JSONObject o) {
        ShopsApiResponse ret = new ShopsApiResponse();
        ret.parseSuccess(o);
        try {

            JSONObject obj = o.getJSONObject("object_list");
            JSONArray items = obj.getJSONArray("items");

            for (int i = 0; i < items.length(); ++i) {
                // Each item's "id" becomes the wrapper id, and the whole item object is also
                // passed to Shop.fromJson as the shop data.
                long shopWrapperId = items.getJSONObject(i).getLong("id");
                
                ret.mShops.add(new ShopWrapper(shopWrapperId, Shop.fromJson(items.getJSONObject(i))));
            }
            
            parseFollowingShops(obj);
        }

        catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Throws instead of catching, so a missing or malformed followed_sites array ends in
     * fromJson's handler, which keeps the shops already added.
     */
    protected static void parseFollowingShops(JSONObject object) throws JSONException {
        JSONArray jsonArray = object.getJSONArray("followed_sites");
        for (int i = 0; i < jsonArray.length(); ++i) {
            long shopId = jsonArray.getLong(i);

            ShopsDao.get(shopId).setFollowStatus(true);
        }
    }
    
    // getters
    public List<ShopWrapper> getShops() {
        return mShops;
    }
}
