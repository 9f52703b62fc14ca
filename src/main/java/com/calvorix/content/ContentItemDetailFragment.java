/*
 * Shows one content item's detail page: image, name, price, shop and love count, plus up to three
 * alternative items that can be swapped into the same views. The item, its pager position and a
 * feed reference arrive as arguments, read in onCreate; onViewCreated then fills the views and the
 * alternative thumbnails. A love tap passes a login check, changes the item's status locally,
 * sends a love or unlove request and then locks out further taps briefly. The share menu sends the
 * shown item's deep link, and while the coach-mark preference is unset a coach mark is overlaid on
 * the love button.
 */
package com.calvorix.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.calvorix.BaseFragment;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.UserDetailsResponse;
import com.calvorix.datamodel.Content;
import com.calvorix.datamodel.User;
import com.calvorix.shops.ShopActivity;
import com.calvorix.utility.DisplayUtility;
import com.calvorix.utility.FontUtils;
import com.calvorix.utility.LoveButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ContentItemDetailFragment extends BaseFragment 
										implements LoveButton.LoveButtonListener,
													View.OnClickListener,
													CalvorixApi.LoveListener,
													CalvorixApi.UserListener{
	
	public interface EntityDetailsListener {
		void onNewEntityDetails(int position);
	}
	
	
	private EntityDetailsListener mEntitiyDetailsListener;
	public void setEntitiyDetailsListener( EntityDetailsListener listener) {
		mEntitiyDetailsListener = listener;
	}
	
	/**
	 * Argument key for the serialized item; the position and feed reference use the literal keys
	 * position and feedRef.
	 */
	public static final String ITEM_DATA = "item.data.serializable";
	private LoveButton mLoveButton;
	private TextView mLoveCounter;

	private Content.Item mContentItem;
	/**
	 * True while a love tap is handled and for 750 ms afterwards; onLoveClicked ignores taps while
	 * it is set, and loadContentDetails clears it.
	 */
	private boolean mLoving;
	/**
	 * Stays -1 when the fragment has no arguments.
	 */
	private int mPosition = -1;
	/**
	 * Feed reference attached to the buy, love and unlove analytics events.
	 */
	private String mFeedRef = "";
	private boolean mLoveClicked = false;
	
	/**
	 * Null until onCreateOptionsMenu runs; loadContentDetails replaces its share intent only once
	 * it exists.
	 */
	private MenuItem mOptionItemShare;
		
	/**
	 * Index 0 holds the original item and indices 1 to 3 its first alternatives, matching
	 * alternativeIndex in onClick.
	 */
	private List<Content.Item> mAlternatives;
	
	public Content.Item getContentItem() {
		return mContentItem;
	}

	public ContentItemDetailFragment() {
		
	}
	
	/**
	 * Arguments survive fragment recreation, so the item travels as a Serializable in the bundle
	 * instead of a field.
	 */
	public static ContentItemDetailFragment newInstance(Content.Item contentItem, int position, String feedRef) {
		ContentItemDetailFragment f = new ContentItemDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(ITEM_DATA, contentItem);
		args.putInt("position", position);
		args.putString("feedRef", feedRef);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mContentItem = (Content.Item) args.getSerializable(ITEM_DATA);
			mPosition = args.getInt("position", -1);
			mFeedRef = args.getString("feedRef");
		}
	}
	
	@Override
	public View onCreateView(	LayoutInflater inflater, 
								ViewGroup container, 
								Bundle savedInstanceState) {
		// Needed for onCreateOptionsMenu to be called, which is where the share item is found.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment__content_item_detail, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both loaders call getView(), which only returns the view from this point on, not inside
		// onCreateView.
		loadContentDetails(mContentItem);
		loadAlternatives();
	}
	
	
	
	/**
	 * Does nothing until loadContentDetails has found the button.
	 */
	public void updateLoveButton(String loved) {
		if (mLoveButton !=null)
			mLoveButton.setLoved(loved);
	}
	
	/**
	 * Shows the given item in the detail views and makes it mContentItem; onClick calls it again
	 * to swap in an alternative, which is why the share intent is refreshed here as well. A love
	 * count of zero or less hides the counter.
	 */
	private void loadContentDetails(Content.Item contentItem) {
		mContentItem=contentItem;
		if (mOptionItemShare!=null)
			((ShareActionProvider)mOptionItemShare.getActionProvider()).setShareIntent(getShareIntent());
		
		View v = getView();
        mLoveButton = (LoveButton) v.findViewById(R.id.btnLove);
        
        // show the love button coach mark once, after the button has been laid out
        if (!LoveButton.Prefs.isCoachMarkShown(getActivity())) {
        	// The preference is set before the listener fires, so the coach mark is not scheduled
        	// again on later pages.
        	LoveButton.Prefs.setCoachMarkShown(getActivity(),true);
        	mLoveButton.getViewTreeObserver().addOnGlobalLayoutListener(
        			 new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// removeOnGlobalLayoutListener exists only from Jelly Bean, and earlier
					// versions use the older name; removing the listener first makes onCoachMark
					// run just once.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mLoveButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mLoveButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					onCoachMark();
				}
			});
        }
        
        mLoveButton.setListener(this);
        updateLoveButton(contentItem.getLovedStatus());
    	
        mLoveCounter = (TextView) v.findViewById(R.id.tvNumLoves);
        if (mContentItem.getNumLoves() <= 0) {
        	mLoveCounter.setVisibility(View.INVISIBLE);
        } else {
        	mLoveCounter.setVisibility(View.VISIBLE);
        	mLoveCounter.setText(String.valueOf(mContentItem.getNumLoves()));
        }
        
        TextView tv = (TextView) v.findViewById(R.id.itemTitle);
        tv.setText(mContentItem.getName().toUpperCase(Locale.ENGLISH));
        
        tv = (TextView) v.findViewById(R.id.itemPrice);
        // The price is shown after a euro sign.
        tv.setText("\u20AC " + mContentItem.getPriceFmt()); 
        
        tv = (TextView) v.findViewById(R.id.tvShopUrl);
        tv.setText("At " + mContentItem.getSiteName());
        
        // The main image is requested at the display's maximum width.
        int size = DisplayUtility.getMaxWidth(getActivity());
        
        CalvorixApp.loadImage("content", mContentItem.getImageURI(size), (ImageView)v.findViewById(R.id.entityImage));
        v.findViewById(R.id.btnBuy).setOnClickListener(this);
        v.findViewById(R.id.tvShopUrl).setOnClickListener(this);
        
        
        v.findViewById(R.id.ivOriginal).setOnClickListener(this);
        v.findViewById(R.id.ivAlternative1).setOnClickListener(this);
        v.findViewById(R.id.ivAlternative2).setOnClickListener(this);
        v.findViewById(R.id.ivAlternative3).setOnClickListener(this);
        
        // Clears the love lockout so a newly shown item can be loved straight away.
        mLoving = false;
	}
	
	/**
	 * Thumbnails are requested at the original image view's current width. Each slot shows only if
	 * that many alternatives exist; for example, two alternatives fill slots 1 and 2 and hide slot
	 * 3. Alternatives past the third are not shown.
	 */
	private void loadAlternatives() {
		View v = getView();
		int size = v.findViewById(R.id.ivOriginal).getWidth();
		
		CalvorixApp.loadImage("content", mContentItem.getImageURI(size), (ImageView)v.findViewById(R.id.ivOriginal));
		
		mAlternatives = new ArrayList<Content.Item>();
		mAlternatives.add(mContentItem);
		ArrayList<Content.Item> list = mContentItem.getAlternatives();
		
		int len = list==null?0:list.size();
		ImageView iv = (ImageView) v.findViewById(R.id.ivAlternative1);
		if (len > 0) {
			mAlternatives.add(list.get(0));
			CalvorixApp.loadImage("content", list.get(0).getImageURI(size), iv);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.INVISIBLE);
		}
		iv = (ImageView) v.findViewById(R.id.ivAlternative2);
		if (len > 1) {
			mAlternatives.add(list.get(1));
			CalvorixApp.loadImage("content", list.get(1).getImageURI(size), iv);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.INVISIBLE);
		}
		iv = (ImageView) v.findViewById(R.id.ivAlternative3);
		if (len > 2) {
			mAlternatives.add(list.get(2));
			CalvorixApp.loadImage("content", list.get(2).getImageURI(size), iv);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tvShopUrl:
			case R.id.btnBuy:
			case R.id.findItHereButton:
				// Buy, shop link and find-it-here all open the item's URI with ACTION_VIEW.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(mContentItem.getUri());
				startActivity(i);
				CalvorixApp.analyticsEvent("Content item action", "buy", mFeedRef);
				break;
			case R.id.ivOriginal:
			case R.id.ivAlternative1:
			case R.id.ivAlternative2:
			case R.id.ivAlternative3:
				// All four selection indicators are hidden so that only the tapped one is shown
				// below.
				getView().findViewById(R.id.indicatorOriginal).setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.indicatorAlternative1).setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.indicatorAlternative2).setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.indicatorAlternative3).setVisibility(View.INVISIBLE);
				// Defaults to the original at index 0; for example, tapping the second alternative
				// gives index 2 and loads mAlternatives.get(2).
				int alternativeIndex=0;
				int indicatorId = R.id.indicatorOriginal;
				switch(v.getId()) {
				case R.id.ivAlternative1:
					alternativeIndex = 1;
					indicatorId = R.id.indicatorAlternative1;
					break;
				case R.id.ivAlternative2:
					alternativeIndex = 2;
					indicatorId = R.id.indicatorAlternative2;
					break;
				case R.id.ivAlternative3:
					indicatorId = R.id.indicatorAlternative3;
					alternativeIndex = 3;
					break;
				}
				getView().findViewById(indicatorId).setVisibility(View.VISIBLE);
				// Only the main detail views change; the thumbnails keep what loadAlternatives
				// showed.
				loadContentDetails(mAlternatives.get(alternativeIndex));
				CalvorixApp.analyticsEvent("Content item action", "alternative clicked", String.valueOf(alternativeIndex));
				break;
				
			case R.id.foundAt:
				Intent intent = new Intent(getActivity(), ShopActivity.class);
				// Before Honeycomb an existing shop activity is reordered to the front instead of
				// being started again.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				getActivity().startActivity(intent);
				break;
		}
	}
	@Override
	public synchronized void onLoveClicked(String loved, boolean privately) {
		if (ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
			if (!mLoving) {
				mLoveButton.setEnabled(false);
				mLoving = true;
				if (loved==null) {
					CalvorixApp.analyticsEvent("Content item action", "unlove", mFeedRef);
					mContentItem.changeLoveStatus(null);
					ApiFactory.getLoveInstance().unlove(mContentItem.getEntityId(),0L, CalvorixApi.LoveLocation.api_android_content_detail, this);
				} else {
					CalvorixApp.analyticsEvent("Content item action", "love", mFeedRef);
					mContentItem.changeLoveStatus(privately?"private":"public");
					ApiFactory.getLoveInstance().love(mContentItem.getEntityId(), 0L, CalvorixApi.LoveLocation.api_android_content_detail, privately, this);					
					getCalvorixActivity().maybeShowShareOnFacebookDialog();
				}
				
				if (mContentItem.getNumLoves()<=0) {
		        	mLoveCounter.setVisibility(View.INVISIBLE);
		        } else {
		        	mLoveCounter.setVisibility(View.VISIBLE);
		        	mLoveCounter.setText(""+mContentItem.getNumLoves());
		        }
				
				mLoveClicked = true;
				// re-enable the button after a short delay to avoid repeated taps
				mLoveButton.postDelayed(new Runnable(){
					@Override
					public void run() {
						mLoving = false;
						mLoveButton.setEnabled(true);
					}
				}, 750L);
			} 
		} else {
			// Without a logged-in user the button is reset to not loved and a login dialog is
			// shown.
			mLoveButton.setLoved(null);
			CalvorixApp.showLoginRequiredDialog(getCalvorixActivity());
		}
		
	}

	@Override
	public void onLoveCompleted(String loveStatus) {	
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Keeps the share item so loadContentDetails can replace its intent when an alternative is
		// shown.
		mOptionItemShare = menu.findItem(R.id.menu_share);
		ShareActionProvider shareActionProvider = (ShareActionProvider) mOptionItemShare.getActionProvider();
		shareActionProvider.setShareIntent(getShareIntent());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every options item as handled by this fragment.
		return true;
	}
	
	private Intent getShareIntent() {
		// Plain-text ACTION_SEND carrying the item's deep link; with no item the intent has no
		// text.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		if (mContentItem!=null)
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mContentItem.getDeeplink());
		return sharingIntent;
	}

	@Override
	public void onUserDetailsReady(UserDetailsResponse result) {
		// Fills the profile image and display name from the returned user details.
		User found = result.getUserDetails();
		CalvorixApp.loadImage("profile", found.getProfileURI(), (ImageView) getView().findViewById(R.id.profileImage));

		TextView firstFoundBy = (TextView) getView().findViewById(R.id.firstFoundBy);
		firstFoundBy.setText(found.getDisplayName());
	}

	@SuppressLint("NewApi")
	public void onCoachMark() {
		ViewGroup floatingDialogContainer = (ViewGroup) mLoveButton.getRootView();
		
		final View floatingDialog = getActivity().getLayoutInflater().inflate(R.layout.item_detail_coach_mark, floatingDialogContainer, false);
		floatingDialog.setVisibility(View.INVISIBLE);
		floatingDialogContainer.addView(floatingDialog);
		
		int[] buttonPos = new int[2];
		mLoveButton.getLocationOnScreen(buttonPos);
		
		int yOffset = buttonPos[1];
		int xOffset = buttonPos[0];
		
		// place a dummy love button exactly over the real one
		final View dummyLoveButton = floatingDialog.findViewById(R.id.dummyLoveButton);
		if (dummyLoveButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dummyLoveButton.getLayoutParams();
			params.topMargin = yOffset;
			params.leftMargin = xOffset;
			params.width = mLoveButton.getWidth();
			params.height = mLoveButton.getHeight();
			dummyLoveButton.setLayoutParams(params);
		}
		
		if (getActivity().getResources().getBoolean(R.bool.menu_always_visible)) {
			final View coachMark = floatingDialog.findViewById(R.id.coachMark);
			
			if (coachMark.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) coachMark.getLayoutParams();
				
				params.width = mLoveButton.getWidth() + Math.round(getActivity().getResources().getDimension(R.dimen.general_spacing));
				coachMark.setLayoutParams(params);
			}
		}
		FontUtils.setCustomFont(getActivity(), floatingDialog.findViewById(R.id.coachMarkText));
		
		Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.animator.fade_in);
		fadeIn.setDuration(1000L);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				View.OnClickListener ocl = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						floatingDialog.setVisibility(View.GONE);
						
					}
				};
				floatingDialog.setOnClickListener(ocl);
				dummyLoveButton.findViewById(R.id.btnLoveMain).setOnClickListener(ocl);
				dummyLoveButton.findViewById(R.id.btnLoveTypeChange).setOnClickListener(ocl);
			}
		});
		floatingDialog.startAnimation(fadeIn);
		floatingDialog.setVisibility(View.VISIBLE);
		
		
	}
}
