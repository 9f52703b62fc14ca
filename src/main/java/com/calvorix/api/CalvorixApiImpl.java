/*
 * Implements the app's client for its remote API as a lazily created singleton. Each public method
 * builds an anonymous ApiRequest, PostApiRequest, ContentApiRequest or ApiWebRequest subclass: its
 * parseResponse turns the JSON reply into a typed response, and its notifyListener passes that
 * response to the caller's listener. Paged lists send a limit and, once a last id is known, an
 * offset and often a last_pk. Several of them mirror results into per-feed caches, clearing the
 * cache when position 0 is loaded. Login state is held in two tokens and a lazily loaded User,
 * kept in fields and persisted in default shared preferences, so initialize must run before any
 * request or preference access. Login, logout, follow and save changes are announced with
 * broadcast intents.
 */
package com.calvorix.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.responses.AddItemResponse;
import com.calvorix.api.responses.AggregatedResponse;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.api.responses.ApiResponse;
import com.calvorix.api.responses.ContentApiResponse;
import com.calvorix.api.responses.EntitiesApiResponse;
import com.calvorix.api.responses.EntityDetailsResponse;
import com.calvorix.api.responses.FacebookFriendsResponse;
import com.calvorix.api.responses.GlobalSearchResponse;
import com.calvorix.api.responses.LoginResponse;
import com.calvorix.api.responses.LovesApiResponse;
import com.calvorix.api.responses.NotificationDetailResponse;
import com.calvorix.api.responses.NotificationResponse;
import com.calvorix.api.responses.ScrapItemResponse;
import com.calvorix.api.responses.ShopDetailsResponse;
import com.calvorix.api.responses.ShopsApiResponse;
import com.calvorix.api.responses.SignupResponse;
import com.calvorix.api.responses.UserApiResponse;
import com.calvorix.api.responses.UserDetailsResponse;
import com.calvorix.api.responses.UsersApiResponse;
import com.calvorix.dao.AggregatedCache;
import com.calvorix.dao.AllContentCache;
import com.calvorix.dao.BaseCache;
import com.calvorix.dao.FollowingContentCache;
import com.calvorix.dao.FreshItemCache;
import com.calvorix.dao.LatestLovesCache;
import com.calvorix.dao.LovesIFollowCache;
import com.calvorix.dao.PopularItemCache;
import com.calvorix.dao.PublisherContentCache;
import com.calvorix.dao.ShopsDao;
import com.calvorix.dao.UserSavedContentCache;
import com.calvorix.dao.UsersDao;
import com.calvorix.datamodel.Content;
import com.calvorix.datamodel.User;
import com.calvorix.notifications.NotificationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalvorixApiImpl implements CalvorixApi {
  /**
   * Page sizes are kept as strings because they go straight into the request's name/value
   * arguments; the offset arithmetic parses CONTENT_PAGE_SIZE back with Integer.valueOf.
   */
  private static final String CONTENT_PAGE_SIZE = "10";

  private static final String PAGE_SIZE = "30";

  /**
   * Preference keys under which the API token, the extended-permission flag and the Facebook
   * access token persist between launches; initialize reads all three back.
   */
  private static final String API_AUTH_TOKEN = "api.auth.token.string";
  private static final String API_EXTENDED_FACEBOOK_PERMISSION =
      "api.facebook.extended.permissions.boolean";
  private static final String FACEBOOK_AUTH_TOKEN = "facebook.access.token.string";

  /**
   * Holds the app version code for which the server last accepted a GCM token; 0 means none, and
   * logout resets it to 0 so the next updateGcmToken uploads again.
   */
  private static final String PREF_APP_VERSION_GCM_TOKEN = "pref.app.version.gcm.token.int";
  private static final String DEVICE_TYPE_ANDROID = "1";
  /**
   * Built in initialize and passed to every request, so it is null until initialize has run.
   */
  private ApiGlobalParams mApiGlobalParams;
  /**
   * The two tokens decide login state: isUserLoggedIn is true when either of them is non-null.
   */
  private String mCurrentToken;
  private String mFacebookToken;
  private Context mContext;
  /**
   * Session user, loaded from storage on first use by getLoggedInUser and replaced by
   * saveLoggedInUser.
   */
  private User mCurrentUser;
  /**
   * Read from preferences in initialize and not written anywhere in this class.
   */
  private boolean mExtendedPermissions;

  private static CalvorixApi sInstance;

  /**
   * Creates the instance on the first call with no locking; initialize still has to be called on
   * it before any request is made.
   */
  public static CalvorixApi getInstance() {
    if (sInstance == null) {
      sInstance = new CalvorixApiImpl();
    }
    return sInstance;
  }

  private CalvorixApiImpl() {

  }

  @Override
  public void initialize(Context context) {
    mContext = context;
    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
    mCurrentToken = shared.getString(API_AUTH_TOKEN, null);
    mExtendedPermissions = shared.getBoolean(API_EXTENDED_FACEBOOK_PERMISSION, false);
    mFacebookToken = shared.getString(FACEBOOK_AUTH_TOKEN, null);
    mApiGlobalParams = new ApiGlobalParams(context);
  }

  /**
   * Builds the request shared by the four content feeds. The type picks the cache, and only "all",
   * "followers", "saved" and "publisher" are cached; any other value skips caching but still
   * reaches the listener.
   */
  private ContentApiRequest<ContentApiResponse> getRequestByType(final String type, final int initialPos, Long
      lastId, final ContentListener listener) {
    return new ContentApiRequest<ContentApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected void onResultReceived(String result) {
        if (type.equals("all")) {
          if (initialPos == 0) {
            AllContentCache.getInstance().clear(mContext);
          }
          AllContentCache.getInstance().update(mContext, result, initialPos);
        } else if (type.equals("followers")) {
          if (initialPos == 0) {
            FollowingContentCache.getInstance().clear(mContext);
          }
          FollowingContentCache.getInstance().update(mContext, result, initialPos);
        } else if (type.equals("saved")) {
          if (initialPos == 0) {
            UserSavedContentCache.getInstance().clear(mContext);
          }
          UserSavedContentCache.getInstance().update(mContext, result, initialPos);
        } else if (type.equals("publisher")) {
          if (initialPos == 0) {
            PublisherContentCache.getInstance().clear(mContext);
          }
          PublisherContentCache.getInstance().update(mContext, result, initialPos);
        }
      }

      @Override
      protected ContentApiResponse parseResponse(JSONObject json) {
        return ContentApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(ContentApiResponse result) {
        if (type.equals("all")) {
          AllContentCache.getInstance().update(result.getEntities(), mContext);
        } else if (type.equals("followers")) {
          FollowingContentCache.getInstance().update(result.getEntities(), mContext);
        } else if (type.equals("saved")) {
          UserSavedContentCache.getInstance().update(result.getEntities(), mContext);
        } else if (type.equals("publisher")) {
          PublisherContentCache.getInstance().update(result.getEntities(), mContext);
        }

        listener.onContentReady(result);
      }
    };
  }

  /**
   * Loads one page of a content feed through getRequestByType. lastId only chooses between the
   * first-page call and the paged call; its value is never sent.
   */
  private void getContentByType(String type, int initialPos, Long lastId, ContentListener listener) {
    ContentApiRequest<ContentApiResponse> request = getRequestByType(type,
        initialPos, lastId, listener);
    // A first-page load also clears Content's own cache and asks for CONTENT_PAGE_SIZE items with
    // no offset.
    if (lastId == null) {
      Content.clearCache();
      request.runApiCall("content", "filter", type, "limit", CONTENT_PAGE_SIZE);
    } else {
      // The offset is initialPos rounded up to a multiple of the page size: 23 gives ceil(2.3) *
      // 10 = 30, while 20 stays 20.
      request.runApiCall("content", "filter", type, "limit", CONTENT_PAGE_SIZE, "offset",
          String.valueOf((int) (Math.ceil(initialPos * 1.0f / Integer.valueOf(CONTENT_PAGE_SIZE)) *
              Integer.valueOf(CONTENT_PAGE_SIZE))));
    }
  }

  @Override
  public void getAllContent(int initialPos, Long lastId, ContentListener listener) {
    getContentByType("all", initialPos, lastId, listener);
    // Scrolling analytics fire only for later pages. The page number is initialPos / 10 + 1 with
    // integer division, so initialPos 20 reports page 3.
    if (initialPos > 0) {
      CalvorixApp.analyticsEvent("Homescreen Scrolling", "page " + (initialPos / Integer
          .valueOf(CONTENT_PAGE_SIZE) + 1), null);
    }
  }

  @Override
  public void getFollowingContent(int initialPos, Long lastId, ContentListener listener) {
    getContentByType("followers", initialPos, lastId, listener);
  }

  @Override
  public void getUserSavedContent(int initialPos, Long lastId, ContentListener listener, long userId) {
    getContentByType("saved", initialPos, lastId, listener);
  }

  @Override
  public void getPublisherContent(int initialPos, Long lastId, ContentListener listener, long publisherId) {
    ContentApiRequest<ContentApiResponse> request = getRequestByType("publisher",
        initialPos, lastId, listener);
    if (lastId == null) {
      request.runApiCall("content",
          "publisher",
          String.valueOf(publisherId),
          "limit",
          PAGE_SIZE);
    } else {
      request.runApiCall(("content" + ("publisher".equals("saved") ? "/saved" : "")),
          "publisher",
          String.valueOf(publisherId),
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf((int) (Math.ceil(initialPos * 1.0f / Integer.valueOf(CONTENT_PAGE_SIZE)) *
              Integer.valueOf(
                  CONTENT_PAGE_SIZE))));
    }
  }

  @Override
  public void enterGiveAway(final long contentId, String email, final GiveAwayListener listener) {
    ApiRequest<LoginResponse> request = new PostApiRequest<LoginResponse>(mApiGlobalParams,
        listener) {

      @Override
      protected LoginResponse parseResponse(JSONObject json) {
        return LoginResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(LoginResponse result) {
        // On success, the first item in AllContentCache whose API id matches is marked as entered,
        // and a giveaway-change broadcast goes out. The listener is optional in both branches.
        if (result.isSuccess()) {
          ArrayList<Content> items = AllContentCache.getInstance().getItems(mContext);
          for (Content item : items) {
            if (item.getApiId() == contentId) {
              item.setEntered(true);
              break;
            }
          }
          Intent i = new Intent();
          i.setAction("com.calvorix.giveaway.change");
          mContext.sendBroadcast(i);
          if (listener != null) {
            listener.onGiveAwayCompleted(true, null);
          }
        } else {
          if (listener != null) {
            listener.onGiveAwayCompleted(false, result.getError());
          }
        }
      }
    };
    // A null email leaves the email field out of the call rather than sending an empty value.
    if (email != null) {
      request.runApiCall("giveaway/" + contentId, "email", email);
    } else {
      request.runApiCall("giveaway/" + contentId);
    }
  }

  @Override
  public void getLatestLoves(int initialPos, Long lastId, final LovesListener listener) {
    ApiRequest<LovesApiResponse> request = new ApiRequest<LovesApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected void onResultReceived(String result) {
        if (initialPos == 0) {
          LatestLovesCache.getInstance().clear(mContext);
        }
        LatestLovesCache.getInstance().update(mContext, result, initialPos);
      }

      @Override
      protected LovesApiResponse parseResponse(JSONObject json) {
        return LovesApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(LovesApiResponse result) {
        // The parsed loves also go into the cache before the listener is told.
        LatestLovesCache.getInstance().update(result.getLoves(), mContext);
        listener.onLovesReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("loves", "type", "everyone", "limit", PAGE_SIZE);
    } else {
      request.runApiCall("loves",
          "type",
          "everyone",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos),
          "last_pk",
          lastId.toString());
    }
  }

  @Override
  public void getFreshItems(int initialPos, Long lastId, final EntitiesListener listener) {
    getItemsByType("recent", initialPos, lastId, listener);
  }

  @Override
  public void getPopularItems(int initialPos, Long lastId, final EntitiesListener listener) {
    getItemsByType("popular", initialPos, lastId, listener);
  }

  /**
   * Shared by the popular and fresh item lists. The type is sent as the entities type and also
   * picks the cache: "popular" goes to PopularItemCache and anything else to FreshItemCache.
   */
  private void getItemsByType(final String type, final int initialPos, Long lastId,
                              final EntitiesListener listener) {
    ApiRequest<EntitiesApiResponse> request = new ApiRequest<EntitiesApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected void onResultReceived(String result) {
        if (type.equals("popular")) {
          if (initialPos == 0) {
            PopularItemCache.getInstance().clear(mContext);
          }
          PopularItemCache.getInstance().update(mContext, result, initialPos);
        } else {
          if (initialPos == 0) {
            FreshItemCache.getInstance().clear(mContext);
          }
          FreshItemCache.getInstance().update(mContext, result, initialPos);
        }
      }

      @Override
      protected EntitiesApiResponse parseResponse(JSONObject json) {
        return EntitiesApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(EntitiesApiResponse result) {
        if (type.equals("popular")) {
          PopularItemCache.getInstance().update(result.getEntities(), mContext);
        } else {
          FreshItemCache.getInstance().update(result.getEntities(), mContext);
        }
        listener.onEntitiesReady(result);
      }
    };
    // Paged calls add the position as offset and lastId as last_pk.
    if (lastId == null) {
      request.runApiCall("entities", "type", type, "limit", PAGE_SIZE);
    } else {
      request.runApiCall("entities",
          "type",
          type,
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos),
          "last_pk",
          lastId.toString());
    }
  }

  /**
   * Either token is enough here. Checking that a usable user record also exists is left to
   * doubleCheckForUserLoggedIn.
   */
  private boolean isUserLoggedIn() {
    return mCurrentToken != null || mFacebookToken != null;
  }

  @Override
  public void getLovesIFollow(int initialPos, Long lastId, final LovesListener listener) {
    ApiRequest<LovesApiResponse> request = new ApiRequest<LovesApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected void onResultReceived(String result) {
        if (initialPos == 0) {
          LovesIFollowCache.getInstance().clear(mContext);
        }
        LovesIFollowCache.getInstance().update(mContext, result, initialPos);
      }

      @Override
      protected LovesApiResponse parseResponse(JSONObject json) {
        return LovesApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(LovesApiResponse result) {
        LovesIFollowCache.getInstance().update(result.getLoves(), mContext);
        listener.onLovesReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("loves",
          "user_id",
          String.valueOf(getLoggedInUser().getId()),
          "type",
          "user_feed",
          "limit",
          PAGE_SIZE);
    } else {
      request.runApiCall("loves",
          "user_id",
          String.valueOf(getLoggedInUser().getId()),
          "type",
          "user_feed",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos),
          "last_pk",
          lastId.toString());
    }
  }

  @Override
  public void getAggregated(final int initialPos, Long lastId, final AggregatedListener listener) {
    ApiRequest<AggregatedResponse> request =
        new ApiRequest<AggregatedResponse>(mApiGlobalParams, listener) {
          @Override
          protected void onResultReceived(String result) {

          }

          @Override
          protected AggregatedResponse parseResponse(JSONObject json) {
            AggregatedResponse response = AggregatedResponse.fromJson(json);
            if (initialPos == 0) {
              AggregatedCache.getInstance().clear(mContext);
            }
            if (response.getAggregated().size() != 0) {
              AggregatedCache.getInstance().update(mContext, json.toString(), initialPos);
            }
            return response;
          }

          @Override
          protected void notifyListener(AggregatedResponse result) {
            // The parsed items are also put into the cache before the listener runs.
            AggregatedCache.getInstance().update(result.getAggregated(), mContext);
            listener.onAggregatedReady(result);
          }
        };
    if (lastId == null) {
      request.runApiCall("aggregated", "limit", PAGE_SIZE);
    } else {
      request.runApiCall("aggregated",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos),
          "last_pk",
          lastId.toString());
    }
  }

  @Override
  public void getLatestLovesOfUser(long userId, int initialPos, Long lastId,
                                   final LovesListener listener) {
    getLatestLovesOfUser(false, userId, initialPos, lastId, listener);
  }

  @Override
  public void getLatestLovesOfUser(boolean privately, long userId, int initialPos, Long lastId,
                                   final LovesListener listener) {
    ApiRequest<LovesApiResponse> request = new ApiRequest<LovesApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected LovesApiResponse parseResponse(JSONObject json) {
        return LovesApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(LovesApiResponse result) {
        listener.onLovesReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("loves",
          "user_id",
          String.valueOf(userId),
          "type",
          "user" + (privately ? "_private" : ""),
          "limit",
          PAGE_SIZE);
    } else {
      request.runApiCall("loves",
          "user_id",
          String.valueOf(userId),
          "type",
          "user" + (privately ? "_private" : ""),
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos),
          "last_pk",
          lastId.toString());
    }
  }

  @Override
  public void getFindsOfUser(long userId, int initialPos, Long lastId,
                             final EntitiesListener listener) {
    ApiRequest<EntitiesApiResponse> request = new ApiRequest<EntitiesApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected EntitiesApiResponse parseResponse(JSONObject json) {
        return EntitiesApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(EntitiesApiResponse result) {
        listener.onEntitiesReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("entities", "user_id", String.valueOf(userId), "type", "user_finds",
          "limit",
          PAGE_SIZE);
    } else {
      request.runApiCall("entities", "user_id", String.valueOf(userId), "type", "user_finds",
          "limit",
          PAGE_SIZE, "last_pk", lastId.toString(), "offset", String.valueOf(initialPos));
    }
  }

  @Override
  public void getPopularSiteEntities(String shopDomain, int initialPos, Long lastId,
                                     final EntitiesListener listener) {
    ApiRequest<EntitiesApiResponse> request = new ApiRequest<EntitiesApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected EntitiesApiResponse parseResponse(JSONObject json) {
        return EntitiesApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(EntitiesApiResponse result) {
        listener.onEntitiesReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("entities",
          "site_id",
          shopDomain.replace('.', '_'),
          "type",
          "site_popular",
          "limit",
          PAGE_SIZE);
    } else {
      request.runApiCall("entities",
          "site_id",
          shopDomain.replace('.', '_'),
          "type",
          "site_popular",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos));
    }
  }

  @Override
  public void getLatestSiteEntities(String shopDomain, int initialPos, Long lastId,
                                    final EntitiesListener listener) {
    ApiRequest<EntitiesApiResponse> request = new ApiRequest<EntitiesApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected EntitiesApiResponse parseResponse(JSONObject json) {
        return EntitiesApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(EntitiesApiResponse result) {
        listener.onEntitiesReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("entities",
          "site_id",
          shopDomain.replace('.', '_'),
          "type",
          "site_latest",
          "limit",
          PAGE_SIZE);
    } else {
      request.runApiCall("entities",
          "site_id",
          shopDomain.replace('.', '_'),
          "type",
          "site_latest",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos));
    }
  }

  @Override
  public void getSiteLoves(String shopDomain, long userId, int initialPos, Long lastId,
                           final LovesListener listener) {
    ApiRequest<LovesApiResponse> request = new ApiRequest<LovesApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected LovesApiResponse parseResponse(JSONObject json) {
        return LovesApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(LovesApiResponse result) {
        listener.onLovesReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("loves",
          "user_id",
          String.valueOf(userId),
          "site_id",
          shopDomain.replace('.', '_'),
          "type",
          "user",
          "limit",
          PAGE_SIZE);
    } else {
      request.runApiCall("loves",
          "user_id",
          String.valueOf(userId),
          "site_id",
          shopDomain.replace('.', '_'),
          "type",
          "user",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos),
          "last_pk",
          lastId.toString());
    }
  }

  @Override
  public void getUserFollowers(long userId, int initialPos, Long lastId,
                               final UsersListener listener) {
    ApiRequest<UsersApiResponse> request = new ApiRequest<UsersApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected UsersApiResponse parseResponse(JSONObject json) {
        return UsersApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(UsersApiResponse result) {
        listener.onUsersReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("users",
          "user_id",
          String.valueOf(userId),
          "type",
          "followers",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos));
    } else {
      request.runApiCall("users",
          "user_id",
          String.valueOf(userId),
          "type",
          "followers",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos),
          "last_pk",
          lastId.toString());
    }
  }

  @Override
  public void getUserFollowingUsers(long userId, int initialPos, Long lastId,
                                    final UsersListener listener) {
    ApiRequest<UsersApiResponse> request = new ApiRequest<UsersApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected UsersApiResponse parseResponse(JSONObject json) {
        return UsersApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(UsersApiResponse result) {
        listener.onUsersReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("users",
          "user_id",
          String.valueOf(userId),
          "type",
          "following",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos));
    } else {
      request.runApiCall("users",
          "user_id",
          String.valueOf(userId),
          "type",
          "following",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos),
          "last_pk",
          lastId.toString());
    }
  }

  @Override
  public void getUserFollowingPublishers(long userId, int initialPos, Long lastId,
                                         final PublishersListener listener) {
    ApiRequest<UsersApiResponse> request = new ApiRequest<UsersApiResponse>(
        mApiGlobalParams,
        listener) {
      @Override
      protected UsersApiResponse parseResponse(JSONObject json) {
        return UsersApiResponse.fromPublishersJson(json);
      }

      @Override
      protected void notifyListener(UsersApiResponse result) {
        listener.onPublishersReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("publisher/save", "limit", "1000", "offset", String.valueOf(initialPos));
    } else {
      request.runApiCall("publisher/save",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos),
          "last_pk",
          lastId.toString());
    }
  }

  @Override
  public void getEntityDetails(long id, int numLoves, int numItemsLikeThis,
                               final EntityListener listener) {
    ApiRequest<EntityDetailsResponse> request =
        new ApiRequest<EntityDetailsResponse>(mApiGlobalParams,
            listener) {
          @Override
          protected EntityDetailsResponse parseResponse(JSONObject json) {
            return EntityDetailsResponse.fromJsonWithEmbededUsers(json);
          }

          @Override
          protected void notifyListener(EntityDetailsResponse result) {
            listener.onEntityDetailsReady(result);
          }
        };
    request.runApiCall("entities/" + id,
        "mlt",
        String.valueOf(numItemsLikeThis),
        "lovers",
        String.valueOf(numLoves));
  }

  @Override
  public void getUserDetails(long id, final UserListener listener) {
    ApiRequest<UserDetailsResponse> request =
        new ApiRequest<UserDetailsResponse>(mApiGlobalParams, listener) {
          @Override
          protected UserDetailsResponse parseResponse(JSONObject json) {
            return UserDetailsResponse.fromJson(json);
          }

          @Override
          protected void notifyListener(UserDetailsResponse result) {
            listener.onUserDetailsReady(result);
          }
        };
    request.runApiCall("users/" + id);
  }

  @Override
  public void getShopDetails(String domain, final ShopListener listener) {
    ApiRequest<ShopDetailsResponse> request =
        new ApiRequest<ShopDetailsResponse>(mApiGlobalParams, listener) {
          @Override
          protected ShopDetailsResponse parseResponse(JSONObject json) {
            return ShopDetailsResponse.fromJson(json);
          }

          @Override
          protected void notifyListener(ShopDetailsResponse result) {
            listener.onShopDetailsReady(result);
          }
        };
    request.runApiCall("shops/" + domain.replace('.', '_'));
  }

  @Override
  public void signup(final String username, String password, String email,
                     final SignupListener listener) {
    ApiWebRequest<SignupResponse> request =
        new ApiWebRequest<SignupResponse>(mApiGlobalParams,
            listener) {
          @Override
          protected SignupResponse parseResponse(JSONObject json) {
            return SignupResponse.fromJson(json);
          }

          @Override
          protected void notifyListener(SignupResponse result) {
            if (result.getSignupSuccess()) {
              listener.onSignupCompleted(true, null);
              CalvorixApp.analyticsEvent("app_action", "signup", "manual");
              Crashlytics.setUserName(username);
            } else {
              listener.onSignupCompleted(false, result.getErrors());
              CalvorixApp.analyticsEvent("app_action", "signup_error", "manual");
            }
          }
        };
    request.signup(username, email, password);
  }

  @Override
  public void login(final String username, String password, final LoginListener listener) {
    ApiRequest<LoginResponse> request = new ApiRequest<LoginResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected LoginResponse parseResponse(JSONObject json) {
        return LoginResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(LoginResponse result) {
        // The token and user are saved before the status broadcast and the listener call, so
        // receivers that call getAuthToken or getLoggedInUser already see the new session.
        if (result.isAuthenticated()) {
          saveAuthToken(result.getToken());
          saveLoggedInUser(result.getLoggedInUser());
          Intent loginIntent = new Intent();
          loginIntent.setAction("com.calvorix.login.status.change");
          mContext.sendBroadcast(loginIntent);
          listener.onLoginCompleted(true, null);
          CalvorixApp.analyticsEvent("app_action", "login", "manual");

          Crashlytics.setUserName(username);
        } else {
          listener.onLoginCompleted(false, result.getError());
          CalvorixApp.analyticsEvent("app_action", "login_error", "manual");
        }
      }
    };
    request.runApiCall("login", "username", username, "password", password);
  }

  @Override
  public void loginFacebook(final String accessToken, final LoginListener listener) {
    ApiRequest<LoginResponse> request = new ApiRequest<LoginResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected LoginResponse parseResponse(JSONObject json) {
        return LoginResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(LoginResponse result) {
        if (result.isAuthenticated()) {
          saveAuthToken(result.getToken());
          saveLoggedInUser(result.getLoggedInUser());
          // Besides the API token and user, the Facebook token is persisted so getFacebookFriends
          // can reuse it. The crash-report name comes from the returned user, because no username
          // is typed in this flow.
          saveFacebookToken(accessToken);
          Intent loginIntent = new Intent();
          loginIntent.setAction("com.calvorix.login.status.change");
          mContext.sendBroadcast(loginIntent);
          listener.onLoginCompleted(true, null);
          CalvorixApp.analyticsEvent("app_action", "login", "facebook");
          Crashlytics.setUserName(result.getLoggedInUser().getUsername());
        } else {
          listener.onLoginCompleted(false, result.getError());
          CalvorixApp.analyticsEvent("app_action", "login_error", "facebook");
        }
      }
    };
    request.runApiCall("facebook_register", "access_token", accessToken);
  }

  /**
   * Updates the field and persists it with a synchronous commit. logout passes null, which
   * initialize later reads back as no token.
   */
  protected void saveAuthToken(String authToken) {
    mCurrentToken = authToken;
    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor e = shared.edit();
    e.putString(API_AUTH_TOKEN, mCurrentToken);
    e.commit();
  }

  /**
   * Same pattern as saveAuthToken, for the Facebook token that getFacebookFriends sends.
   */
  protected void saveFacebookToken(String facebookToken) {
    mFacebookToken = facebookToken;
    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor e = shared.edit();
    e.putString(FACEBOOK_AUTH_TOKEN, mFacebookToken);
    e.commit();
  }

  /**
   * Keeps the user in memory and stores it with User.save, so loadCurrentUser can restore it after
   * a restart.
   */
  protected void saveLoggedInUser(User user) {
    mCurrentUser = user;
    User.save(mContext, mCurrentUser);
  }

  private void loadCurrentUser() {
    mCurrentUser = User.load(mContext);
  }

  @Override
  public String getAuthToken() {
    return mCurrentToken;
  }

  @Override
  public void logout() {
    saveAuthToken(null);
    saveFacebookToken(null);
    Session.getActiveSession().closeAndClearTokenInformation();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor e = sharedPreferences.edit();
    e.putInt(PREF_APP_VERSION_GCM_TOKEN, 0);
    e.putBoolean("com.calvorix.prefs.user.replied.facebook.share.boolean", false);
    e.putInt("com.fashiolistapref.notifications.unread.int", 0);
    e.commit();
    // It then removes notifications and clears the loves, item and aggregated caches plus the user
    // and shop DAOs; the four content caches are left as they are. mCurrentUser is not cleared,
    // but getLoggedInUser returns null once both tokens are null.
    NotificationUtils.cleanAll(mContext);
    LovesIFollowCache.getInstance().clear(mContext);
    PopularItemCache.getInstance().clear(mContext);
    LatestLovesCache.getInstance().clear(mContext);
    FreshItemCache.getInstance().clear(mContext);
    AggregatedCache.getInstance().clear(mContext);
    UsersDao.clean();
    ShopsDao.clean();
    // The status broadcast goes out last, after all state has been cleared.
    Intent loginIntent = new Intent();
    loginIntent.setAction("com.calvorix.login.status.change");
    mContext.sendBroadcast(loginIntent);
  }

  @Override
  public void follow(long userId, FollowListener listener) {
    // follow and unfollow send direction 1 and 0 through changeFollow.
    changeFollow(userId, 1, listener);
  }

  @Override
  public void unfollow(long userId, FollowListener listener) {
    changeFollow(userId, 0, listener);
  }

  @Override
  public void siteFollow(String shopDomain, FollowListener listener) {
    changeSiteFollow(shopDomain, 1, listener);
  }

  @Override
  public void siteUnfollow(String shopDomain, FollowListener listener) {
    changeSiteFollow(shopDomain, 0, listener);
  }

  /**
   * Sends a single follow instruction of the form "userId:direction,"; following user 42 sends
   * "42:1,".
   */
  private void changeFollow(long userId, int direction, final FollowListener listener) {
    ApiRequest<ApiResponse> request = new ApiRequest<ApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected ApiResponse parseResponse(JSONObject json) {
        return ApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(ApiResponse result) {

        //anyway we should clear the cache
        AggregatedCache.getInstance().clear(mContext);

        // The followers-change broadcast and the current-user cache reset run whether or not the
        // server reported success.
        Intent followersChanged = new Intent();
        followersChanged.setAction("com.calvorix.num.followers.change");
        mContext.sendBroadcast(followersChanged);
        CalvorixApp.clearCurrentUserCache();
        // A failed result becomes an ApiErrorResponse with code 400 built here, not one sent by
        // the server. On success the flag passed on is true only for a follow.
        if (result.isSuccess()) {
          listener.onFollowCompleted(direction == 1);
        } else {
          listener.onError(new ApiErrorResponse(new Exception("API returned error"), 400));
        }
      }
    };
    request.runApiCall("users/follow/change", "follow_instructions", userId + ":" + direction +
        ",");
  }

  /**
   * Like changeFollow but for a shop. The domain is sent as given, without replacing dots, so
   * unfollowing "a.b" sends "a.b:0,".
   */
  private void changeSiteFollow(final String shopDomain, int direction,
                                final FollowListener listener) {
    ApiRequest<ApiResponse> request = new ApiRequest<ApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected ApiResponse parseResponse(JSONObject json) {
        return ApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(ApiResponse result) {

        //anyway we should clear the cache
        AggregatedCache.getInstance().clear(mContext);

        // Unlike changeFollow, this sends the shop-followers broadcast and does not clear the
        // current-user cache.
        Intent followersChanged = new Intent();
        followersChanged.setAction("com.calvorix.num.shopfollowers.change");
        mContext.sendBroadcast(followersChanged);
        if (result.isSuccess()) {
          listener.onFollowCompleted(direction == 1);
        } else {
          listener.onError(new ApiErrorResponse(new Exception("API returned error"), 400));
        }
      }
    };
    request.runApiCall("sites/follow/change",
        "follow_instructions",
        shopDomain + ":" + direction + ",");
  }

  @Override
  public void followPublisher(long publisherId, boolean follow,
                              PublisherFollowListener listener) {
    changePublisherFollow(publisherId, !follow, listener);
  }

  private void changePublisherFollow(final long publisherId, final boolean isDeleted,
                                     final PublisherFollowListener listener) {
    ApiRequest<ApiResponse> request = new ApiRequest<ApiResponse>(
        mApiGlobalParams,
        listener) {
      @Override
      protected ApiResponse parseResponse(JSONObject json) {
        return ApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(ApiResponse result) {
        savePublisherFollowChangeInCaches(publisherId, isDeleted);
        Intent intent = new Intent("com.calvorix.action.publisher.follow.changed");
        intent.putExtra("saved", !isDeleted);
        mContext.sendBroadcast(intent);
        if (listener != null) {
          if (result.isSuccess()) {
            listener.onPublisherFollowCompleted(!isDeleted);
          } else {
            listener.onError(new ApiErrorResponse(new Exception("API returned error"), 400));
          }
        }
      }
    };
    // The body is a JSON object with is_deleted and the publisher id, passed as the single
    // argument of runApiCall.
    JSONObject params = new JSONObject();
    try {
      params.put("is_deleted", isDeleted);
      params.put("publisher", publisherId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    request.runApiCall("publisher/save", params.toString());
  }

  /**
   * Applies a publisher follow change to the four content caches. Only FollowingContentCache drops
   * items when a publisher is unfollowed; the others only update the saved flag.
   */
  private void savePublisherFollowChangeInCaches(long publisherId, boolean isDeleted) {
    savePublisherFollowChangeInCache(AllContentCache.getInstance(), publisherId, isDeleted, false);
    savePublisherFollowChangeInCache(FollowingContentCache.getInstance(), publisherId, isDeleted, true);
    savePublisherFollowChangeInCache(PublisherContentCache.getInstance(), publisherId, isDeleted, false);
    savePublisherFollowChangeInCache(UserSavedContentCache.getInstance(), publisherId, isDeleted, false);
  }

  /**
   * Rewrites one cache. Every matching publisher of every item gets saved = !isDeleted, and when
   * isDeleted and removeIfDeleted are both true, items left with no saved publisher are dropped.
   * The kept list then replaces the cache and database contents through clear and
   * updateItemsAndDb, and an empty cache ends as an empty list.
   */
  private void savePublisherFollowChangeInCache(BaseCache cache, long publisherId,
                                                boolean isDeleted, boolean removeIfDeleted) {
    List<Content> list = cache.getItems(mContext);
    List<Content> newList = new ArrayList<Content>();
    List<Content.Publisher> publishers = new ArrayList<Content.Publisher>();
    List<Content.Look> looks = new ArrayList<Content.Look>();
    for (Content content : list) {
      // The publishers list is reused across items, so it is emptied for each one.
      publishers.clear();
      // content type 2 holds looks, each with its own publisher
      if (content.getContentType() == Content.TYPE_TREND) {
        looks.clear();
        looks.addAll(content.getLooks());
        for (Content.Look look : looks) {
          publishers.add(look.getPublisher());
        }
      } else {
        publishers.add(content.getPublisher());
      }
        // A null publisher is skipped.
        for (Content.Publisher publisher : publishers) {
          if (publisher != null && publisher.getId() == publisherId) {
            publisher.setSaved(!isDeleted);
          }
        }
        // For type 2, the looks list still holds this item's looks from the pass above, which is
        // why it is only cleared inside that branch. A look may have no publisher, as above.
        if (isDeleted && removeIfDeleted) {
          // Example: a trend whose looks have publishers 5 and 7, both saved. Unfollowing 5 in the
          // following cache sets 5 to unsaved; the look with 7 is still saved, so the item is
          // kept. Had 5 been its only publisher, the item would be dropped.
          if (content.getContentType() == Content.TYPE_TREND) {
            //find if any of the publishers are still saved
            for (Content.Look look : looks) {
              if (look.getPublisher() != null && look.getPublisher().isSaved()) {
                newList.add(content);
                break;
              }
            }
          } else if (content.getPublisher() != null && content.getPublisher().isSaved()) {
            //content item, if there is no saved publisher, remove the content item
            newList.add(content);
          }
        } else {
          // Outside the remove case, every item is kept.
          newList.add(content);
        }

    }
    cache.clear(mContext);
    cache.updateItemsAndDb(newList, mContext);
  }

  @Override
  public void saveContent(long contentId, boolean save, ContentSaveListener listener) {
    changeContentSave(contentId, !save, listener);
  }

  private void changeContentSave(final long contentId, final boolean isDeleted, final ContentSaveListener
      listener) {
    ApiRequest<ApiResponse> request = new ApiRequest<ApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected ApiResponse parseResponse(JSONObject json) {
        return ApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(ApiResponse result) {
        saveContentSaveChangeInCaches(contentId, isDeleted);
        Intent intent = new Intent("com.calvorix.action.content.save.changed");
        intent.putExtra("saved", !isDeleted);
        mContext.sendBroadcast(intent);
        if (listener != null) {
          if (result.isSuccess()) {
            listener.onContentSaveCompleted(contentId, !isDeleted);
          } else {
            listener.onError(new ApiErrorResponse(new Exception("API returned error"), 400));
          }
        }
      }
    };
    // The body holds is_deleted and the content id, sent as one string to "content/save".
    JSONObject params = new JSONObject();
    try {
      params.put("is_deleted", isDeleted);
      params.put("content", contentId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    request.runApiCall("content/save", params.toString());
  }

  /**
   * Only the user's saved list drops an unsaved item; the other content caches only flip the
   * item's saved flag.
   */
  private void saveContentSaveChangeInCaches(long contentId, boolean isDeleted) {
    saveContentSaveChangeInCache(AllContentCache.getInstance(), contentId, isDeleted, false);
    saveContentSaveChangeInCache(FollowingContentCache.getInstance(), contentId, isDeleted, false);
    saveContentSaveChangeInCache(PublisherContentCache.getInstance(), contentId, isDeleted, false);
    saveContentSaveChangeInCache(UserSavedContentCache.getInstance(), contentId, isDeleted, true);
  }

  /**
   * Items are matched by getId, and the saved flag is set on every match, so entries sharing that
   * id all change.
   */
  private void saveContentSaveChangeInCache(BaseCache cache, long contentId,
                                            boolean isDeleted, boolean removeIfDeleted) {
    List<Content> list = cache.getItems(mContext);
    List<Content> newList = new ArrayList<Content>();
    for (Content content : list) {
      if (content.getId() == contentId) {
        content.setSaved(!isDeleted);
      }
      // An item is kept unless this is an unsave of that item on a cache marked removeIfDeleted.
      if (!isDeleted || !removeIfDeleted || content.getId() != contentId) {
        newList.add(content);
      }
    }
    // The rebuilt list replaces the cache and database even when nothing matched.
    cache.clear(mContext);
    cache.updateItemsAndDb(newList, mContext);
  }

  @Override
  public User getLoggedInUser() {
    User ret = null;
    if (isUserLoggedIn()) {
      if (mCurrentUser == null) {
        loadCurrentUser();
      }
      ret = mCurrentUser;
    }
    return ret;
  }

  @Override
  public boolean hasExtendedFacebookPermissions() {
    return mExtendedPermissions;
  }

  @Override
  public void searchPeople(String searchString, int initialPos,
                           GenericListener<GlobalSearchResponse> listener) {
    searchGlobal(searchString, initialPos, "users", listener);
  }

  @Override
  public void searchShops(String searchString, int initialPos,
                          GenericListener<GlobalSearchResponse> listener) {
    searchGlobal(searchString, initialPos, "shops", listener);
  }

  @Override
  public void searchEntities(String searchString, int initialPos,
                             GenericListener<GlobalSearchResponse> listener) {
    searchGlobal(searchString, initialPos, "entities", listener);
  }

  @Override
  public void searchGlobal(String searchString, int initialPos,
                           GenericListener<GlobalSearchResponse> listener) {
    searchGlobal(searchString, initialPos, "users,entities,shops", listener);
  }

  /**
   * Runs the search over the given types, paged by limit and offset only, with no last_pk.
   */
  private void searchGlobal(String searchString, int initialPos, String types,
                            final GenericListener<GlobalSearchResponse> listener) {
    ApiRequest<GlobalSearchResponse> request = new ApiRequest<GlobalSearchResponse>(mApiGlobalParams, listener) {
      @Override
      protected GlobalSearchResponse parseResponse(JSONObject json) {
        return GlobalSearchResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(GlobalSearchResponse response) {
        listener.onActionCompleted(response);
      }
    };
    request.runApiCall("search",
        "q",
        searchString,
        "types",
        types,
        "limit",
        PAGE_SIZE,
        "offset",
        String.valueOf(initialPos));
  }

  @Override
  public void getUserShops(long userId, int initialPos, Long lastId, final ShopsListener listener) {
    ApiRequest<ShopsApiResponse> request = new ApiRequest<ShopsApiResponse>(mApiGlobalParams,
        listener) {
      @Override
      protected ShopsApiResponse parseResponse(JSONObject json) {
        return ShopsApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(ShopsApiResponse result) {
        listener.onShopsReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("shops", "limit", PAGE_SIZE, "offset", String.valueOf(initialPos), "user_id",
          String.valueOf(userId));
    } else {
      request.runApiCall("shops", "limit", PAGE_SIZE, "offset", String.valueOf(initialPos), "user_id",
          String.valueOf(userId), "last_pk", lastId.toString());
    }
  }

  @Override
  public void getMyShops(int initialPos, Long lastId, ShopsListener listener) {
    if (doubleCheckForUserLoggedIn()) {
      User user = ApiFactory.getInstance().getLoggedInUser();
      if (user != null) {
        getUserShops(user.getId(), initialPos, lastId, listener);
      }
    }
  }

  @Override
  public void getPopularShops(int initialPos, Long lastId, final ShopsListener listener) {
    ApiRequest<ShopsApiResponse> request = new ApiRequest<ShopsApiResponse>(mApiGlobalParams, listener) {
      @Override
      protected ShopsApiResponse parseResponse(JSONObject json) {
        return ShopsApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(ShopsApiResponse result) {
        listener.onShopsReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("shops", "limit", PAGE_SIZE, "offset", String.valueOf(initialPos), "shop_group", "popular");
    } else {
      request.runApiCall("shops", "limit", PAGE_SIZE, "offset", String.valueOf(initialPos), "shop_group", "popular",
          "last_pk", lastId.toString());
    }
  }

  @Override
  public void getFeaturedShops(int initialPos, Long lastId, final ShopsListener listener) {
    ApiRequest<ShopsApiResponse> request = new ApiRequest<ShopsApiResponse>(mApiGlobalParams, listener) {
      @Override
      protected ShopsApiResponse parseResponse(JSONObject json) {
        return ShopsApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(ShopsApiResponse result) {
        listener.onShopsReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("shops", "limit", "100", "offset", String.valueOf(initialPos), "shop_group", "featured");
    } else {
      request.runApiCall("shops", "limit", "100", "offset", String.valueOf(initialPos), "shop_group", "featured",
          "last_pk", lastId.toString());
    }
  }

  @Override
  public void getPopularUsers(int initialPos, Long lastId, UsersListener listener) {
    getUsersByUserGroup("promoted_users", initialPos, lastId, listener);
  }

  @Override
  public void getBloggers(int initialPos, Long lastId, UsersListener listener) {
    getUsersByUserGroup("bloggers", initialPos, lastId, listener);
  }

  /**
   * Lists the users of a group with type "info", parsed by fromSearchJson.
   */
  private void getUsersByUserGroup(String usergroup,
                                   int initialPos,
                                   Long lastId,
                                   final UsersListener listener) {
    ApiRequest<UsersApiResponse> request = new ApiRequest<UsersApiResponse>(mApiGlobalParams, listener) {
      @Override
      protected UsersApiResponse parseResponse(JSONObject json) {
        return UsersApiResponse.fromSearchJson(json);
      }

      @Override
      protected void notifyListener(UsersApiResponse result) {
        listener.onUsersReady(result);
      }
    };
    if (lastId == null) {
      request.runApiCall("users",
          "type",
          "info",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos),
          "user_group",
          usergroup);
    } else {
      request.runApiCall("users",
          "type",
          "info",
          "limit",
          PAGE_SIZE,
          "offset",
          String.valueOf(initialPos),
          "user_group",
          usergroup,
          "last_pk",
          lastId.toString());
    }
  }

  @Override
  public void getFacebookFriends(final FacebookFriendsListener listener) {
    ApiRequest<FacebookFriendsResponse> request =
        new ApiRequest<FacebookFriendsResponse>(mApiGlobalParams, listener) {
          @Override
          protected FacebookFriendsResponse parseResponse(JSONObject json) {
            return FacebookFriendsResponse.fromJson(json);
          }

          @Override
          protected void notifyListener(FacebookFriendsResponse result) {
            // When no valid session exists, the token and user returned here are adopted as the
            // login. If a Facebook token is stored but no valid user is, the check first calls
            // logout, which also clears that Facebook token before the new API token is saved.
            if (!doubleCheckForUserLoggedIn()) {
              saveAuthToken(result.getToken());
              saveLoggedInUser(result.getLoggedInUser());
            }
            listener.onFacebookFriendsReady(result);
          }
        };
    request.runApiCall("facebook_friends",
        "access_token",
        mFacebookToken);
  }

  @Override
  public void getFacebookFriends(String accessToken, FacebookFriendsListener listener) {
    saveFacebookToken(accessToken);
    getFacebookFriends(listener);
  }

  @Override
  public void followUsers(List<String> idsToFollow, final ActionListener listener) {
    ApiRequest<ApiResponse> request = new PostApiRequest<ApiResponse>(mApiGlobalParams, listener) {
      @Override
      protected ApiResponse parseResponse(JSONObject json) {
        return ApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(ApiResponse result) {
        listener.onActionCompleted(result.isSuccess());
      }
    };
    String followUsers = toComaSeparatedString(idsToFollow);
    request.runApiCall("follow_and_invite", "follow_users", followUsers);
  }

  /**
   * Joins the ids with commas and trims the trailing one: ["3","8"] becomes "3,8," and then "3,8".
   * An empty list gives an empty string.
   */
  private String toComaSeparatedString(List<String> ids) {
    String ret = "";
    for (String s : ids) {
      ret += s + ",";
    }
    if (ret.length() > 0) {
      ret = ret.substring(0, ret.length() - 1);
    }
    return ret;
  }

  @Override
  public String getSettingsUrl() {
    String url = mApiGlobalParams.getBaseApiPath() + "html/settings/?";
    url += "api_key=YOUR_API_KEY";
    url += "&version=2";
    String userToken = getAuthToken();
    if (userToken != null) {
      url += "&user_token=" + userToken;
    }
    return url;
  }

  @Override
  public void saveThisIfIsLoggedInUser(User user) {
    if (doubleCheckForUserLoggedIn()) {
      if (getLoggedInUser().getId() == user.getId()) {
        saveLoggedInUser(user);
      }
    }
  }

  @Override
  public boolean doubleCheckForUserLoggedIn() {
    boolean ret = isUserLoggedIn();
    if (ret) {
      User user = getLoggedInUser();
      if (user == null || !user.hasValidData()) {
        logout();
        ret = false;
      }
    }
    return ret;
  }

  @Override
  public void updateGcmToken(String gcmToken, final GcmListener listener, boolean forceUpload) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    final int lastSavedAppVersion = sharedPreferences.getInt(PREF_APP_VERSION_GCM_TOKEN, 0);
    try {
      // If the package lookup throws NameNotFoundException, the exception is swallowed: nothing is
      // sent and the listener is not called.
      PackageInfo pInfo =
          mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

      final int appVersion = pInfo.versionCode;
      if (forceUpload || lastSavedAppVersion != appVersion) {

        ApiRequest<ApiResponse> request = new PostApiRequest<ApiResponse>(mApiGlobalParams,
            listener) {

          @Override
          protected ApiResponse parseResponse(JSONObject json) {
            return ApiResponse.fromJson(json);
          }

          @Override
          protected void notifyListener(ApiResponse result) {
            // The version is stored only on success, so a failed upload is tried again on the next
            // call.
            if (result.isSuccess()) {
              SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
              SharedPreferences.Editor e = sharedPreferences.edit();
              e.putInt(PREF_APP_VERSION_GCM_TOKEN, appVersion);
              e.commit();
            }
            if (listener != null) {
              listener.onTokenSaved(result);
            }
          }
        };
        // The device is identified by Settings.Secure.ANDROID_ID, with the device type constant
        // used in this class for Android.
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        request.runApiCall("add_device",
            "device_gcm_token",
            gcmToken,
            "device_id",
            deviceId,
            "device_type",
            DEVICE_TYPE_ANDROID);

      }
    } catch (PackageManager.NameNotFoundException e) {
    }

  }

  @Override
  public void getItemInfoFromUrl(String url, final GenericListener<ScrapItemResponse> listener) {
    ApiRequest<ScrapItemResponse> request = new ApiRequest<ScrapItemResponse>(mApiGlobalParams, listener) {

      @Override
      protected ApiResponse parseResponse(JSONObject json) {
        return ScrapItemResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(ScrapItemResponse result) {
        listener.onActionCompleted(result);
      }
    };
    request.runApiCall("scrape", "url", url);
  }

  @Override
  public void addItem(String url, String title, String tags, String imageUrl, final GenericListener<AddItemResponse>
      listener) {
    ApiRequest<AddItemResponse> request = new PostApiRequest<AddItemResponse>(mApiGlobalParams, listener) {

      @Override
      protected AddItemResponse parseResponse(JSONObject json) {
        return AddItemResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(AddItemResponse result) {
        // On success, the logged-in user's counters change locally: a first find adds one find,
        // otherwise one love is added.
        if (result.isSuccess()) {
          if (result.isFirstFind()) {
            // getLoggedInUser loads the stored user when nothing has loaded it since start.
            getLoggedInUser().changeTotalFinds(1);
          } else {
            getLoggedInUser().changeTotalLoves(1);
          }
        }
        // The user cache reset and the listener call run on failure too.
        CalvorixApp.clearCurrentUserCache();
        listener.onActionCompleted(result);
      }
    };
    request.runApiCall("add_item", "url", url, "title", title, "tags", tags, "image_url", imageUrl);

  }

  @Override
  public void getUser(String username, final GenericListener<UserApiResponse> listener) {
    ApiRequest<UserApiResponse> request = new ApiRequest<UserApiResponse>(mApiGlobalParams, listener) {

      @Override
      protected UserApiResponse parseResponse(JSONObject json) {
        return UserApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(UserApiResponse result) {
        listener.onActionCompleted(result);
      }
    };
    request.runApiCall("users/" + username);
  }

  @Override
  public void getNotificationList(int initialPos, Long lastId, boolean andMarkRead,
                                  final GenericListener<NotificationResponse> listener) {
    ApiRequest<NotificationResponse> request = new ApiRequest<NotificationResponse>(mApiGlobalParams, listener) {
      @Override
      protected NotificationResponse parseResponse(JSONObject json) {
        return NotificationResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(NotificationResponse result) {
        listener.onActionCompleted(result);
      }
    };
    String markSeenParam;
    if (andMarkRead) {
      markSeenParam = "1";
    } else {
      markSeenParam = "0";
    }
    // A lastId of 0 counts as no last id, so last_pk is sent only for a non-zero id.
    if (lastId == null || lastId == 0)
    {
      request.runApiCall("notifications", "app_locale", mContext.getString(R.string.app_locale), "mark_seen",
          markSeenParam, "limit", PAGE_SIZE, "offset", String.valueOf(initialPos));
    }
    else 
    {
      request.runApiCall("notifications", "app_locale", mContext.getString(R.string.app_locale), "mark_seen",
              markSeenParam, "limit", PAGE_SIZE, "offset", String.valueOf(initialPos), "last_pk", lastId.toString());      
    }
  }

  @Override
  public void getNotificationDetail(String notificationId,
                                    final GenericListener<NotificationDetailResponse> listener) {
    ApiRequest<NotificationDetailResponse> request =
        new ApiRequest<NotificationDetailResponse>(mApiGlobalParams, listener) {
          @Override
          protected NotificationDetailResponse parseResponse(JSONObject json) {
            return NotificationDetailResponse.fromJson(json);
          }

          @Override
          protected void notifyListener(NotificationDetailResponse result) {
            listener.onActionCompleted(result);
          }
        };
    request.runApiCall("notifications/" + notificationId);
  }

  @Override
  public void batchLove(final Collection<String> values, final BatchLoveListener listener) {
    ApiRequest<ApiResponse> request = new ApiRequest<ApiResponse>(mApiGlobalParams, listener) {
      @Override
      protected ApiResponse parseResponse(JSONObject json) {
        return ApiResponse.fromJson(json);
      }

      @Override
      protected void notifyListener(ApiResponse result) {
        if (result.isSuccess()) {
          listener.onBatchLoveCompleted(values);
        } else {
          listener.onError(new ApiErrorResponse(new Exception("API returned error"), 400));
        }
      }
    };
    String loveCommand = TextUtils.join("", values);
    request.runApiCall("loves/change", "love_instructions", loveCommand);
  }
}
