/*
 * Parses entity JSON into instances interned per id in a static map of soft references, so
 * repeated parses of one id yield the same object while the collector may still drop entities
 * nobody holds. Both factories run loadMainDetails, which fills the fixed details only when an
 * instance is created and refreshes the love count on every parse. The factories then attach the
 * creator, either from UsersDao by id or from an embedded user object. Love state is a string
 * whose presence means loved, and changeLoveStatus keeps the love count in step with it.
 */
package com.calvorix.datamodel;

import android.net.Uri;

import com.calvorix.dao.UsersDao;
import com.calvorix.utility.ResizableImageURI;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information about one individual "entity" which must have at least 1 Image
 */

public class Entity implements EntityFields, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A cleared soft reference is treated as a miss and replaced by a new entry. The map is a
     * plain HashMap with no synchronization.
     */
    private static Map<Long, SoftReference<Entity>> sEntityMap = new HashMap<Long, SoftReference<Entity>>();

    private long mNumLoves;
    private ResizableImageURI mImage;
    private User mCreator;
    private String mRedirectUrl;
    private String mDomain;
    private String mIsLoved;
    private long mId;
    public String mEntityUrl;
    private String mDeeplink;

    /**
     * Exceptions are swallowed: a failure inside loadMainDetails returns null, while a failure
     * reading created_by returns the cached entity with its earlier or null creator.
     */
    public static Entity fromJson(JSONObject jsonObject) {
        Entity ret = null;
        try {
            ret = loadMainDetails(jsonObject);
            ret.mCreator = UsersDao.get(jsonObject.getLong("created_by"));
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * Loads an entity whose creator is embedded in the JSON instead of referenced by id.
     *
     * @param jsonObject Json Object returned by server
     * @return the cached or newly created Entity, or null if the details could not be parsed
     */
    public static Entity fromJsonWithCreatorEmbeded(JSONObject jsonObject) {
        Entity ret = null;
        try {
            ret = loadMainDetails(jsonObject);
            // If created_by is missing or not an object, the entity is still returned, keeping
            // whatever creator it had.
            JSONObject userObject = jsonObject.getJSONObject("created_by");
            ret.mCreator = User.fromJson(userObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static Entity loadMainDetails(JSONObject jsonObject) throws JSONException {
        long id = jsonObject.getLong("id");
        SoftReference<Entity> previous = sEntityMap.get(id);
        Entity ret;
        // A hit needs both a map entry and a referent that has not been collected.
        if (previous != null && previous.get() != null) {
            ret = previous.get();
        } else {
            ret = new Entity();
            ret.mId = id;
            ret.setImage(jsonObject.getString("image"));
            ret.mRedirectUrl = jsonObject.getString("redirect_url");
            ret.mEntityUrl = jsonObject.getString("entity_url");
            ret.mDomain = jsonObject.getString("site_domain");
            // The entity is cached before deeplink and loves are read, so if a later key throws,
            // the new entity stays in the map and the next parse of this id reuses its details.
            sEntityMap.put(id, new SoftReference<>(ret));
            // isNull is true both for an explicit null and for an absent key, and either gives an
            // empty string.
            ret.mDeeplink = jsonObject.isNull("deeplink") ? "" : jsonObject.getString("deeplink");
        }
        // Runs on cache hits too, so every parse refreshes the count and clears the love state
        // until setLoveStatus is called again.
        ret.mNumLoves = jsonObject.getLong("loves");
        ret.mIsLoved = null;
        return ret;
    }

    public void setImage(String image) {
        mImage = new ResizableImageURI(image, ".Tfafafa.U");
    }

    public ResizableImageURI getImage() {
        return mImage;
    }

    @Override
    public long getNumLoves() {
        return mNumLoves;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public Uri getRedirectUrl() {
        return Uri.parse(mRedirectUrl);
    }

    @Override
    public String getFoundAt() {
        return mDomain;
    }

    @Override
    public User getCreator() {
        return mCreator;
    }

    @Override
    public String getEntityUrl() {
        return mEntityUrl;
    }

    public String getDeeplink() {
        return mDeeplink;
    }

    @Override
    public long getEntityId() {
        return mId;
    }

    @Override
    public void setLoveStatus(String isLoved) {
        mIsLoved = isLoved;
    }

    @Override
    public boolean isLoved() {
        return mIsLoved != null;
    }

    public String getLovedStatus() {
        return mIsLoved;
    }

    /**
     * Worked cases: null to "x" adds one love, "x" to null removes one, "x" to "y" swaps the
     * status with the count unchanged, and a repeat of the current status or null to null does
     * nothing.
     */
    @Override
    public void changeLoveStatus(String status) {
        if (mIsLoved == null && status == null) {
            return;
        }
        if (status == null || !status.equals(mIsLoved)) {
            if (mIsLoved == null) {
                mNumLoves = mNumLoves + 1;
            } else if (status == null) {
                mNumLoves = mNumLoves - 1;
            }
            mIsLoved = status;
        }
    }

    @Override
    public long getUserId() {
        // Goes through the creator, which is null if no creator was attached during parsing.
        return getCreator().getId();
    }

    @Override
    public long getApiId() {
        return getId();
    }
}
