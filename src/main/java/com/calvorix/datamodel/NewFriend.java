/*
 * A lightweight friend suggestion holding only a name and a string id, selectable in lists through
 * the UserBasicInfo methods. fromJson throws JSONException if name or id is missing. getProfileURI
 * builds a Facebook Graph picture address from the raw id; URI.create throws
 * IllegalArgumentException if the id holds characters not allowed in a URI.
 */
package com.calvorix.datamodel;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriend implements UserBasicInfo {
    private String mId;
    private String mName;
    private boolean mIsSelected = false;

    public static NewFriend fromJson(JSONObject jsonObject) throws JSONException {
        NewFriend ret = new NewFriend();
        ret.mName = jsonObject.getString("name");
        ret.mId = jsonObject.getString("id");
        return ret;
    }


    @Override
    public String getDisplayName() {
        return mName;
    }

    @Override
    public URI getProfileURI() {
        return URI.create("http://graph.facebook.com/" + mId + "/picture");
    }

    @Override
    public boolean isSelected() {
        return mIsSelected;
    }

    @Override
    public void toggleSelected() {
        mIsSelected = !mIsSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    @Override
    public String getStringId() {
        return mId;
    }
}
