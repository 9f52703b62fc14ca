/*
 * Holds one notification parsed from server JSON, with counts of actors, entities and activities
 * plus links to the first actor and the first target. fromJson reads the plain fields and then
 * resolves the first id of "actor_ids" and "object_ids" through maps the caller supplies, so those
 * users and entities must already be parsed into the maps. The getters derive display state from
 * these links and counts: a missing target marks a followers notification, and the stored
 * timestamp in seconds is scaled to milliseconds on read. All setters are private, so the fields
 * are fixed once fromJson returns.
 */
package com.calvorix.datamodel;

import android.content.Context;

import com.calvorix.R;
import com.calvorix.utility.DisplayUtility;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CalvorixNotification implements BaseItem {
    private String mId;
    private String mContent;
    private String mTitle;
    /**
     * Seconds as sent under updated_at; getDate converts to milliseconds.
     */
    private long mTimestamp;
    private boolean mRead;
    private User mUser;
    private Entity mTarget;
    private int mActorCount;
    private int mEntityCount;
    private int mActivityCount;

    public CalvorixNotification(String id, String title, String content) {
        mId = id;
        mTitle = title;
        mContent = content;
    }

    /**
     * Throws JSONException if any key is missing or if either id array is empty, since getLong(0)
     * needs a first element. An id absent from its map leaves the user or target null rather than
     * failing.
     */
    public static CalvorixNotification fromJson(JSONObject object, HashMap<Long, User> userMap, Map<Long, Entity> entityMap)
            throws JSONException {
        String id = object.getString("id");
        String title = object.getString("title");
        String content = object.getString("message");
        CalvorixNotification notification = new CalvorixNotification(id, title, content);
        notification.setTimestamp(object.getLong("updated_at"));
        notification.setRead(object.getBoolean("seen"));
        notification.setActivityCount(object.getInt("activity_count"));
        notification.setEntityCount(object.getInt("entity_count"));
        notification.setActorCount(object.getInt("actor_count"));
        // Only the first actor and the first object are kept; the counts tell how many more there
        // are.
        long firstUserId = object.getJSONArray("actor_ids").getLong(0);
        User actor = userMap.get(firstUserId);
        notification.setUser(actor);
        long firstEntityId = object.getJSONArray("object_ids").getLong(0);
        Entity target = entityMap.get(firstEntityId);
        notification.setTarget(target);
        return notification;
    }

    private void setActorCount(int actorCount) {
        mActorCount = actorCount;
    }

    private void setEntityCount(int entityCount) {
        mEntityCount = entityCount;
    }

    private void setActivityCount(int activityCount) {
        mActivityCount = activityCount;
    }

    private void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    private void setRead(boolean isRead) {
        mRead = isRead;
    }

    private void setTarget(Entity target) {
        mTarget = target;
    }

    private void setUser(User actor) {
        mUser = actor;
    }

    /**
     * Both numeric ids return 0; the server id is a string and is only reachable through
     * getStringId.
     */
    @Override
    public long getId() {
        return 0;
    }

    @Override
    public long getApiId() {
        return 0;
    }

    public String getStringId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * Needs an actor resolved in fromJson, since mUser is used without a check; the image is
     * requested at the pixel size of the image_small dimension.
     */
    public URI getProfilePicUrl(Context context) {
        return mUser.getProfileImage().getImage(
                DisplayUtility.dimenInPx(context, R.dimen.image_small));
    }

    /**
     * Yields null when no target was resolved, otherwise the target image at the image_small pixel
     * size.
     */
    public URI getItemPicUrl(Context context) {
        return null != mTarget ?
                mTarget.getImage().getImage(
                        DisplayUtility.dimenInPx(context, R.dimen.image_small)
                )
                :
                null;
    }

    public boolean isUnread() {
        return !mRead;
    }

    public User getFirstUser() {
        return mUser;
    }

    public Entity getFirstItem() {
        return mTarget;
    }

    public boolean isSingleItem() {
        return 1 == mEntityCount;
    }

    public boolean isSingleUser() {
        return 1 == mActorCount;
    }

    /**
     * Any notification without a resolved target counts here, including one whose object id was
     * not found in entityMap.
     */
    public boolean isFollowersNotification() {
        return null == mTarget;
    }

    public long getDate() {
        // The multiplication is done in long, so no overflow: 1500000000 s becomes 1500000000000
        // ms.
        return mTimestamp * 1000; // NOT a typo, convert second to msec
    }

    public int getActivityCount() {
        return mActivityCount;
    }
}
