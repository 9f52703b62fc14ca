/*
 * Wraps a Shop with a separate wrapper id: getApiId returns that wrapper id for API calls, while
 * getId and isFollowing forward to the shop. Two wrappers of one shop therefore share its id and
 * follow state.
 */
package com.calvorix.datamodel;

import java.io.Serializable;

public class ShopWrapper implements BaseItem, Serializable {
    private static final long serialVersionUID = 1L;
    private long mWrapperId;
    private Shop mShop;

    public ShopWrapper(long wrapperId, Shop shop) {
        mWrapperId = wrapperId;
        mShop = shop;
    }

    @Override
    public long getApiId() {
        return mWrapperId;
    }

    public Shop getShop() {
        return mShop;
    }

    @Override
    public long getId() {
        return mShop.getId();
    }

    public boolean isFollowing() {
        return mShop.isFollowing();
    }


}
