/*
 * Common contract for items that expose an entity's creator, link, love count and love state.
 * Entity implements it directly and Love forwards each call to its wrapped Entity; as a BaseItem
 * it also carries the ids used by lists and API calls.
 */
package com.calvorix.datamodel;

import android.net.Uri;

import java.io.Serializable;

public interface EntityFields extends BaseItem, Serializable {

    /**
     * Both shown implementations adjust the love count along with the state, whereas setLoveStatus
     * only stores it.
     */
    public abstract void changeLoveStatus(String status);

    public abstract User getCreator();

    public abstract long getEntityId();

    public abstract String getEntityUrl();

    public abstract String getFoundAt();

    public abstract long getNumLoves();

    public abstract Uri getRedirectUrl();

    public abstract long getUserId();

    public abstract boolean isLoved();

    public abstract void setLoveStatus(String loveStatus);

}
