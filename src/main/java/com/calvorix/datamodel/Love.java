/*
 * Pairs a loved entity with the user who loved it and the love's own id, parsed from JSON that
 * embeds the entity and refers to the user by id through UsersDao. Almost every EntityFields
 * method forwards to the wrapped Entity, so love changes made through a Love update the id-cached
 * Entity that other holders share. getCreator gives the entity's creator, while getUser and
 * getUserId give the user who loved it.
 */
package com.calvorix.datamodel;

import android.net.Uri;

import com.calvorix.dao.UsersDao;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information about an entity a user has loved
 */
public class Love implements EntityFields {
    private static final long serialVersionUID = 1L;
    private Entity mEntity;
    private User mCreator;
    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    /**
     * Reads entity, then user, then id; a JSONException stops the later reads, is printed, and the
     * partly filled Love is still returned. Entity.fromJson may yield null, and the forwarding
     * methods then have no entity to call.
     */
    public static Love fromJson(JSONObject object) {
        Love ret = new Love();
        try {
            ret.setEntity(Entity.fromJson(object.getJSONObject("entity")));
            ret.mCreator = UsersDao.get(object.getLong("user"));
            ret.mId = object.getLong("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void setEntity(Entity entity) {
        mEntity = entity;
    }

    public User getUser() {
        return mCreator;
    }

    public Entity getEntity() {
        return mEntity;
    }

    @Override
    public String getFoundAt() {
        return mEntity.getFoundAt();
    }


    public URI getImageURI() {
        // Uses a fixed size of 126 rather than a dimension resource.
        return mEntity.getImage().getImage(126);
    }

    @Override
    public long getNumLoves() {
        return mEntity.getNumLoves();
    }

    @Override
    public User getCreator() {
        return mEntity.getCreator();
    }

    @Override
    public Uri getRedirectUrl() {
        return mEntity.getRedirectUrl();
    }

    @Override
    public String getEntityUrl() {
        return mEntity.getEntityUrl();
    }

    @Override
    public long getEntityId() {
        // The entity's id, whereas getId returns the love's own id.
        return mEntity.getId();
    }

    @Override
    public void setLoveStatus(String loveStatus) {
        mEntity.setLoveStatus(loveStatus);

    }

    @Override
    public boolean isLoved() {
        return mEntity.isLoved();
    }

    @Override
    public long getUserId() {
        // The user who made the love, not the entity's creator returned by getCreator.
        return getUser().getId();
    }

    @Override
    public void changeLoveStatus(String loveStatus) {
        mEntity.changeLoveStatus(loveStatus);
    }

    @Override
    public long getApiId() {
        return getId();
    }
}
