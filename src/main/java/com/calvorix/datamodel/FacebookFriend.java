/*
 * A User subtype that adds a selection flag for picking friends in a list, flipped or set through
 * the UserBasicInfo methods. fromJson makes a fresh instance on every call, fills the inherited
 * fields through User's populateFromJson with true as its third argument, and returns null if the
 * id or any field read throws.
 */
package com.calvorix.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriend extends User implements UserBasicInfo {
    private static final long serialVersionUID = 1L;
    private boolean mIsSelected = false;

    public static FacebookFriend fromJson(JSONObject jsonObject) {
        FacebookFriend user;
        try {
            long id = jsonObject.getLong("id");
            user = new FacebookFriend(id);
            populateFromJson(jsonObject, user, true);
        } catch (JSONException e) {
            user = null;
        }
        return user;

    }

    public FacebookFriend(long id) {
        super(id);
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
        // The decimal form of the numeric User id, so id 42 gives "42".
        return String.valueOf(getId());
    }
}
