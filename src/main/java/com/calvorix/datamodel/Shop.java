/*
 * Represents a shop parsed from JSON and cached per id in ShopsDao: fromJson reuses a cached
 * instance and refreshes its fields, or creates, fills and stores a new one. Follow state is kept
 * locally; setFollowStatus only records it, while changeFollowStatus also moves the follower
 * count. The image and profile URIs are derived from the stored picture address.
 */
package com.calvorix.datamodel;

import android.annotation.SuppressLint;

import com.calvorix.dao.ShopsDao;
import com.calvorix.utility.ResizableImageURI;

import java.io.Serializable;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class Shop implements BaseItem, Serializable {
    private static final long serialVersionUID = 1L;
    private long mId;
    protected String mShopPicUrl;
    private int mNumFollowers;
    protected String mShopName;
    protected String mDomain;
    private boolean mIsFollowing;

    public Shop(long id) {
        mId = id;
    }

    public static Shop fromJson(JSONObject jsonObject) {
        Shop shop;
        try {
            long id = jsonObject.getLong("id");
            // On any JSONException the method returns null, even when a cached shop for this id
            // exists.
            shop = ShopsDao.get(id);
            if (shop == null) {
                shop = new Shop(id);
                populateFromJson(jsonObject, shop, true);
                ShopsDao.put(shop);
            } else {
                populateFromJson(jsonObject, shop, false);
            }
        } catch (JSONException e) {
            shop = null;
        }
        return shop;
    }

    /**
     * Throws at the first missing key, which can leave a cached shop partly refreshed.
     * display_name is upper-cased with the default locale, the case the class-level DefaultLocale
     * suppression covers.
     */
    protected static void populateFromJson(JSONObject jsonObject, Shop shop,
            boolean resetFollowing) throws JSONException {
        shop.mShopPicUrl = jsonObject.getString("image");
        shop.mNumFollowers = jsonObject.getInt("follower_count");
        shop.mShopName = jsonObject.getString("display_name").toUpperCase();
        shop.mDomain = jsonObject.getString("domain");
    }

    @Override
    public long getId() {
        return mId;
    }

    public ResizableImageURI getImage() {
        return new ResizableImageURI(mShopPicUrl, ".U");
    }

    public boolean isFollowing() {
        return mIsFollowing;
    }

    /**
     * Becomes true once populateFromJson has stored the image address, since getString never
     * returns null.
     */
    public boolean hasValidData() {
        return mShopPicUrl != null;
    }

    public URI getProfileURI() {
        // Swaps every 150x150 in the address for 78x78; an address without that token is used as
        // it is.
        return URI.create(mShopPicUrl.replace("150x150", "78x78"));
    }

    public String getDisplayName() {
        // An empty or null shop name falls back to the domain in upper case.
        return mShopName != null && mShopName.length() != 0 ? mShopName : mDomain.toUpperCase();
    }

    public String getDomain() {
        return mDomain;
    }

    public String getShopName() {
        return mShopName;
    }

    public int getFollowers() {
        return mNumFollowers;
    }

    public void setFollowStatus(boolean followStatus) {
        mIsFollowing = followStatus;
    }

    /**
     * The count moves on every call without comparing to the earlier state, so callers pass only
     * real changes: from 10, true then false brings it back to 10.
     */
    public void changeFollowStatus(boolean followStatus) {
        setFollowStatus(followStatus);
        if (followStatus) {
            mNumFollowers++;
        } else {
            mNumFollowers--;
        }
    }

    @Override
    public long getApiId() {
        return getId();
    }

    public URI getProfileBigURI() {
        return URI.create(mShopPicUrl);
    }

    public boolean hasProfileHeader() {
        return false;
    }
}
