/*
 * Drives the profile's top section: avatar, name, follower and following counts, tab labels, the
 * three tabs and the follow button. setValues must run first, since it looks up the button and
 * tabs and wires their clicks; updateData then redraws from a User and resets the button. A follow
 * click flips the button at once, notifies the activity and calls the API with this object as
 * listener. onFollowCompleted stores the result, clears the aggregated cache and redraws, while
 * onError shows the message and rebuilds the button from the unchanged user.
 */
package com.calvorix.users;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.dao.AggregatedCache;
import com.calvorix.datamodel.User;
import com.calvorix.handlers.BaseViewHandler;
import com.calvorix.utility.DisplayUtility;

public class UserNavigationHandler extends BaseViewHandler  implements CalvorixApi.FollowListener, View.OnClickListener {

   private User mUser;
   private View mView;
   private Button mFollowButton;
   public static final String USER = "extra.user.serializable";
   private BaseActivity mActivity;
   private TextView mTabLoves, mTabFinds, mTabAbout;
   private Integer mProfileTab;

   public UserNavigationHandler(BaseActivity activity, View view) {
      mActivity = activity;
      mView = view;
   }

   public void setValues(User user, Integer profileTab) {
      mUser = user;
      mProfileTab = profileTab;

      mFollowButton = (Button) mView.findViewById(R.id.followButton);
      mFollowButton.setOnClickListener(this);

      mView.findViewById(R.id.profileCountFollowers).setOnClickListener(this);
      mView.findViewById(R.id.tvFollowers).setOnClickListener(this);
      mView.findViewById(R.id.profileCountFollowing).setOnClickListener(this);
      mView.findViewById(R.id.tvFollowing).setOnClickListener(this);
      mTabLoves = (TextView) mView.findViewById(R.id.profileTabLoves);
      // The tabs exist only in some layouts, so each is wired only when found; whether the about
      // tab is present decides below whether a selection is shown.
      if (mTabLoves != null) {
         mTabLoves.setOnClickListener(this);
      }
      mTabFinds = (TextView) mView.findViewById(R.id.profileTabFinds);
      if (mTabFinds != null) {
         mTabFinds.setOnClickListener(this);
      }
      mTabAbout = (TextView) mView.findViewById(R.id.profileTabAboutMe);
      if (mTabAbout != null) {
         mTabAbout.setOnClickListener(this);
      }
      updateData(user);

      if (mTabAbout != null) {
         setSelected(mProfileTab);
      }
   }

   /**
    * Tab indexes are 0 for loves, 1 for finds and 2 for about, the same numbers onClick passes to
    * updateFragment. These comparisons unbox the Integer, so it must not be null, and all three
    * tabs must exist.
    */
   public void setSelected(Integer profileTab) {
      mTabAbout.setSelected(profileTab == 2);
      mTabFinds.setSelected(profileTab == 1);
      mTabLoves.setSelected(profileTab == 0);
   }

   public void updateData(User user) {
      this.mUser = user;
      // Disabled here and enabled again inside displayFollowOrUnfollow only when the button is
      // shown, so on one's own profile it stays disabled and hidden.
      mView.findViewById(R.id.followButton).setEnabled(false);

      loadProfileMainInfo();
      displayFollowOrUnfollow();
   }

   private void loadProfileMainInfo() {
      View view = mView;
      ImageView profileImage = (ImageView) view.findViewById(R.id.profileImage);
      int imageSizePx = DisplayUtility.dimenInPx(mActivity, R.dimen.image_small);
      CalvorixApp.loadImage("profile", mUser.getProfileImage().getImage(imageSizePx),
            profileImage, true);

      TextView profileUsername = (TextView) view.findViewById(R.id.profileUsername);
      profileUsername.setText(mUser.getDisplayName());

      TextView profileFollowers = (TextView) view.findViewById(R.id.profileCountFollowers);
      profileFollowers.setText(CalvorixApp.prettifyNumber(mUser.getFollowers()));

      // Both tab labels are set under the loves-tab check, so the finds tab is expected wherever
      // the loves tab is.
      if (mTabLoves != null) {
         mTabLoves.setText(ProfileActivity.getLovesTabString(mUser));
         mTabFinds.setText(ProfileActivity.getFindsTabString(mUser));
      }

      TextView profileFollowing = (TextView) view.findViewById(R.id.profileCountFollowing);
      profileFollowing.setText(CalvorixApp.prettifyNumber(mUser.getFollowing()));
   }

   public void displayFollowOrUnfollow() {
      User loggedInUser = ApiFactory.getInstance().getLoggedInUser();
      // Logged-out viewers still see the button, and clicking it leads to the login dialog; the
      // button is hidden only on one's own profile.
      if (loggedInUser == null || mUser.getId() != loggedInUser.getId()) {
         mFollowButton.setVisibility(View.VISIBLE);
         mFollowButton.setEnabled(true);
         // For a user already followed, the button shows the following label, and clicking it then
         // unfollows.
         if (mUser.isFollowing()) {
            showUnfollow();
         } else {
            showFollow();
         }

      } else {
         mFollowButton.setVisibility(View.GONE);
      }

   }

   @SuppressLint("NewApi")
   public void showUnfollow() {
      // setBackground exists only from Jelly Bean on; older releases need the deprecated
      // setBackgroundDrawable, and the lint suppression covers the newer call.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
         mFollowButton.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.button_dark_medium));
      } else {
         mFollowButton.setBackground(mActivity.getResources().getDrawable(R.drawable.button_dark_medium));
      }

      mFollowButton.setText(R.string.following_caps);
   }

   @SuppressLint("NewApi")
   public void showFollow() {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
         mFollowButton.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.button_dark));
      } else {
         mFollowButton.setBackground(mActivity.getResources().getDrawable(R.drawable.button_dark));
      }
      mFollowButton.setText(R.string.follow_caps);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.followButton:
            // The button is flipped immediately, before the server answers, and disabled until
            // onFollowCompleted or onError re-enables it. The activity is told right away so its fragments
            // can update.
            if (ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
               boolean isFollowing = mUser.isFollowing();
               if (isFollowing) {
                  ApiFactory.getInstance().unfollow(mUser.getId(), this);
                  showFollow();
                  mFollowButton.setEnabled(false);
                  activityFollowChanged(false);

                  CalvorixApp.analyticsUiEvent("unfollow", "user");
               } else {
                  ApiFactory.getInstance().follow(mUser.getId(), this);
                  showUnfollow();
                  mFollowButton.setEnabled(false);
                  activityFollowChanged(true);

                  CalvorixApp.analyticsUiEvent("follow", "user");
               }
            } else {
               CalvorixApp.showLoginRequiredDialog(mActivity);
            }

            break;

         // The count and its label share one action; this case and the tab cases cast the activity
         // to ProfileActivity, so the handler works only inside that activity.
         case R.id.profileCountFollowers:
         case R.id.tvFollowers:
            ((ProfileActivity) mActivity).openFollowers();
            break;

         case R.id.profileCountFollowing:
         case R.id.tvFollowing:
            ((ProfileActivity) mActivity).openFollowing();
            break;

         case R.id.profileTabLoves:
            ((ProfileActivity) mActivity).updateFragment(0);

            break;
         case R.id.profileTabFinds:
            ((ProfileActivity) mActivity).updateFragment(1);

            break;
         case R.id.profileTabAboutMe:
            ((ProfileActivity) mActivity).updateFragment(2);

            break;
      }
   }

   public void followChanged(boolean following) {
      if (following) {
         showUnfollow();
      } else {
         showFollow();
      }
   }

   public void activityFollowChanged(boolean following) {
      mActivity.followChanged(following);
   }

   @Override
   public void onFollowCompleted(boolean result) {
      // The server's answer replaces the optimistic state, and AggregatedCache is cleared so
      // entries stored before the follow change are dropped.
      mUser.changeFollowStatus(result);

      AggregatedCache.getInstance().clear(mActivity);
      updateData(mUser);
   }

   @Override
   public void onError(ApiErrorResponse errorResponse) {
      // Any exception from building or showing the toast is swallowed, so the button is still
      // restored below.
      try {
         Toast.makeText(mActivity, errorResponse.getMessage(), Toast.LENGTH_LONG).show();
      } catch (Exception ne) {
         ;
      }
      // The click did not change mUser, so this redraws the button from the user's earlier follow
      // state and re-enables it, undoing the optimistic flip.
      displayFollowOrUnfollow();
   }
}
