/*
 * Declares the backend client's contract. Each call returns nothing and reports through a
 * listener. Every listener interface extends ErrorListener, so a failed call reaches onError
 * instead of the success callback. Paged calls take an int position and a boxed Long lastId, so
 * null is a possible lastId. LoveApi builds its love instructions for batchLove from the
 * LoveLocation names. getAuthToken feeds the user_token field that ApiRequest adds to every
 * request.
 */
package com.calvorix.api;

import android.content.Context;

import com.calvorix.api.responses.AddItemResponse;
import com.calvorix.api.responses.AggregatedResponse;
import com.calvorix.api.responses.ApiResponse;
import com.calvorix.api.responses.ContentApiResponse;
import com.calvorix.api.responses.EntitiesApiResponse;
import com.calvorix.api.responses.EntityDetailsResponse;
import com.calvorix.api.responses.FacebookFriendsResponse;
import com.calvorix.api.responses.GlobalSearchResponse;
import com.calvorix.api.responses.LovesApiResponse;
import com.calvorix.api.responses.NotificationDetailResponse;
import com.calvorix.api.responses.NotificationResponse;
import com.calvorix.api.responses.ScrapItemResponse;
import com.calvorix.api.responses.ShopDetailsResponse;
import com.calvorix.api.responses.ShopsApiResponse;
import com.calvorix.api.responses.UserApiResponse;
import com.calvorix.api.responses.UserDetailsResponse;
import com.calvorix.api.responses.UsersApiResponse;
import com.calvorix.datamodel.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The backend calls. Every listener also gets onError when the call fails.
 */
public interface CalvorixApi {

  /**
   * Where a love was made; the name is sent as the love's location.
   */
  enum LoveLocation {
    /**
     * LoveApi concatenates the constant into the instruction, so each constant's name is the exact
     * text the server receives as the location. For example, an unlove of entity 123 with
     * influencer 0 from search sends "123:0::0:api_android_search,". Renaming a constant changes
     * what is sent.
     */
    api_android_default,
    api_android_aggregated,
    api_android_content_all,
    api_android_content_detail,
    api_android_fresh_finds,
    api_android_latest_loves,
    api_android_loves_i_follow,
    api_android_popular,
    api_android_profile_loves,
    api_android_profile_finds,
    api_android_search,
    api_android_shop_latest,
    api_android_shop_popular
  }

  /**
   * The four content feeds report through this listener: all content, following, a user's saved
   * content and a publisher's content.
   */
  interface ContentListener extends ErrorListener {
    void onContentReady(ContentApiResponse result);
  }

  interface GiveAwayListener extends ErrorListener {
    void onGiveAwayCompleted(boolean success, String error);
  }

  interface LovesListener extends ErrorListener {
    void onLovesReady(LovesApiResponse result);
  }

  /**
   * Fresh items, popular items, a user's finds and a shop's popular and latest entities all report
   * through this listener.
   */
  interface EntitiesListener extends ErrorListener {
    void onEntitiesReady(EntitiesApiResponse result);
  }

  interface AggregatedListener extends ErrorListener {
    void onAggregatedReady(AggregatedResponse result);
  }

  interface UsersListener extends ErrorListener {
    void onUsersReady(UsersApiResponse result);
  }

  /**
   * Publishers come back in the same UsersApiResponse type as users. Only the callback name
   * differs, so one class can implement both this and UsersListener without the methods clashing.
   */
  interface PublishersListener extends ErrorListener {
    void onPublishersReady(UsersApiResponse result);
  }

  interface EntityListener extends ErrorListener {
    void onEntityDetailsReady(EntityDetailsResponse result);
  }

  interface UserListener extends ErrorListener {
    void onUserDetailsReady(UserDetailsResponse result);
  }

  interface ShopListener extends ErrorListener {
    void onShopDetailsReady(ShopDetailsResponse result);
  }

  interface ShopsListener extends ErrorListener {
    void onShopsReady(ShopsApiResponse result);
  }

  /**
   * errors maps string keys to lists of strings. The parameter is a HashMap, not a Map, so
   * implementations must build that exact type.
   */
  interface SignupListener extends ErrorListener {
    void onSignupCompleted(boolean success, HashMap<String, ArrayList<String>> errors);
  }

  interface LoginListener extends ErrorListener {
    void onLoginCompleted(boolean success, String message);
  }

  /**
   * follow, unfollow, siteFollow and siteUnfollow all report through this one flag, whether the
   * target is a user id or a shop domain.
   */
  interface FollowListener extends ErrorListener {
    void onFollowCompleted(boolean following);
  }

  interface PublisherFollowListener extends ErrorListener {
    void onPublisherFollowCompleted(boolean saved);
  }

  interface ContentSaveListener extends ErrorListener {
    void onContentSaveCompleted(long contentId, boolean saved);
  }

  interface FacebookFriendsListener extends ErrorListener {
    void onFacebookFriendsReady(FacebookFriendsResponse result);
  }

  /**
   * followUsers reports through this. Its onActionCompleted(boolean) shares a name with
   * GenericListener's onActionCompleted(T), so a class implementing both gets two overloads rather
   * than one method.
   */
  interface ActionListener extends ErrorListener {
    void onActionCompleted(boolean success);
  }

  interface GcmListener extends ErrorListener {
    void onTokenSaved(ApiResponse result);
  }

  /**
   * This is the typed result callback for the search, scrape, add-item, user lookup and
   * notification calls. T is the response class named in each signature.
   */
  interface GenericListener<T> extends ErrorListener {
    void onActionCompleted(T result);
  }

  /**
   * LoveApi ignores values and reports only the status it fixed before sending, so what this
   * collection holds does not affect loves made through LoveApi.
   */
  interface BatchLoveListener extends ErrorListener {
    void onBatchLoveCompleted(Collection<String> values);
  }

  /**
   * loveStatus is "public", "private", or null after an unlove.
   */
  interface LoveListener extends ErrorListener {
    /**
     * LoveApi passes the status it computed before the request, not one read from the response.
     */
    void onLoveCompleted(String loveStatus);
  }

  void initialize(Context context);

  /**
   * Only lastId can be null here, since initialPos is a primitive int; the same pair recurs in
   * every paged call below.
   */
  void getAllContent(int initialPos, Long lastId, ContentListener listener);

  void getFollowingContent(int initialPos, Long lastId, ContentListener listener);

  void getUserSavedContent(int initialPos, Long lastId, ContentListener listener, long userId);

  void getPublisherContent(int initialPos, Long lastId, ContentListener listener, long publisherId);

  void enterGiveAway(long contentId, String email, GiveAwayListener listener);

  void getLatestLoves(int initialPos, Long lastId, LovesListener listener);

  void getFreshItems(int initialPos, Long lastId, EntitiesListener listener);

  void getPopularItems(int initialPos, Long lastId, EntitiesListener listener);

  void getLovesIFollow(int initialPos, Long lastId, LovesListener listener);

  void getAggregated(int initialPos, Long lastId, AggregatedListener listener);

  void getLatestLovesOfUser(long userId, int initialPos, Long lastId, LovesListener listener);

  void getLatestLovesOfUser(boolean privately, long userId, int initialPos, Long lastId,
                            LovesListener listener);

  void getFindsOfUser(long userId, int initialPos, Long lastId, EntitiesListener listener);

  void getPopularSiteEntities(String shopDomain, int initialPos, Long lastId,
                              EntitiesListener listener);

  void getLatestSiteEntities(String shopDomain, int initialPos, Long lastId,
                             EntitiesListener listener);

  void getSiteLoves(String shopDomain, long userId, int initialPos, Long lastId,
                    LovesListener listener);

  void getUserFollowers(long userId, int initialPos, Long lastId, UsersListener listener);

  void getUserFollowingUsers(long userId, int initialPos, Long lastId, UsersListener listener);

  void getUserFollowingPublishers(long userId, int initialPos, Long lastId,
                                  PublishersListener listener);

  void getEntityDetails(long id, int numLoves, int numItemsLikeThis, EntityListener listener);

  void getUserDetails(long id, UserListener listener);

  void getShopDetails(String domain, ShopListener listener);

  /**
   * Here the order is username, password, email, while ApiWebRequest.signup takes username, email,
   * password. Code forwarding from one to the other must swap the last two arguments.
   */
  void signup(String username, String password, String email, SignupListener listener);

  void login(String username, String password, LoginListener listener);

  void loginFacebook(String accessToken, LoginListener listener);

  /**
   * ApiRequest.runApiCall calls this through ApiFactory for every request and sends the result as
   * user_token. It is therefore read on whatever thread starts a request.
   */
  String getAuthToken();

  void logout();

  void follow(long userId, FollowListener listener);

  void unfollow(long userId, FollowListener listener);

  void siteFollow(String shopDomain, FollowListener listener);

  void siteUnfollow(String shopDomain, FollowListener listener);

  /**
   * Unlike the user and shop pairs, publishers use one call with a boolean direction.
   */
  void followPublisher(long publisherId, boolean follow, PublisherFollowListener listener);

  /**
   * The listener gets the contentId back with the saved flag, so a single listener can tell
   * several pending saves apart.
   */
  void saveContent(long contentId, boolean save, ContentSaveListener listener);

  User getLoggedInUser();

  boolean hasExtendedFacebookPermissions();

  void searchPeople(String searchString, int initialPos, GenericListener<GlobalSearchResponse> listener);

  void searchShops(String searchString, int initialPos, GenericListener<GlobalSearchResponse> listener);

  void searchEntities(String searchString, int initialPos, GenericListener<GlobalSearchResponse> listener);

  void searchGlobal(String searchString, int initialPos, GenericListener<GlobalSearchResponse> listener);

  void getUserShops(long userId, int initialPos, Long lastId, ShopsListener listener);

  void getMyShops(int initialPos, Long lastId, ShopsListener listener);

  void getPopularShops(int initialPos, Long lastId, ShopsListener listener);

  void getFeaturedShops(int initialPos, Long lastId, ShopsListener listener);

  void getPopularUsers(int initialPos, Long lastId, UsersListener listener);

  void getBloggers(int initialPos, Long lastId, UsersListener listener);

  void getFacebookFriends(FacebookFriendsListener listener);

  void getFacebookFriends(String accessToken, FacebookFriendsListener listener);

  void followUsers(List<String> idsToFollow, ActionListener listener);

  String getSettingsUrl();

  void saveThisIfIsLoggedInUser(User user);

  boolean doubleCheckForUserLoggedIn();

  void updateGcmToken(String gcmToken, GcmListener listener, boolean forceUpload);

  void getItemInfoFromUrl(String url, GenericListener<ScrapItemResponse> listener);

  void addItem(String url, String title, String tags, String imageUrl,
               GenericListener<AddItemResponse> listener);

  void getUser(String username, GenericListener<UserApiResponse> listener);

  void getNotificationList(int initialPos, Long lastId, boolean andMarkRead,
                           GenericListener<NotificationResponse> listener);

  void getNotificationDetail(String notificationId, GenericListener<NotificationDetailResponse> listener);

  /**
   * values are love instructions, each ending in its own ","; they are sent joined with "".
   */
  void batchLove(Collection<String> values, BatchLoveListener listener);
}
