/*
 * Holds one grouped feed entry parsed from JSON: its actors, optional shop, texts, update time and
 * objects, each wrapping an entity or a love. fromJson fills the public fields, and the getters
 * then read them, choosing shop data or data of the first actor (looked up through UsersDao) by
 * category. The EntityFields methods are answered with fixed zero, null or false values, and its
 * setters do nothing.
 */
package com.calvorix.datamodel;

import android.content.Context;
import android.net.Uri;

import com.calvorix.R;
import com.calvorix.dao.UsersDao;
import com.calvorix.utility.DateUtility;
import com.calvorix.utility.DisplayUtility;
import com.calvorix.utility.ResizableImageURI;

import java.io.Serializable;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregatedActivity implements EntityFields {

	/**
	 * Wraps one object of the group; when built from a love, the entity is taken from that love,
	 * so mEntity is set either way.
	 */
	public static class ActivityObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public Entity mEntity;
		public Love mLove;

		public ActivityObject(Love love) {
			mLove = love;
			mEntity = love.getEntity();
		}

		public ActivityObject(Entity entity) {
			mEntity = entity;
		}

		// Get image for an activity object
		public URI getThumbnailUrl() {
			ResizableImageURI image = mEntity.getImage();
			return image.getImage(300);
		}

		public long getActorId() {
			// The love's user is the actor when a love is present; otherwise the entity's creator
			// is.
			long actorId;
			if (mLove != null) {
				actorId = mLove.getUser().mId;
			} else {
				actorId = mEntity.getCreator().mId;
			}

			return actorId;
		}
	}

	private static final long serialVersionUID = 1L;

	// Category ids for activities
	public static final int CATEGORY_ID_SHOP = 4;

	// Actor and activit objects
	public List<Integer> mActors;
	public ArrayList<ActivityObject> mObjects;
	public int mActorCount;
	public int mActivityCount;

	// Shop specific data
	public Shop mShop;

	// Text data
	public int mCategory;
	public String mTitle;
	public String mGroup;

	// Update at date
	public Date mUpdatedAt;

	// Timeago for this group of activities
	public String getTimeAgo() {
		if (mUpdatedAt != null) {
			return DateUtility.getTimeAgo(mUpdatedAt.getTime());
		}

		return null;
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public long getApiId() {
		return 0;
	}

	@Override
	public String getFoundAt() {
		return null;
	}

	@Override
	public User getCreator() {
		return null;
	}

	@Override
	public long getNumLoves() {
		return 0;
	}

	@Override
	public Uri getRedirectUrl() {
		return null;
	}

	@Override
	public String getEntityUrl() {
		return null;
	}

	@Override
	public long getEntityId() {
		return 0;
	}

	@Override
	public void setLoveStatus(String loveStatus) {
		return;
	}

	@Override
	public boolean isLoved() {
		return false;
	}

	@Override
	public long getUserId() {
		return 0;
	}

	@Override
	public void changeLoveStatus(String loveStatus) {
		return;
	}

	// Get only the first actor of this group
	public User getActor() {
		// Needs mActors to hold at least one id, so fromJson must have reached the actor list.
		Long actorId = mActors.get(0).longValue();
		return UsersDao.get(actorId);
	}

	// Get only the image of an actor (profile image or shop image)
	public URI getActorImageURI(Context context) {
		URI imageURI;
		// Both branches ask for a square image whose side is the small image dimension in pixels:
		// the shop image for shop groups, and the first actor's profile image otherwise.
		int imageSize = DisplayUtility.dimenInPx(context, R.dimen.image_small);
		if (mCategory == CATEGORY_ID_SHOP) {
			imageURI = mShop.getImage().getImage(imageSize, imageSize,
					".U");
		} else {
			imageURI = getActor().getProfileImage().getImage(imageSize,
					imageSize);
		}

		return imageURI;
	}

	// Get only the name of an actor (shop name or display name)
	public String getActorName() {
		// Shop groups need mShop, which fromJson sets only for category 4.
		return mCategory == CATEGORY_ID_SHOP ? mShop.mShopName : getActor().mDisplayName;
	}
	
	// Objects of this group
	public List<ActivityObject> getObjects() {
		// With several actors outside the shop category, only a one-element view of mObjects is
		// returned. For example, actor_count 3, category 1 and five objects yield one object,
		// while shop groups and single-actor groups get the full list.
		if (mActorCount > 1 && mCategory != CATEGORY_ID_SHOP) {
			// Return only the first object
			return mObjects.subList(0, 1);
		} else {
			return mObjects;
		}
	}

	public static AggregatedActivity fromJson(JSONObject object) {
		AggregatedActivity ret = new AggregatedActivity();

		// A JSONException at any step stops parsing and returns the object with every later field
		// still null or 0.
		try {
			ret.mActorCount = object.getInt("actor_count");
			ret.mActivityCount = object.getInt("activity_count");
			ret.mCategory = object.getInt("category");
			ret.mTitle = object.getString("title");
			ret.mGroup = object.getString("group");

			// Update at date
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				// A date that does not match the pattern leaves mUpdatedAt null, and getTimeAgo
				// then returns null.
				ret.mUpdatedAt = format.parse(object.getString("updated_at"));

			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// Actors
			List<Integer> activityActors = new ArrayList<Integer>();
			Integer actorId = 0;
			JSONArray actors = object.getJSONArray("actors");
			for (int x = 0; x < actors.length(); x++) {
				actorId = actors.getInt(x);
				activityActors.add(actorId);
			}

			// Shop information
			if (ret.mCategory == CATEGORY_ID_SHOP) {
				ret.mShop = Shop.fromJson(object.getJSONObject("shop"));
				// The shop's follow status is always set to true here.
				ret.mShop.setFollowStatus(true);
			}

			// Final actor list
			ret.mActors = activityActors;

			// Objects
			JSONArray objects = object.getJSONArray("objects");
			ActivityObject newObject;
			Entity entity;
			Love love;
			Integer loves;
			JSONObject thing;
			ArrayList<ActivityObject> newObjects = new ArrayList<ActivityObject>();
			for (int x = 0; x < objects.length(); x++) {
				thing = (JSONObject) objects.get(x);

				// Entity or love?
				loves = null;
				// getInt throws when loves is missing or not a number. That leaves loves null, so
				// the object is parsed as a love rather than an entity.
				try {
					loves = thing.getInt("loves");
				} catch (JSONException e) {
				}
				// An object with a loves count is an entity
				if (loves != null) {
					entity = Entity.fromJson(thing);
					newObject = new ActivityObject(entity);
					newObjects.add(newObject);
				}
				// Otherwise it is a love
				else {
					love = Love.fromJson(thing);
					newObject = new ActivityObject(love);
					newObjects.add(newObject);
				}
			}

			ret.mObjects = newObjects;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}
}
