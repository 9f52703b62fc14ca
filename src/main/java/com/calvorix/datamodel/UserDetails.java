/*
 * Extends User with profile fields such as about-me text, social links, names, gender,
 * notification settings and date of birth, parsed from a response whose user object sits under a
 * nested key. fromJson shares the UsersDao cache with User. It either reuses a cached UserDetails
 * or replaces a plain cached User with a new UserDetails under the same id. It then fills the base
 * fields through populateFromJson and the extra ones afterwards. The has methods report whether a
 * link field is non-empty.
 */
package com.calvorix.datamodel;

import android.net.Uri;

import com.calvorix.api.ApiFactory;
import com.calvorix.dao.UsersDao;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetails extends User
{
	private final static String ATTR_ABOUT_ME = "about_me";
	private final static String ATTR_FACEBOOK_DISPLAY_URL = "facebook_display_url";
	private final static String ATTR_TWITTER_USERNAME = "twitter_username";
	private final static String ATTR_BLOG_URL = "blog_url";
	private final static String ATTR_WEBSITE_URL = "website_url";

	private String mAbout;
	private String mFacebookUrl;
	private String mTwitterUsername;
	private String mBlog;
	private String mWebsite;
	private String mFirstName;
	private String mLastName;
	private String mGender;
	private String mFacebookOpenGraph;
	private String mLoveNotificationSettings;
	private String mFollowNotificationSettings;
	private String mDateOfBirth;

	private static final long serialVersionUID = 1L;

	public UserDetails(long id)
	{
		super(id);
	}

	public static UserDetails fromJson(JSONObject json)
	{
		UserDetails ret = null;

		try
		{
			// The user fields sit under the "calvorix" key of the response.
			JSONObject jsonUser = json.getJSONObject("calvorix");

			long id = jsonUser.getLong("id");

			// finding if we already have this user in UsersDao
			User user = UsersDao.get(id);
			// A cached plain User is replaced by a new UserDetails under the same id, so later
			// lookups return the detailed object; the new object starts with its following flag
			// cleared.
			if(user == null || (user instanceof UserDetails) == false)
			{
				ret = new UserDetails(id);
				UsersDao.put(ret);

				populateFromJson(jsonUser, ret, true);
			}
			else
			{
				ret = (UserDetails) user;
				populateFromJson(jsonUser, ret, false);
			}

			// Runs for both new and cached objects; each extra field changes only when its key is
			// present and non-null, so an absent key keeps the earlier value.
			populateExtraFieldsFromJson(jsonUser, ret);
			ApiFactory.getInstance().saveThisIfIsLoggedInUser(ret);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			// A missing nested object or required key makes the method return null.
			ret = null;
		}

		return ret;
	}

	private static void populateExtraFieldsFromJson(JSONObject json, UserDetails ret) throws JSONException
	{
		if(json.isNull(ATTR_ABOUT_ME) == false)
			ret.mAbout = json.getString(ATTR_ABOUT_ME);

		if(json.isNull(ATTR_FACEBOOK_DISPLAY_URL) == false)
			ret.mFacebookUrl = json.getString(ATTR_FACEBOOK_DISPLAY_URL);

		if(json.isNull(ATTR_TWITTER_USERNAME) == false)
			ret.mTwitterUsername = json.getString(ATTR_TWITTER_USERNAME);

		if(json.isNull(ATTR_BLOG_URL) == false)
			ret.mBlog = json.getString(ATTR_BLOG_URL);

		if(json.isNull(ATTR_WEBSITE_URL) == false)
			ret.mWebsite = json.getString(ATTR_WEBSITE_URL);

		if(json.isNull("first_name") == false)
			ret.mFirstName = json.getString("first_name");

		if(json.isNull("last_name") == false)
			ret.mLastName = json.getString("last_name");

		if(json.isNull("gender") == false)
			ret.mGender = json.getString("gender");

		if(json.isNull("last_name") == false)
			ret.mLastName = json.getString("last_name");

		if(json.isNull("facebook_open_graph") == false)
			ret.mFacebookOpenGraph = json.getString("facebook_open_graph");

		if(json.isNull("love_notification_settings") == false)
			ret.mLoveNotificationSettings = json.getString("love_notification_settings");

		if(json.isNull("follow_notification_settings") == false)
			ret.mFollowNotificationSettings = json.getString("follow_notification_settings");

		if(json.isNull("date_of_birth") == false)
			ret.mDateOfBirth = json.getString("date_of_birth");
	}

	@Override
	public boolean hasDetails()
	{
		// Marks objects that carry the extended profile fields.
		return true;
	}

	public String getAboutMe()
	{
		return mAbout;
	}

	public boolean hasBlog()
	{
		// True only for a non-null, non-empty blog value, the state that getBlogUrl needs.
		return (mBlog != null && mBlog.length() > 0);
	}

	public boolean hasFacebook()
	{
		return (mFacebookUrl != null && mFacebookUrl.length() > 0);
	}

	public boolean hasTwitter()
	{
		return (mTwitterUsername != null && mTwitterUsername.length() > 0);
	}

	public boolean hasWebsite()
	{
		return (mWebsite != null && mWebsite.length() > 0);
	}

	public Uri getWebsiteUrl()
	{
		return Uri.parse(mWebsite);
	}

	public Uri getBlogUrl()
	{
		return mBlog.startsWith("http") ? Uri.parse(mBlog) : Uri.parse("http://" + mBlog); // adds a scheme when missing
	}

	public String getBlogDisplayUrl()
	{
		return mBlog;
	}

	public Uri getFacebookUrl()
	{
		return Uri.parse(mFacebookUrl);
	}

	public String getFacebookDisplayUrl()
	{
		return mFacebookUrl;
	}

	public Uri getTwitterUrl()
	{
		return Uri.parse("https://twitter.com/#!/" + mTwitterUsername);
	}

	public String getTwitterDisplayUrl()
	{
		return mTwitterUsername;
	}

	public String getFirstName()
	{
		return mFirstName;
	}

	public String getLastName()
	{
		return mLastName;
	}

	public String getGender()
	{
		return mGender;
	}

	public String getFacebookOpenGraph()
	{
		return mFacebookOpenGraph;
	}

	public String getLoveNotificationSettings()
	{
		return mLoveNotificationSettings;
	}

	public String getFollowNotificationSettings()
	{
		return mFollowNotificationSettings;
	}

	public String getDateOfBirth()
	{
		return mDateOfBirth;
	}
}
