/*
 * Parses the detail view of one entity: the entity itself, its lovers, and the "mlt" list of
 * similar entities. The entity's love status is then set from "object_list". fromJson calls
 * parseSuccess and parses lovers and similar items before the entity. fromJsonWithEmbededUsers
 * does not call parseSuccess, reads the entity first and parses with
 * Entity.fromJsonWithCreatorEmbeded. Both swallow a JSONException and keep whatever was parsed
 * before it.
 */
package com.calvorix.api.responses;

import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityDetailsResponse extends ApiResponse {
    private Entity mEntity;

    private List<User> mLovers = new ArrayList<User>();

    private ArrayList<Entity> mItemsLikeThis = new ArrayList<Entity>();

    public EntityDetailsResponse() {
        super();
    }

    public static EntityDetailsResponse fromJson(JSONObject json) {
        EntityDetailsResponse res = new EntityDetailsResponse();
        res.parseSuccess(json);

        try {

            JSONArray lovers = json.getJSONArray("lovers");
            for (int i = 0; i < lovers.length(); ++i) {
                res.mLovers.add(User.fromJson(lovers.getJSONObject(i)));
            }

            // Reads "followed_users" from the top level of the reply here, while
            // fromJsonWithEmbededUsers reads it from "object_list".
            parseFollowingUsers(json);

            JSONArray entities = json.getJSONArray("mlt");
            for (int i = 0; i < entities.length(); ++i) {
                res.mItemsLikeThis.add(Entity.fromJson(entities.getJSONObject(i)));
            }

            JSONObject entity = json.getJSONObject("entity");
            // The entity is parsed last here, so a missing "lovers" or "mlt" array leaves mEntity
            // null.
            res.mEntity = Entity.fromJson(entity);

            // update lovebit status
            JSONObject object_list = json.getJSONObject("object_list");

            // updateLovedItems works on a list, so the single entity is wrapped in a one-element
            // list to reuse its lookup.
            ArrayList<Entity> tmp = new ArrayList<Entity>();
            tmp.add(res.mEntity);
            res.updateLovedItems(object_list, tmp);

        } catch (JSONException e) {

        }

        return res;
    }

    public static EntityDetailsResponse fromJsonWithEmbededUsers(JSONObject json) {
        EntityDetailsResponse res = new EntityDetailsResponse();

        try {
            JSONObject entity = json.getJSONObject("entity");
            // Parsed first in this factory, so the entity is set even when "lovers" or "mlt" is
            // missing.
            res.mEntity = Entity.fromJsonWithCreatorEmbeded(entity);

            JSONArray lovers = json.getJSONArray("lovers");
            for (int i = 0; i < lovers.length(); ++i) {
                res.mLovers.add(User.fromJson(lovers.getJSONObject(i)));
            }

            parseFollowingUsers(json.getJSONObject("object_list"));

            JSONArray entities = json.getJSONArray("mlt");
            for (int i = 0; i < entities.length(); ++i) {
                res.mItemsLikeThis.add(Entity.fromJsonWithCreatorEmbeded(entities.getJSONObject(i)));
            }

            // update lovebit status
            JSONObject object_list = json.getJSONObject("object_list");

            ArrayList<Entity> tmp = new ArrayList<Entity>();
            tmp.add(res.mEntity);
            res.updateLovedItems(object_list, tmp);

        } catch (JSONException e) {

        }
        return res;
    }

    public List<User> getLovers() {
        return mLovers;
    }

    public ArrayList<Entity> getMoreLikeThis() {
        return mItemsLikeThis;
    }

    public Entity getEntity() {
        return mEntity;
    }
}
