/*
 * Builds one row of a notification detail view in one of three shapes, chosen by which fromJson
 * overload the caller uses. A follow row has only an actor user and null object lists, which is
 * exactly what isFollowNotification tests. A user-loved-entities row has an actor user and a list
 * of entities, and an entity-loved-by-users row has an actor entity and a list of users. The
 * message text for each row is composed here from the row id and the list size.
 */
package com.calvorix.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalvorixNotificationDetail implements BaseItem {

    private String mId;
    private User mActorUser;
    private Entity mActorEntity;
    /**
     * These empty lists last only until a fromJson overload runs; each one overwrites both fields,
     * and the follow overload sets both to null.
     */
    private List<User> mObjectsUsers = new ArrayList<User>();
    private List<Entity> mObjectsEntities = new ArrayList<Entity>();
    private String mMessage;

    public CalvorixNotificationDetail() {
    }
    
    public static CalvorixNotificationDetail fromJson(JSONObject notificationDetail, User user) throws JSONException {
        CalvorixNotificationDetail notificationRow = new CalvorixNotificationDetail();
        notificationRow.mId = notificationDetail.getString("id");

        // The follow row's message is just the actor's display name, read directly from the User
        // field.
        notificationRow.mMessage = user.mDisplayName;

        notificationRow.mActorEntity = null;
        notificationRow.mActorUser = user;
        notificationRow.mObjectsEntities = null;
        notificationRow.mObjectsUsers = null;
        return notificationRow;
    }
    
    /**
     * Calls size() on entities, so a null list throws instead of producing a row with null
     * objects.
     */
    public static CalvorixNotificationDetail fromJson(JSONObject notificationDetail, User user, List<Entity> entities) throws JSONException {
        String subject;

        CalvorixNotificationDetail notificationRow = new CalvorixNotificationDetail();
        notificationRow.mId = notificationDetail.getString("id");

        // An id containing the substring find at any position names the subject find; every other
        // id names it item.
        if (notificationRow.mId.indexOf("find", 0) != -1)
            subject = "find";
        else
            subject = "item";

        // An empty list counts as singular: 0 or 1 entities give "loved this item of yours:", 3
        // give "loved these items of yours:".
        if (entities.size() <= 1)
            notificationRow.mMessage = "loved this " + subject + " of yours:";
        else
            notificationRow.mMessage = "loved these " + subject + "s of yours:";

        notificationRow.mActorEntity = null;
        notificationRow.mActorUser = user;
        notificationRow.mObjectsEntities = entities;
        notificationRow.mObjectsUsers = null;
        return notificationRow;
    }
    
    public static CalvorixNotificationDetail fromJson(JSONObject notificationDetail, Entity entity, List<User> users) throws JSONException {
        String subject;

        CalvorixNotificationDetail notificationRow = new CalvorixNotificationDetail();
        notificationRow.mId = notificationDetail.getString("id");

        if (notificationRow.mId.indexOf("find", 0) != -1)
            subject = "find";
        else
            subject = "item";

        // The count is written into the text: 0 or 1 users give "was loved by 1 person:" with that
        // number, 2 give "was loved by 2 people:".
        int listSize = users.size();
        if (listSize <= 1)
            notificationRow.mMessage = "your " + subject + " was loved by " + listSize + " person:";
        else
            notificationRow.mMessage = "your " + subject + " was loved by " + listSize + " people:";

        notificationRow.mActorEntity = entity;
        notificationRow.mActorUser = null;
        notificationRow.mObjectsEntities = null;
        notificationRow.mObjectsUsers = users;
        return notificationRow;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public long getApiId() {
        return 0;
    }
    
    public User getActorUser() {
        return mActorUser;
    }

    public Entity getActorEntity() {
        return mActorEntity;
    }

    public List<User> getObjectsUsers() {
        return mObjectsUsers;
    }

    public List<Entity> getObjectsEntities() {
        return mObjectsEntities;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only the two-argument overload produces true, because the other overloads call size() on
     * their list first and so always store a non-null list.
     */
    public boolean isFollowNotification() {
        return null == mObjectsEntities && null == mObjectsUsers;
    }
    
}
