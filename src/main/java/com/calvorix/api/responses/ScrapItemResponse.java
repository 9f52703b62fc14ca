package com.calvorix.api.responses;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A convenience class to handle responses from scrapper
 */
public class ScrapItemResponse extends ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mTitle;

    private boolean mIsBlocked;

    private String mUrl;

    private ArrayList<String> mImages = new ArrayList<String>();

    /**
     * Get a scrapped item from the json object
     * 
     * @param o - a json object holding the api response
     * @return - a ScrapItemResponse instance
     */
    public static ScrapItemResponse fromJson(JSONObject o) {
        ScrapItemResponse ret = new ScrapItemResponse();

        ret.parseSuccess(o);
        try {
            // Fields are read in this order; a missing or mistyped key throws and stops parsing
            // there, so later fields keep their defaults (null, false, no images).
            ret.mTitle = o.getString("title");
            ret.mIsBlocked = o.getBoolean("blocked");
            ret.mUrl = o.getString("url");
            JSONArray images = o.getJSONArray("images");
            // Image URLs keep the order of the "images" array; an empty array leaves hasImages()
            // false.
            for (int i = 0; i < images.length(); ++i) {
                ret.mImages.add(images.getString(i));
            }

        }

        catch (JSONException e) {
            // Parse errors are only logged, so callers always get a non-null response, possibly
            // partly filled.
            e.printStackTrace();
        }

        return ret;
    }

    // getters
    public String getTitle() {
        return mTitle;
    }


    public ArrayList<String> getImages() {
        return mImages;
    }


    public boolean isBlocked() {
        return mIsBlocked;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean hasImages() {
        return !mImages.isEmpty();
    }
}
