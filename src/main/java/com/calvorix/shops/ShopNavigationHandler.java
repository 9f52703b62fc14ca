/*
 * Drives a shop header view: the shop image, name, follower count, follow button and, if the
 * layout has them, the popular and latest tab buttons. setValues wires the click listeners, fills
 * the views through updateData and marks the current tab. A follow tap starts siteFollow or
 * siteUnfollow with this handler as listener and flips the button label at once. onFollowCompleted
 * then stores the new status, clears the aggregated cache and redraws. onError shows the message
 * and redraws from the unchanged status. Tab taps ask the activity, cast to ShopActivity, to
 * switch fragments.
 */
package com.calvorix.shops;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.dao.AggregatedCache;
import com.calvorix.datamodel.Shop;
import com.calvorix.handlers.BaseViewHandler;
import com.calvorix.utility.DisplayUtility;

public class ShopNavigationHandler extends BaseViewHandler implements CalvorixApi.FollowListener,
        View.OnClickListener {

	public final static String SHOP = "extra.shop.serializable";

	private Shop mShop;
	private Integer mShopTab;

	private SherlockFragmentActivity mActivity;
	private View mTabPopular;

    private View mView;
	
	public ShopNavigationHandler(SherlockFragmentActivity activity, View rootView) {
	    mActivity = activity;
	    mView = rootView;
	}

	/**
	 * mTabPopular is looked up here, so setSelected has no effect until setValues has run.
	 */
	public void setValues(Shop shop, Integer shopTab) {
		mShop = shop;
		mShopTab = shopTab;
		mView.findViewById(R.id.followButton).setOnClickListener(this);
        mView.findViewById(R.id.shopCountFollowers).setOnClickListener(this);
		mTabPopular = mView.findViewById(R.id.shopTabPopular);
		// The tab buttons are optional in the layout. If the popular tab is absent, the latest tab
		// is not wired either.
		if (mTabPopular != null) {
			mTabPopular.setOnClickListener(this);
			mView.findViewById(R.id.shopTabLatest).setOnClickListener(this);
		}
		updateData(shop);		
		setSelected(mShopTab);
	}
	
	public void setSelected (Integer shopTab){
		if (mTabPopular != null) {
			// Only marks the matching tab as selected and never clears the other one. Any other
			// tab value selects nothing.
			if (shopTab == ShopActivity.POPULAR_TAB) {
				mView.findViewById(R.id.shopTabPopular).setSelected(true);
			} else if (shopTab == ShopActivity.LATEST_TAB) {
				mView.findViewById(R.id.shopTabLatest).setSelected(true);
			}
		}
	}
	
	public void updateData (Shop shop) {
        mShop = shop;
        // The button is disabled while the info loads, and displayFollowOrUnfollow at the end of
        // this method enables it again.
        mView.findViewById(R.id.followButton).setEnabled(false);
        loadShopMainInfo();
        displayFollowOrUnfollow();
	}
	
	private void loadShopMainInfo() {
	    View v = mView;
        ImageView shopImage = (ImageView) v.findViewById(R.id.shopImage);
        // The image is requested at the pixel size of the image_small dimension.
        int shopImageSize = DisplayUtility.dimenInPx(mActivity, R.dimen.image_small);
        CalvorixApp.loadImage("profile", mShop.getImage().getImage(shopImageSize), shopImage);
        
        TextView shopName = (TextView) v.findViewById(R.id.shopName);
        shopName.setText(mShop.getDisplayName());
        
        TextView followers = (TextView) v.findViewById(R.id.shopCountFollowers);
        // A count of exactly 1 uses the singular string. Any other count, 0 included, is
        // prettified and formatted into the plural string.
        if(mShop.getFollowers()==1){
            followers.setText(R.string.number_follower);
        }
        else {
            String prettifyNumber = CalvorixApp.prettifyNumber(mShop.getFollowers());
            String formatted = mActivity.getString(R.string.number_followers,prettifyNumber);
            followers.setText(formatted);
        } 
	  
    }
  

	public void displayFollowOrUnfollow(){
	    // Any exception here is caught and ignored, for example when followButton is missing from
	    // the layout. The button then stays as it was.
	    try {
	        Button button = (Button) mView.findViewById(R.id.followButton);
	        button.setEnabled(true);
	        button.setOnClickListener(this);
	        if(mShop.isFollowing()){
	            showUnfollow(button);
	        }
	        else{
	            showFollow(button);
	        }
	    }
	    catch(Exception e){}
	}
	
    @SuppressLint("NewApi")
    private void showUnfollow(Button button) {
        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable. The version check is why the NewApi lint warning is suppressed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            button.setBackgroundDrawable(mActivity.getResources()
                    .getDrawable(R.drawable.button_dark_medium));
        }
        else {
            button.setBackground(mActivity.getResources()
                    .getDrawable(R.drawable.button_dark_medium));
        }
        button.setText(R.string.following_caps);
    }

    @SuppressLint("NewApi")
    private void showFollow(Button button) {
        // Uses the same version split as showUnfollow, with the non-following drawable and label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackgroundDrawable(mActivity.getResources()
                    .getDrawable(R.drawable.button_dark));
        }
        else {
            button.setBackground(mActivity.getResources()
                    .getDrawable(R.drawable.button_dark));
        }
        button.setText(R.string.follow_caps);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.followButton:
            	// A logged-out user gets the login-required dialog, and no request is sent.
            	if(ApiFactory.getInstance().doubleCheckForUserLoggedIn()){
            		// The button is disabled right after the request starts so it cannot be tapped
            		// twice. onFollowCompleted or onError enables it again.
            		Button button = (Button) v.findViewById(R.id.followButton);
                    // The request direction comes from the stored status. For example, if
                    // isFollowing() is true, siteUnfollow is sent and the button shows the follow
                    // label.
                    boolean following = mShop.isFollowing();
                    if(following){
                    	ApiFactory.getInstance().siteUnfollow(mShop.getDomain(), this);
                        // The label is flipped before the server answers, and onFollowCompleted
                        // or onError then sets the real status.
                        showFollow(button);
                        button.setEnabled(false);
                        CalvorixApp.analyticsUiEvent("unfollow","shop");
                    }
                    else{
                    	ApiFactory.getInstance().siteFollow(mShop.getDomain(), this);
                        showUnfollow(button);
                        button.setEnabled(false);
                        CalvorixApp.analyticsUiEvent("follow","shop");
                    }
            	}
            	else{
            		CalvorixApp.showLoginRequiredDialog(mActivity);
            	}
            	break;
            // The tab cases cast the activity to ShopActivity, so this handler must be attached to
            // a ShopActivity when tabs are present.
            case R.id.shopTabPopular:
            	((ShopActivity) mActivity).updateFragment(ShopActivity.POPULAR_TAB);
            	break;
            case R.id.shopTabLatest:
            	((ShopActivity) mActivity).updateFragment(ShopActivity.LATEST_TAB);
            	break;
        }        
	}

	@Override
    public void onFollowCompleted(boolean followStatus) {
        // The status reported by the server replaces the local one, whatever label the click set.
        mShop.changeFollowStatus(followStatus);
        AggregatedCache.getInstance().clear(mActivity);
        // updateData redraws the header and re-enables the button from the updated shop.
        updateData(mShop);
    }
	
	@Override
    public void onError(ApiErrorResponse result) {
	    try {
	        // A failure while showing the toast is ignored, so the redraw below still runs.
	        Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_LONG).show();
	    }
	    catch(Exception e){}
	    // Restores the label from mShop's unchanged status, which undoes the change made at click
	    // time, and re-enables the button.
	    displayFollowOrUnfollow();
    }



}
