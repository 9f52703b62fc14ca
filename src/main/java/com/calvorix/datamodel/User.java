/*
 * Models a user profile that is filled either from JSON server responses or from the default
 * SharedPreferences. Instances are shared through the UsersDao cache, so each id maps to one
 * object that every holder sees updated. fromJson looks up or creates that object, fills it with
 * populateFromJson and then passes it to ApiFactory so the logged-in user's copy can be saved.
 * load rebuilds the logged-in user from the keys that save writes. Names are stored upper-cased,
 * with the case-preserving display name kept separately, and the follow, love and find counters
 * can be adjusted locally after user actions.
 */
package com.calvorix.datamodel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvorix.CalvorixApp;
import com.calvorix.api.ApiFactory;
import com.calvorix.dao.UsersDao;
import com.calvorix.utility.ResizableImageURI;

import java.io.Serializable;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class User implements BaseItem, Serializable
{
	private final static String PREF_LOGGEDIN_USER_ID = "loggedin.user.id";
	private final static String PREF_LOGGEDIN_USER_USERNAME = "loggedin.user.username";
	private final static String PREF_LOGGEDIN_USER_IMAGE = "loggedin.user.image";
	private final static String PREF_LOGGEDIN_HEADER_IMAGE = "loggedin.user.headerimage";
	private final static String PREF_LOGGEDIN_USER_LOVE_COUNT = "loggedin.user.love_count";
	private final static String PREF_LOGGEDIN_USER_ITEM_COUNT = "loggedin.user.item_count";
	private final static String PREF_LOGGEDIN_USER_FOLLOWING_COUNT = "loggedin.user.following_count";
	private final static String PREF_LOGGEDIN_USER_FOLLOWER_COUNT = "loggedin.user.follower_count";
	private final static String PREF_LOGGEDIN_USER_COUNTRY = "loggedin.user.country";
	private final static String PREF_LOGGEDIN_USER_CITY = "loggedin.user.city";

	/**
	 * Placeholder header URL; hasProfileHeader treats a header equal to it as having no header.
	 */
	private final static String NO_HEADER_PIC_URL = "http://u.cdn.example/images/no-image.930x300.png";

	public long mId;
	/**
	 * Display name as received, while mDisplayName holds the same text upper-cased.
	 */
	protected String mDisplayNameOriginal;
	protected String mDisplayName;
	protected String mUsername;
	private int mTotalLoves;
	private int mTotalFinds;
	public String mProfilePicUrl;
	protected String mHeaderPicUrl;
	private int mNumFollowing;
	/**
	 * Filled from the optional shop_following_count key, and set to 0 when that key is absent or
	 * null.
	 */
	private int mNumShopFollowing;
	private int mNumFollowers;
	private String mCity;
	private String mCountry;

	// whether this user is followed by the logged in user
	private boolean mIsFollowing;

	private static final long serialVersionUID = 1L;

	public User(long id)
	{
		mId = id;
	}

	public boolean isFollowing()
	{
		return mIsFollowing;
	}

	public boolean hasValidData()
	{
		// A profile image URL marks the object as populated, since a User built only from an id
		// has none.
		return (mProfilePicUrl != null);
	}

	public void setProfilePicUrl(String url)
	{
		mProfilePicUrl = url;
	}

	public String getProfilePicUrl()
	{
		return mProfilePicUrl;
	}

	public ResizableImageURI getProfileImage()
	{
		ResizableImageURI image = new ResizableImageURI(mProfilePicUrl);
		// Appends ".U" to the crop the image reports for its URL and uses the result as the
		// default crop.
		final String newCrop = image.mOriginalCrop + ".U";
		image.setDefaultCrop(newCrop);
		return image;
	}

	public ResizableImageURI getHeaderImage()
	{
		return new ResizableImageURI(mHeaderPicUrl);
	}

	public URI getProfileURI()
	{
		// Rewrites every "150x150" in the profile URL to "78x78", so a.150x150.jpg becomes
		// a.78x78.jpg; the URL must be non-null or replace throws.
		return URI.create(mProfilePicUrl.replace("150x150", "78x78"));
	}

	public String getDisplayNameOriginal()
	{
		return mDisplayNameOriginal;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public String getUsername()
	{
		return mUsername;
	}

	public int getTotalLoves()
	{
		return mTotalLoves;
	}

	public int getTotalFinds()
	{
		return mTotalFinds;
	}

	public int getFollowers()
	{
		return mNumFollowers;
	}

	public int getFollowing()
	{
		return mNumFollowing;
	}

	public String getCity()
	{
		return mCity;
	}

	public String getCountry()
	{
		return mCountry;
	}

	public String getFromString(String fromString)
	{
		// With "From", city Paris and country France the result is "From Paris, France", and with
		// the city alone it is "From Paris"; a country without a city, or no location at all,
		// gives the empty string.
		if(mCity != null && mCountry != null)
		{
			return fromString + " " + mCity + ", " + mCountry;
		}
		else if(mCity != null)
		{
			return fromString + " " + mCity;
		}

		return "";
	}

	public void setFollowStatus(boolean followStatus)
	{
		mIsFollowing = followStatus;
	}

	public void changeFollowStatus(boolean followStatus)
	{
		setFollowStatus(followStatus);

		// Each call moves the follower count by one without checking the previous status, so
		// repeating the same status counts it again.
		if(followStatus == true)
		{
			mNumFollowers++;
		}
		else
		{
			mNumFollowers--;
		}
	}

	@Override
	public long getId()
	{
		return mId;
	}

	@Override
	public long getApiId()
	{
		return getId();
	}

	public URI getProfileBigURI()
	{
		return URI.create(mProfilePicUrl);
	}

	public boolean hasProfileHeader()
	{
		// False for a missing or empty header URL, and also for the placeholder URL.
		return mHeaderPicUrl != null && mHeaderPicUrl.length() > 0 && !mHeaderPicUrl.equals(NO_HEADER_PIC_URL);
	}

	public URI getProfileHeaderURI()
	{
		return URI.create(mHeaderPicUrl);
	}

	public static User fromJson(JSONObject json)
	{
		User ret = null;

		try
		{
			long id = json.getLong("id");
			// finding if we already have this user in UsersDao
			ret = UsersDao.get(id);
			if(ret == null)
			{
				// A new instance is registered in the cache before it is filled, and its following
				// flag is cleared; a cached instance keeps its following flag and is updated in
				// place.
				ret = new User(id);
				UsersDao.put(ret);

				populateFromJson(json, ret, true);
			}
			else
			{
				populateFromJson(json, ret, false);
			}

			// Runs for every parsed user, so the logged-in user's stored copy can be refreshed
			// whenever that user appears in a response.
			ApiFactory.getInstance().saveThisIfIsLoggedInUser(ret);
		}
		catch(JSONException e)
		{
			// A missing required key or a value of the wrong type ends here, and the caller gets
			// null.
			ret = null;
		}

		return ret;
	}

	public static User load(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Without a stored id this falls back to 0, and an instance is still created and cached
		// under that id.
		long id = prefs.getLong(PREF_LOGGEDIN_USER_ID, 0);

		User ret = UsersDao.get(id);

		if(ret == null)
		{
			ret = new User(id);
			UsersDao.put(ret);
		}

		ret.mProfilePicUrl = prefs.getString(PREF_LOGGEDIN_USER_IMAGE, null);
		ret.mHeaderPicUrl = prefs.getString(PREF_LOGGEDIN_HEADER_IMAGE, null);
		// Before the first save no username is stored, and the username is left empty.
		ret.mUsername = prefs.getString(PREF_LOGGEDIN_USER_USERNAME, "").toUpperCase();
		ret.mTotalLoves = prefs.getInt(PREF_LOGGEDIN_USER_LOVE_COUNT, 0);
		ret.mTotalFinds = prefs.getInt(PREF_LOGGEDIN_USER_ITEM_COUNT, 0);
		ret.mNumFollowing = prefs.getInt(PREF_LOGGEDIN_USER_FOLLOWING_COUNT, 0);
		ret.mNumFollowers = prefs.getInt(PREF_LOGGEDIN_USER_FOLLOWER_COUNT, 0);
		ret.mCity = prefs.getString(PREF_LOGGEDIN_USER_CITY, null);
		ret.mCountry = prefs.getString(PREF_LOGGEDIN_USER_COUNTRY, null);
		// The display name falls back to the username; the original keeps the stored case, while
		// mDisplayName is upper-cased.
		ret.mDisplayNameOriginal = prefs.getString("loggedin.user.display_name", ret.mUsername);
		ret.mDisplayName = prefs.getString("loggedin.user.display_name", ret.mUsername).toUpperCase();
		ret.mIsFollowing = false;
		return ret;
	}
	
	public boolean hasDetails()
	{
		// Plain users carry no extended profile; UserDetails overrides this to return true.
		return false;
	}

	public static void save(Context context, User loggedInUser)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(PREF_LOGGEDIN_USER_ID, loggedInUser.mId);
		editor.putString(PREF_LOGGEDIN_USER_IMAGE, loggedInUser.mProfilePicUrl);
		editor.putString(PREF_LOGGEDIN_USER_USERNAME, loggedInUser.mUsername);
		editor.putInt(PREF_LOGGEDIN_USER_LOVE_COUNT, loggedInUser.mTotalLoves);
		editor.putInt(PREF_LOGGEDIN_USER_ITEM_COUNT, loggedInUser.mTotalFinds);
		editor.putInt(PREF_LOGGEDIN_USER_FOLLOWING_COUNT, loggedInUser.mNumFollowing);
		editor.putInt(PREF_LOGGEDIN_USER_FOLLOWER_COUNT, loggedInUser.mNumFollowers);
		editor.putString(PREF_LOGGEDIN_USER_CITY, loggedInUser.mCity);
		editor.putString(PREF_LOGGEDIN_USER_COUNTRY, loggedInUser.mCountry);

		// commit writes synchronously, so the values are stored before save returns.
		editor.commit();
	}

	protected static void populateFromJson(JSONObject json, User ret, boolean resetFollowing) throws JSONException
	{
		// The keys image, username, love_count, item_count, following_count, follower_count and
		// display_name are required; a missing one throws JSONException and stops filling part
		// way.
		ret.mProfilePicUrl = json.getString("image");

		if(!json.isNull("header_image"))
		{
			ret.mHeaderPicUrl = json.getString("header_image");
		}
		else
		{
			ret.mHeaderPicUrl = null;
		}
		ret.mUsername = (json.getString("username")).toUpperCase();
		ret.mTotalLoves = json.getInt("love_count");
		ret.mTotalFinds = json.getInt("item_count");
		ret.mNumFollowing = json.getInt("following_count");
		if(!json.isNull("shop_following_count"))
		{
			ret.mNumShopFollowing = json.getInt("shop_following_count");
		}
		else
		{
			ret.mNumShopFollowing = 0;
		}
		ret.mNumFollowers = json.getInt("follower_count");

		// City and country change only when present and non-null, so an absent key keeps a value
		// set by an earlier response.
		if(!json.isNull("city"))
		{
			ret.mCity = json.getString("city");
		}

		if(!json.isNull("country"))
		{
			ret.mCountry = json.getString("country");
		}

		ret.mDisplayNameOriginal = json.getString("display_name");
		ret.mDisplayName = ret.mDisplayNameOriginal.toUpperCase();

		// Only new instances have the following flag cleared, because the JSON carries no follow
		// status to replace it.
		if(resetFollowing)
		{
			ret.mIsFollowing = false;
		}

	}

	public void changeTotalLoves(int offset)
	{
		// Only an offset of exactly 1 increments; any other value, such as -1 or 2, decrements by
		// one.
		if(offset == 1)
		{
			mTotalLoves++;
		}
		else
		{
			mTotalLoves--;
		}
		CalvorixApp.clearCurrentUserCache();
	}

	public void changeTotalFinds(int offset)
	{
		// Also moves the love count through changeTotalLoves, so one call changes both counters.
		changeTotalLoves(offset);

		if(offset == 1)
		{
			mTotalFinds++;
		}
		else
		{
			mTotalFinds--;
		}
		CalvorixApp.clearCurrentUserCache();
	}
}
