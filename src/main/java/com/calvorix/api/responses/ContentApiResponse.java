/*
 * Parses the "results" array of a reply's "content" object into Content items and skips any item
 * for which Content.fromJson returns null. The overridden parseSuccess reads neither "success" nor
 * "errors", so getError returns null.
 */
package com.calvorix.api.responses;

import com.calvorix.datamodel.Content;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Success is derived only from the presence of "results" in the "content" object, not from a
 * "success" field.
 */
public class ContentApiResponse extends ApiResponse {
    private ArrayList<Content> mContent = new ArrayList<Content>();

    public ContentApiResponse() {
        super();
    }

    public static ContentApiResponse fromJson(JSONObject json) {

        ContentApiResponse contentApiResponse = new ContentApiResponse();
        contentApiResponse.parseSuccess(json);
        try {
            JSONObject content = json.getJSONObject("content");

            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // returns the response with an empty list.
            if (content.isNull("results")) {
                return contentApiResponse;
            }

            JSONArray items = content.getJSONArray("results");

            for (int i = 0; i < items.length(); ++i) {
                JSONObject contentJSON = items.getJSONObject(i);

                Content singleContent = Content.fromJson(contentJSON);
                if (singleContent != null) {
                    contentApiResponse.mContent.add(singleContent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contentApiResponse;
    }

    public ArrayList<Content> getEntities() {
        return mContent;
    }

    @Override
    protected void parseSuccess(JSONObject json) {
        boolean success = false;
        try {
            // A missing "content" object throws and is caught, which also gives false; the base
            // version is not called.
            success = json.getJSONObject("content").isNull("results") ? false : true;
        } catch (Exception ex) {
            success = false;
        }
        setSuccess(success);
    }
}
