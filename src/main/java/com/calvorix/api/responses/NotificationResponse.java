/*
 * Parses a notification list. It first builds id-keyed maps of users from "users" and entities
 * from "entities". Both maps are then passed to CalvorixNotification.fromJson for each element of
 * "object_list", so the maps must be complete before that loop. Any exception is printed and ends
 * parsing with the notifications already added. A missing "users" or "entities" object leaves the
 * list empty.
 */
package com.calvorix.api.responses;

import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.CalvorixNotification;
import com.calvorix.datamodel.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationResponse extends ApiResponse {
    private ArrayList<CalvorixNotification> mNotifications = new ArrayList<CalvorixNotification>();

    public NotificationResponse() {
    }

    public static NotificationResponse fromJson(JSONObject json) {
        NotificationResponse notificationResponse = new NotificationResponse();
        notificationResponse.parseSuccess(json);

        try {
            // Users
            HashMap<Long, User> usersMap = new HashMap<Long, User>();
            JSONObject usersJson = json.getJSONObject("users");
            Iterator<String> keys = usersJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                User user = User.fromJson(usersJson.getJSONObject(key));
                // Keys become Long map keys, so the string "17" is stored as 17L.
                usersMap.put(Long.parseLong(key), user);
            }

            // Entities
            Map<Long, Entity> entityMap = new HashMap<Long, Entity>();
            JSONObject entitiesJson = json.getJSONObject("entities");
            Iterator<String> keys2 = entitiesJson.keys();
            while (keys2.hasNext()) {
                String key = keys2.next();
                entityMap.put(Long.parseLong(key), Entity.fromJson(entitiesJson.getJSONObject(key)));
            }

            // Notifications
            JSONArray objectList = json.getJSONArray("object_list");
            for (int i = 0; i < objectList.length(); i++) {
                JSONObject notificationObject = objectList.getJSONObject(i);
                // Every notification in the list receives the same two maps.
                CalvorixNotification notification = CalvorixNotification.fromJson(notificationObject, usersMap,
                        entityMap);
                notificationResponse.addNotificacion(notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notificationResponse;
    }

    private void addNotificacion(CalvorixNotification notification) {
        mNotifications.add(notification);
    }

    public List<CalvorixNotification> getNotifications() {
        return mNotifications;
    }

}
