/*
 * Builds the rows of one notification's detail view. It first maps actor ids to users from
 * "actors_data" and entity ids to entities from "entities_data", then reads the notification's
 * "verb". "follow" gives one row per actor, "add" gives a single row holding the entity of every
 * object id, and "love" gives one row per actor with the entities that actor loved. Other verbs
 * add no rows. Any exception is printed and ends parsing with the rows added so far.
 */
package com.calvorix.api.responses;

import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.CalvorixNotificationDetail;
import com.calvorix.datamodel.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationDetailResponse extends ApiResponse {
    private ArrayList<CalvorixNotificationDetail> mNotificationDetail = new ArrayList<CalvorixNotificationDetail>();

    public NotificationDetailResponse() {
    }

    public static NotificationDetailResponse fromJson(JSONObject json) {
        NotificationDetailResponse notificationDetailResponse = new NotificationDetailResponse();
        notificationDetailResponse.parseSuccess(json);

        try {
            // Users

            TreeMap<Long, User> usersMap = new TreeMap<Long, User>();
            JSONObject usersJson = json.getJSONObject("actors_data");

            Iterator<String> keysU = usersJson.keys();
            while (keysU.hasNext()) {
                String keyU = keysU.next();
                User user = User.fromJson(usersJson.getJSONObject(keyU));
                // Keys are stored as Long so that the lookups below, which use getLong and
                // Long.parseLong values, match them.
                usersMap.put(Long.parseLong(keyU), user);
            }

            // Entities
            Map<Long, Entity> entitiesMap = new TreeMap<Long, Entity>();
            JSONObject entitiesJson = json.getJSONObject("entities_data");
            Iterator<String> keysE = entitiesJson.keys();
            while (keysE.hasNext()) {
                String keyE = keysE.next();
                entitiesMap.put(Long.parseLong(keyE), Entity.fromJson(entitiesJson.getJSONObject(keyE)));
            }

            JSONObject notificationDetail = json.getJSONObject("notification");

            String verb = notificationDetail.getString("verb");

            JSONArray actorsArray = notificationDetail.getJSONArray("actor_ids");
            JSONArray objectsArray = notificationDetail.getJSONArray("object_ids");

            if (verb.equals("follow")) {
                for (int j = 0; j < actorsArray.length(); j++) {
                    // An actor id missing from "actors_data" gives a null sender, which is still
                    // passed on to the row.
                    User sender = usersMap.get(actorsArray.getLong(j));
                    CalvorixNotificationDetail notificationDetailEntity = CalvorixNotificationDetail.fromJson(
                            notificationDetail, sender);
                    notificationDetailResponse.addRow(notificationDetailEntity);
                }
            } else if (verb.equals("add")) {
                List<Entity> entityList = new ArrayList<Entity>();
                for (int j = 0; j < objectsArray.length(); j++) {
                    // An id missing from "entities_data" adds null, so the list keeps one slot per
                    // object id.
                    Entity entity = entitiesMap.get(objectsArray.getLong(j));
                    entityList.add(entity);
                }
                // the actor should be the same, so the first one is taken
                CalvorixNotificationDetail notificationDetailEntity = CalvorixNotificationDetail.fromJson(
                        notificationDetail, usersMap.get(actorsArray.optLong(0)), entityList);
                // optLong(0) yields 0 when "actor_ids" is empty instead of throwing, so the user
                // lookup above then returns null unless a user is keyed 0.
                notificationDetailResponse.addRow(notificationDetailEntity);
            } else if (verb.equals("love")) {
                JSONObject groupedEntites = notificationDetail.getJSONObject("entity_groups");
                JSONObject groupedUsers = notificationDetail.getJSONObject("actor_groups");

                boolean isGroupedByEntites = groupedEntites.length() > groupedUsers.length();
                for (int j = 0; j < actorsArray.length(); j++) {
                    // Each actor id is read as an int, turned into a string key for "actor_groups"
                    // and parsed back to a Long for the user lookup. For example, actor 42 reads
                    // actor_groups["42"] and usersMap.get(42L).
                    int currentActor = actorsArray.getInt(j);

                    // Get user for current loop iteration
                    String actorIdKey = "" + currentActor;
                    // Every actor in "actor_ids" needs an entry in "actor_groups"; a missing entry
                    // throws and stops the loop, keeping the rows of earlier actors.
                    JSONArray entitiesLoved = groupedUsers.getJSONArray("" + currentActor);

                    List<Entity> entityList = new ArrayList<Entity>();
                    for (int k = 0; k < entitiesLoved.length(); k++) {
                        Entity entity = entitiesMap.get(entitiesLoved.getLong(k));
                        entityList.add(entity);
                    }

                    CalvorixNotificationDetail notificationDetailEntity = CalvorixNotificationDetail.fromJson(
                            notificationDetail, usersMap.get(Long.parseLong(actorIdKey)), entityList);

                    notificationDetailResponse.addRow(notificationDetailEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notificationDetailResponse;
    }

    private void addRow(CalvorixNotificationDetail notification) {
        mNotificationDetail.add(notification);
    }

    public List<CalvorixNotificationDetail> getNotificationDetails() {
        return mNotificationDetail;
    }

    public int getNumberOfDetails() {
        return mNotificationDetail.size();
    }

}
