package com.calvorix.datamodel;

import com.calvorix.utility.ResizableImageURI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a site with its shop name and image.
 */
public class Site {

    /**
     * Integer, so a Site whose id could not be parsed has a null id.
     */
    public Integer mId;
    public String mShopName;
    public ResizableImageURI mImage;

    public void setImage(String image) {
        mImage = new ResizableImageURI(image, ".U");

    }

    /**
     * Parse a JSON representation of a site.
     *
     * @param object JSON representation of the site
     * @return a Site, if the JSON representation isn't identifiable or valid then a default invalid
     *         Site will be returned
     */
    public static Site fromJson(JSONObject object) {
        Site site = new Site();
        try {
            // Fields stay null from the point a parse fails onward, because the exception is only
            // printed.
            site.mId = object.getInt("id");
            site.mShopName = object.getString("shop_name");
            site.setImage(object.getString("image"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return site;
    }
}
