/*
 * Models one piece of editorial content read from JSON, with a body that depends on its type:
 * looks, a list of items, or a give-away. fromJson reads the shared fields, then
 * parseByContentType builds the inner Publisher, Look, Item and GiveAway objects for that type.
 * The result is kept in a static soft-reference cache keyed by content id, so a later fromJson for
 * the same id returns the same instance while it is still reachable. The formatted getters turn em
 * markup into coloured spans through Html.fromHtml, and Item keeps a love status and love count
 * that change together.
 */
package com.calvorix.datamodel;

import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.calvorix.CalvorixApp;
import com.calvorix.utility.DateUtility;
import com.calvorix.utility.ResizableImageURI;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Model class for content, populated from JSON.
 * 
 */
public class Content implements BaseItem, Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_LOOK = 1;
	public static final int TYPE_TREND = 2;
	public static final int TYPE_STORY = 3;
	public static final int TYPE_LIST = 4;
	public static final int TYPE_GIVE_AWAY = 5;
	/**
	 * Highest known type; fromJson returns null for any larger content_type.
	 */
	public static final int TYPE_MAX_INDEX = TYPE_GIVE_AWAY;

	private long mContentId;
	private long mPublishedAt;
	private String mTitle;
	private String mTitleFormatted;
	private String mSubTitle;
	private String mSubTitleFormatted;
	private String mDescription;
	private String mDescriptionFormatted;
	private String mDeeplink;
	private int mContentType;
	private String mContentTypeString;
	private boolean mSaved = false;
	private boolean mEntered = false;

	private Publisher mPublisher;
	private ArrayList<Look> mLooks;
	private ArrayList<Item> mItems;
	private GiveAway mGiveAway;
	public String mJson;

	// Store content into cache
	private static LongSparseArray<SoftReference<Content>> sContentMap = new LongSparseArray<SoftReference<Content>>();

	/**
	 * Empties the static cache shared by every fromJson call. An entry whose soft reference was
	 * already collected also counts as a miss, so that id is parsed again.
	 */
	public static void clearCache() {
		sContentMap.clear();
	}

	public String getTitle() {
		return mTitle;
	}

	public Spanned getTitleFormatted() {
		String title;
		// fromJson copies mTitle into mTitleFormatted when title_formatted is null, and that copy
		// is used unchanged; the upper-cased plain title is used only when the formatted text is
		// null or empty. Example: "Hot <em>now</em>" becomes "Hot <font
		// color='#23fde0'>now</font>" before Html.fromHtml turns it into a Spanned.
		if (mTitleFormatted != null && !TextUtils.isEmpty(mTitleFormatted)) {
			title = mTitleFormatted;
		} else {
			title = mTitle.toUpperCase(Locale.ENGLISH);
		}

		return Html.fromHtml(title.replaceAll("<em>", "<font color='#23fde0'>")
				.replaceAll("</em>", "</font>"));
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public Spanned getSubTitleFormatted() {
		String subTitle;
		// Same choice and em rewrite as the title, except that the plain sub-title keeps its case.
		if (mSubTitleFormatted != null && !TextUtils.isEmpty(mSubTitleFormatted)) {
			subTitle = mSubTitleFormatted;
		} else {
			subTitle = mSubTitle;
		}

		return Html.fromHtml(subTitle
				.replaceAll("<em>", "<font color='#23fde0'>").replaceAll(
						"</em>", "</font>"));
	}

	public String getDescription() {
		return mDescription;
	}

	public Spanned getDescriptionFormatted() {
		String description;
		// Falls back to the plain description, which fromJson sets to "" when it is absent.
		if (mDescriptionFormatted != null
				&& !TextUtils.isEmpty(mDescriptionFormatted)) {
			description = mDescriptionFormatted;
		} else {
			description = mDescription;
		}

		return Html.fromHtml(description.replaceAll("<em>",
				"<font color='#23fde0'>").replaceAll("</em>", "</font>"));
	}

	public String getDeeplink() {
		return mDeeplink;
	}

	public int getContentType() {
		return mContentType;
	}

	public String getContentTypeString() {
		return mContentTypeString;
	}

	public String getPublishedTimeAgo() {
		// mPublishedAt holds epoch milliseconds parsed from published_at.
		return DateUtility.getTimeAgo(mPublishedAt);
	}

	public boolean isSaved() {
		return mSaved;
	}

	public void setSaved(boolean saved) {
		mSaved = saved;
	}

	/**
	 * An inner class, so each publisher belongs to a Content instance; keys that are null get ""
	 * or false defaults, except image, which stays null.
	 */
	public class Publisher implements Serializable {
		private static final long serialVersionUID = 1L;
		private long mPublisherId;
		private String imageUrl;
		private String name;
		private String intro;
		private String description;
		private String url;
		private String instagramUsername;
		private boolean saved;

		public Publisher(JSONObject jsonObject) {
			// A missing or non-numeric id throws before any other key is read, leaving every
			// string null and saved false.
			try {
				mPublisherId = jsonObject.getLong("id");
				imageUrl = jsonObject.isNull("image") ? null : jsonObject
						.getString("image");
				name = jsonObject.isNull("name") ? "" : jsonObject
						.getString("name");
				intro = jsonObject.isNull("intro") ? "" : jsonObject
						.getString("intro");
				// Read after intro so that a null description falls back to the intro text.
				description = jsonObject.isNull("description") ? intro
						: jsonObject.getString("description");
				url = jsonObject.isNull("url") ? "" : jsonObject
						.getString("url");
				instagramUsername = jsonObject.isNull("instagram_username") ? ""
						: jsonObject.getString("instagram_username");
				saved = jsonObject.isNull("saved") ? false : jsonObject
						.getBoolean("saved");

			} catch (JSONException e) {
			}
		}

		public long getId() {
			return mPublisherId;
		}

		public URI getImageURI(int maxShortEdge) {
			// Rounds the requested edge with CalvorixApp before asking the resizable image for
			// that width; returns null when the JSON had no image.
			int maxWidth = CalvorixApp
					.getClosestImageSizeForSize(maxShortEdge);
			return imageUrl == null ? null : new ResizableImageURI(imageUrl)
					.getImage(maxWidth, false);
		}

		public String getName() {
			return name;
		}

		public String getIntro() {
			return intro;
		}

		public String getDescription() {
			return description;
		}

		public Uri getUri() {
			return Uri.parse(url);
		}

		public Uri getInstagramAppUri() {
			return Uri.parse("http://instagram.com/_u/" + instagramUsername);
		}

		public Uri getInstagramWebUri() {
			return Uri.parse("http://instagram.com/" + instagramUsername);
		}

		public boolean isSaved() {
			return saved;
		}

		public void setSaved(boolean saved) {
			this.saved = saved;
		}

	}

	public Publisher getPublisher() {
		return mPublisher;
	}

	public class Look implements Serializable {
		private static final long serialVersionUID = 1L;
		private String imageUrl;
		private Publisher publisher;
		private ArrayList<Item> items;

		public Publisher getPublisher() {
			return publisher;
		}

		public ArrayList<Item> getItems() {
			return items;
		}

		/**
		 * The publisher is required: if it is missing, the outer catch runs before items is
		 * created, so getItems returns null. A bad items array instead keeps the items read before
		 * the failure.
		 */
		Look(JSONObject jsonObject) {
			try {
				imageUrl = jsonObject.isNull("image") ? null : jsonObject
						.getString("image");
				publisher = new Publisher(jsonObject.getJSONObject("publisher"));
				items = new ArrayList<Item>();
				try {
					JSONArray jsonItems = jsonObject.getJSONArray("items");
					for (int i = 0; i < jsonItems.length(); i++) {
						items.add(new Item(jsonItems.getJSONObject(i)));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public URI getImageScreenWidthURI() {
			int maxWidth = CalvorixApp
					.getClosestImageSizeForSize(CalvorixApp.getScreenWidth());
			// Same rounding as the other image getters, here against the screen width, with the
			// ".TC.NW" option string passed through.
			return imageUrl == null ? null : new ResizableImageURI(imageUrl)
					.getImage(maxWidth, false,
							".TC.NW");
		}
	}

	public ArrayList<Look> getLooks() {
		return mLooks;
	}

	public ArrayList<Item> getItems() {
		return mItems;
	}

	public static Content fromJson(JSONObject jsonObject) {
		Content ret = null;
		try {
			long id = jsonObject.getLong("id");

			ret = null;

			// Try to find in cache
			final SoftReference<Content> item = sContentMap.get(id);
			final Content cached = item != null ? item.get() : null;
			// A cached instance is returned as it is, and the new JSON is not applied to it, so
			// changed fields are not seen until the entry is dropped or clearCache runs.
			if (cached != null) {
				ret = cached;
			} else { // Content is not cached create new one and add to cache
				ret = new Content();
				ret.mJson = jsonObject.toString();
				ret.mContentId = id;
				ret.mContentType = jsonObject.getInt("content_type");
				// Unknown types are rejected before caching. Values of zero or below pass this
				// check and get no type-specific body.
				if (ret.mContentType > TYPE_MAX_INDEX) {
					return null;
				}
				ret.mContentTypeString = jsonObject.getString("content_type_txt");
				SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
				// When the date cannot be parsed the method returns null without caching, as the
				// catch below clears ret.
				ret.mPublishedAt = format.parse(
						jsonObject.getString("published_at")).getTime();
				ret.mTitle = jsonObject.isNull("title") ? "" : jsonObject
						.getString("title");
				// Each formatted field falls back to its plain value when null, so the formatted
				// getters normally see non-null text.
				ret.mTitleFormatted = jsonObject.isNull("title_formatted") ? ret.mTitle :
					jsonObject.getString("title_formatted");
				
				ret.mSubTitle = jsonObject.isNull("sub_title") ? ""
						: jsonObject.getString("sub_title");
				
				ret.mSubTitleFormatted = jsonObject.isNull("sub_title_formatted") ? ret.mSubTitle :
					jsonObject.getString("sub_title_formatted");
				
				ret.mDescription = jsonObject.isNull("description") ? ""
						: jsonObject.getString("description");
				
				
				ret.mDescriptionFormatted = jsonObject.isNull("description_formatted") ? ret.mDescription :
					jsonObject.getString("description_formatted");
				
				ret.mSaved = jsonObject.isNull("saved") ? false : jsonObject
						.getBoolean("saved");

				ret.mDeeplink = jsonObject.isNull("deeplink") ? "" : jsonObject
						.getString("deeplink");
				
				ret.mEntered = jsonObject.isNull("entered") ? false : jsonObject
						.getBoolean("entered");

				// Runs before the put so that only fully parsed content is cached; a JSONException
				// thrown here skips the put and makes fromJson return null.
				ret = parseByContentType(ret, jsonObject);

				sContentMap.put(id, new SoftReference<Content>(ret));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A missing required key (content_type, content_type_txt or published_at) ends in a
			// null result with nothing cached.
			ret = null;
		} catch (ParseException e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	private static Content parseByContentType(Content ret, JSONObject jsonObject)
			throws JSONException {
		// Trend content never reads a publisher, and other types read it only when the key is
		// present and non-null, so getPublisher can return null.
		if(ret.mContentType != TYPE_TREND) {
			if(!jsonObject.isNull("publisher")) {
				ret.mPublisher = ret.new Publisher(
						jsonObject.getJSONObject("publisher"));
			}
		}
		switch (ret.mContentType) {
		case TYPE_LOOK:
		case TYPE_TREND:
		case TYPE_STORY:
			ArrayList<Look> looks = new ArrayList<Look>();

			// A failure in the looks array keeps the looks parsed before it, and the list is
			// assigned even when empty.
			try {
				JSONArray jsonLooks = jsonObject.getJSONObject("content")
						.getJSONArray("looks");
				for (int i = 0; i < jsonLooks.length(); i++) {
					looks.add(ret.new Look(jsonLooks.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ret.mLooks = looks;
			break;
		case TYPE_LIST:
			ArrayList<Item> items = new ArrayList<Item>();
			try {
				JSONArray jsonItems = jsonObject.getJSONObject("content")
						.getJSONArray("items");
				for (int i = 0; i < jsonItems.length(); i++) {
					items.add(ret.new Item(jsonItems.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ret.mItems = items;
			break;
		case TYPE_GIVE_AWAY:
			// Unlike the looks and items branches, a missing content object here is not caught
			// locally, so fromJson returns null for such a give-away.
			ret.mGiveAway = ret.new GiveAway(jsonObject.getJSONObject("content"));
			break;
		// Types of zero or below land here with no looks, items or give-away set.
		default:
			break;
		}
		
		return ret;
	}

	public class Item implements Serializable {
		private static final long serialVersionUID = 1L;

		public final static String LOVED_PRIVATE = "private";
		public final static String LOVED_PUBLIC = "public";

		private long entityId;
		private String name = "";
		private String imageUrl;
		private String url;
		private String deeplink;
		private String siteName = "";
		private String siteUrl = "";
		private String priceFmt = "";
		/**
		 * Holds only "private", "public" or null; the constructor maps any other saved value to
		 * null.
		 */
		private String loved = null; // private or public
		private int numLoves = 0;
		private ArrayList<Item> alternatives;

		Item(JSONObject jsonObject) {
			try {
				entityId = jsonObject.isNull("entity_id") ? 0 : jsonObject
						.getLong("entity_id");
				name = jsonObject.isNull("name") ? "" : jsonObject
						.getString("name");
				imageUrl = jsonObject.isNull("image") ? null : jsonObject
						.getString("image");
				url = jsonObject.isNull("url") ? null : jsonObject
						.getString("url");
				deeplink = jsonObject.isNull("deeplink") ? "" : jsonObject
						.getString("deeplink");
				priceFmt = jsonObject.isNull("price_fmt") ? "" : jsonObject
						.getString("price_fmt");
				// site
				if (!jsonObject.isNull("site")) {
					// A site object without a name or url throws, which skips the love count, love
					// status and alternatives that follow.
					JSONObject site = jsonObject.getJSONObject("site");
					if (site != null) {
						siteName = site.getString("name");
						siteUrl = site.getString("url");
					}
				}
				// loves stuff
				numLoves = jsonObject.isNull("loves") ? 0 : jsonObject
						.getInt("loves");
				// getString throws when saved is missing; that skips the alternatives and leaves
				// the alternatives list null.
				loved = jsonObject.getString("saved");
				if (loved != null && !loved.equals(LOVED_PRIVATE) && !loved.equals(LOVED_PUBLIC)) {
					loved = null;
				}
				// alternatives
				ArrayList<Item> items = new ArrayList<Item>();
				// Alternatives are parsed recursively as Items; a bad entry stops the loop but
				// keeps the ones already added.
				if (!jsonObject.isNull("alternatives")) {
					try {
						JSONArray jsonItems = jsonObject
								.getJSONArray("alternatives");
						for (int i = 0; i < jsonItems.length(); i++) {
							items.add(new Item(jsonItems.getJSONObject(i)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				alternatives = items;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public long getEntityId() {
			return entityId;
		}

		public String getName() {
			return name;
		}

		public URI getImageScreenWidthURI() {
			int maxWidth = CalvorixApp
					.getClosestImageSizeForSize(CalvorixApp.getScreenWidth());
			return imageUrl == null ? null : new ResizableImageURI(imageUrl)
					.getImage(maxWidth, false);
		}

		public URI getImageURI(int maxWidth) {
			maxWidth = CalvorixApp.getClosestImageSizeForSize(maxWidth);
			return imageUrl == null ? null : new ResizableImageURI(imageUrl)
					.getImage(maxWidth, false);
		}

		public Uri getUri() {
			return Uri.parse(url);
		}

		public String getUrl() {
			return url;
		}

		public String getDeeplink() {
			return deeplink;
		}

		public String getSiteName() {
			return siteName;
		}

		public String getSiteUrl() {
			return siteUrl;
		}

		public String getPriceFmt() {
			return priceFmt;
		}

		/**
		 * Get love status.
		 * 
		 * @return private or public or null when not loved.
		 */
		public String getLovedStatus() {
			return loved;
		}

		public void changeLoveStatus(String loveStatus) {
			// The count changes only when moving between loved and not loved. Null to "public"
			// adds one, "private" to null subtracts one, and "public" to "private" keeps the
			// count; setting the current value again returns early.
			if (loved == null && loveStatus == null
					|| loveStatus != null && loveStatus.equals(loved)) {
				return;
			}

			if (loved == null) {
				numLoves++;
			} else if (loveStatus == null) {
				numLoves--;
			}
			loved = loveStatus;
		}

		public int getNumLoves() {
			return numLoves;
		}

		public ArrayList<Item> getAlternatives() {
			return alternatives;
		}

	}

	@Override
	public long getId() {
		// Both ids are the content id read from the JSON.
		return getContentId();
	}

	@Override
	public long getApiId() {
		return getContentId();
	}

	public long getContentId() {
		return mContentId;
	}

	public GiveAway getGiveAway() {
		return mGiveAway;
	}

	public boolean hasEntered() {
		return mEntered;
	}

	public void setEntered(boolean entered) {
		this.mEntered = entered;

	}
	
	public class GiveAway implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String imageUrl;
		private String rules;
		private String terms;
		private String url;

		/**
		 * Missing keys default to null for the image and url, and to "" for the rules and terms.
		 */
		public GiveAway(JSONObject jsonObject) {
			try {
				Log.i("",jsonObject.toString());

				imageUrl = jsonObject.isNull("image_desktop") ? null : jsonObject
						.getString("image_desktop");
				rules = jsonObject.isNull("rules") ? "" : jsonObject
						.getString("rules");
				terms = jsonObject.isNull("terms_and_conditions") ? "" : jsonObject
						.getString("terms_and_conditions");
				url = jsonObject.isNull("url") ? null : jsonObject
						.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public URI getImageURI(int maxShortEdge) {
			maxShortEdge = CalvorixApp
					.getClosestImageSizeForSize(maxShortEdge);
			return imageUrl == null ? null : new ResizableImageURI(imageUrl)
					.getImage(maxShortEdge, false);
		}

		public URI getImageScreenWidthURI() {
			int maxWidth = CalvorixApp
					.getClosestImageSizeForSize(CalvorixApp.getScreenWidth());
			return imageUrl == null ? null : new ResizableImageURI(imageUrl)
					.getImage(maxWidth, false,
							".TC.NW");
		}


		public String getRules() {
			return rules;
		}

		public String getTerms() {
			return terms;
		}

		public Uri getUri() {
			// Returns null instead of parsing an empty or missing url.
			return TextUtils.isEmpty(url) ? null : Uri.parse(url);
		}

	}

}
