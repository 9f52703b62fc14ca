/*
 * Fills the profile header banner for a user. When the user has a header, setValues loads the
 * header image through Picasso at a size derived from the screen width; otherwise it hides the
 * wrapper so the banner takes no space.
 */
package com.calvorix.users;

import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calvorix.R;
import com.calvorix.datamodel.User;
import com.calvorix.handlers.BaseViewHandler;
import com.calvorix.utility.DisplayUtility;
import com.calvorix.utility.ImageViewResponsive;
import com.calvorix.utility.ResizableImageURI;
import com.squareup.picasso.Picasso;

public class UserHeaderHandler extends BaseViewHandler {

   private User mUser;
   private View mView;
   public static final String USER = "extra.user.serializable";

   private SherlockFragmentActivity mActivity;

   public UserHeaderHandler(SherlockFragmentActivity activity, View view) {
      mActivity = activity;
      mView = view;
   }

   public void setValues(User user) {
      mUser = user;
      View view = mView;

      ImageViewResponsive headerImageView = (ImageViewResponsive) view.findViewById(R.id.profileHeaderImage);
      FrameLayout headerWrapperView = (FrameLayout) view.findViewById(R.id.profileHeaderWrapper);
      if (mUser.hasProfileHeader()) {
         int maxWidth = DisplayUtility.getMaxWidth(mActivity);
         final float screenratio = 31f;// header aspect ratio is 3.1
         // The integer cast applies before multiplying by 10, so the height is rounded down to a
         // multiple of 10: if getMaxWidth returns 1080, 1080 / 31 = 34.8 is cut to 34, giving 340,
         // and max_width becomes (int) (340 * 3.1) = 1054.
         int max_height = (int)((float) maxWidth / screenratio) * 10;
         final int max_width = (int)(max_height * 3.1f);

         ResizableImageURI imageURI = mUser.getHeaderImage();
         String userProfileImageURL = imageURI.getImage(max_width, max_height).toString();
         headerWrapperView.setVisibility(View.VISIBLE);

         Picasso.with(view.getContext())
               .load(userProfileImageURL)
               .placeholder(R.drawable.item_unknown)
               .error(R.drawable.item_unknown)
               .into(headerImageView);
      }
      else {
         headerWrapperView.setVisibility(View.GONE);
      }
   }
}
