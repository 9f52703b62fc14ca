/*
 * Shows one item page inside the detail pager: the item image, shop, love button and count, a
 * lovers grid and a "more like this" grid. The item comes in the arguments as a serialized Entity
 * or Love. onViewCreated draws it at once and requests full details, and the callback draws it
 * again with andLoadEntity false before filling both grids. Each draw stores mEntity and reports
 * the page position to the host so it can refresh its shared header. A love tap changes the
 * entity's status locally, calls the love API and locks the button for 750 ms; the first draw ever
 * also lays a coach-mark overlay over the love button.
 */
package com.calvorix.item;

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
import com.calvorix.api.responses.EntityDetailsResponse;
import com.calvorix.api.responses.UserDetailsResponse;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.Love;
import com.calvorix.datamodel.User;
import com.calvorix.shops.ShopActivity;
import com.calvorix.users.ProfileActivity;
import com.calvorix.utility.AnimUtils;
import com.calvorix.utility.DisplayUtility;
import com.calvorix.utility.FontUtils;
import com.calvorix.utility.GridViewExpandable;
import com.calvorix.utility.ImagesAdapter;
import com.calvorix.utility.LoveButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An individual item detail fragment within the {@link ItemDetailActivity}'s {@link ViewPager}
 *
 */
@SuppressLint("DefaultLocale")
public class ItemDetailFragment extends BaseFragment implements LoveButton.LoveButtonListener, View.OnClickListener,
		CalvorixApi.EntityListener, CalvorixApi.LoveListener, CalvorixApi.UserListener {

	public static final String ITEM_DATA = "item.data.serializable";

	private EntityDetailsListener mEntitiyDetailsListener;

	/**
	 * The entity currently shown, set whenever its details are loaded.
	 */
	private Entity mEntity;

	private LoveButton mLoveButton;

	private TextView mLoveCounter;

	/**
	 * Stays -1 when the fragment was created without arguments; this is the value reported to the
	 * listener.
	 */
	private int mPosition = -1;

	/**
	 * Once set, later detail loads no longer overwrite the love counter, so the count set by the
	 * tap stays on screen.
	 */
	private boolean mLoveClicked = false;

	public void setEntitiyDetailsListener( EntityDetailsListener listener ) {
		mEntitiyDetailsListener = listener;
	}

	public Entity getEntity() {
		return mEntity;
	}

	/**
	 * Factory method for the fragment.
	 */
	public static ItemDetailFragment newInstance() {
		return new ItemDetailFragment();
	}

	/**
	 * Notified when this fragment has loaded new entity details
	 */
	public interface EntityDetailsListener {

		public void onNewEntityDetails( int position );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mPosition = args.getInt("position", -1);
		}
	};

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment__item_detail, null);
	}

	/**
	 * Blocks re-entry into onLoveClicked until the delayed reset runs; loadEntityDetails also
	 * clears it on each draw.
	 */
	private boolean mLoving;

	@Override
	public void onViewCreated( View v, Bundle savedInstanceState ) {
		super.onViewCreated(v, savedInstanceState);

		Serializable data = getArguments().getSerializable(ITEM_DATA);
		Entity entity = null;
		// Anything that is not an Entity is cast to Love and unwrapped, so ITEM_DATA must hold one
		// of these two types.
		if (data instanceof Entity) {
			entity = (Entity) data;
		} else {
			Love love = (Love) data;
			entity = love.getEntity();
		}

		// A missing creator hides this page's firstFoundBy text; both branches then draw with
		// andLoadEntity true, which also asks the API for full details.
		if (entity.getCreator() == null) {
			v.findViewById(R.id.firstFoundBy).setVisibility(View.INVISIBLE);
			makeApiCall(entity);
			loadEntityDetails(entity, true);
		} else {
			loadEntityDetails(entity, true);
		}
	}

	private void makeApiCall( Entity entity ) {
		// The two counts come from grid column resources; the second is doubled, so 3 columns give
		// 6.
		ApiFactory.getInstance().getEntityDetails(entity.getEntityId(), CalvorixApp.getIntByRes(R.integer.grid_columns__we_love_it),
				CalvorixApp.getIntByRes(R.integer.grid_columns__more_like_this) * 2, this);
	}

	/**
	 * The guard matters because the listener in loadEntityDetails runs before mLoveButton is first
	 * assigned, and the host may call this from that callback.
	 */
	public void updateLoveButton( String lovedState ) {
		if (mLoveButton != null) {
			mLoveButton.setLoved(lovedState);
		}
	}

	private void loadEntityDetails( Entity entity, boolean andLoadEntity ) {
		// mEntity is set before the listener fires, because the host reads it through getEntity()
		// inside that callback.
		mEntity = entity;

		if (mEntitiyDetailsListener != null) {
			mEntitiyDetailsListener.onNewEntityDetails(mPosition);
		}
		View v = getView();

		mLoveButton = (LoveButton) v.findViewById(R.id.btnLove);

		// The flag is saved before the overlay is shown, so the coach mark appears once across all
		// pages and launches. It waits for a layout pass so the button has a screen position and
		// size.
		if (!LoveButton.Prefs.isCoachMarkShown(getActivity())) {

			LoveButton.Prefs.setCoachMarkShown(getActivity(), true);

			mLoveButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// removeGlobalOnLayoutListener was renamed in Jelly Bean
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mLoveButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mLoveButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// Runs after the listener is removed, so each registration shows the overlay
					// only once.
					onCoachMark();
				}
			});
		}

		mLoveButton.setListener(this);
		// Must come after mLoveButton is looked up, or updateLoveButton would skip a null button.
		updateLoveButton(entity.getLovedStatus());
		mLoveCounter = (TextView) v.findViewById(R.id.tvNumLoves);

		// set the text
		TextView foundAt = (TextView) v.findViewById(R.id.tvShopUrl);
		foundAt.setText("At " + mEntity.getFoundAt());

		// assign image
		int entityImageWidth = DisplayUtility.getMaxWidth(getActivity());
		CalvorixApp.loadImage("entity", mEntity.getImage().getImage(entityImageWidth),
				(ImageView) v.findViewById(R.id.entityImage));

		v.findViewById(R.id.loveClickableArea).setOnClickListener(this);
		v.findViewById(R.id.findItHereButton).setOnClickListener(this);
		v.findViewById(R.id.foundAt).setOnClickListener(this);
		v.findViewById(R.id.btnBuy).setOnClickListener(this);
		v.findViewById(R.id.tvShopUrl).setOnClickListener(this);

		if (!mLoveClicked) {
			mLoveCounter.setText("" + mEntity.getNumLoves());
		}
		// The API callback passes false here; true there would request the details again after
		// every response.
		if (andLoadEntity) {
			makeApiCall(mEntity);
		}

		//start the animation for "more like this" until it's populated
		AnimUtils.startRotateAnimation(getActivity(), getView().findViewById(R.id.moreLikeThisLoader));

		// A fresh draw lets love taps through again even if the delayed reset has not run yet.
		mLoving = false;
	}

	@Override
	public void onClick( View v ) {

		// Three ids open the redirect URL in whatever app handles it, one opens the creator
		// profile and one opens the shop page; the profile case also handles taps forwarded from
		// the host's header.
		switch (v.getId()) {
			case R.id.profileClickableArea:
				// Go to the creator's profile page
				Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					// Old devices only: bring an existing instance to the front instead of stacking a new one
					profileIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				profileIntent.putExtra("extra.user.id.long", mEntity.getCreator().getId());
				getActivity().startActivity(profileIntent);
				CalvorixApp.analyticsUiEvent("item_detail", "user");
				break;

			case R.id.tvShopUrl:
			case R.id.btnBuy:
			case R.id.findItHereButton:
				// Send the user to Buy this item
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setData(mEntity.getRedirectUrl());
				startActivity(viewIntent);
				CalvorixApp.analyticsUiEvent("item_detail", "shop_external");
				break;

			case R.id.foundAt:
				// Go to the shop details page
				Intent shopIntent = new Intent(getActivity(), ShopActivity.class);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					// Old devices only: bring an existing instance to the front instead of stacking a new one
					shopIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				shopIntent.putExtra("extra.shop.domain.string", mEntity.getFoundAt());
				getActivity().startActivity(shopIntent);
				CalvorixApp.analyticsUiEvent("item_detail", "shop");
				break;

		}
	}

	/**
	 * Runs only for a logged-in user. A null status means unlove and any other value means love,
	 * made private or public by the flag. The local status changes before the request is sent, and
	 * the counter is then read from mEntity.
	 */
	@Override
	public synchronized void onLoveClicked( String loveStatus, boolean privately ) {
		if (ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {

			if (!mLoving) {
				mLoveButton.setEnabled(false); // temporarily disable clicking, re-enabled after a delay below.
				mLoving = true;
				if (loveStatus == null) {
					// UNLOVING
					mEntity.changeLoveStatus(null);
					ApiFactory.getLoveInstance().unlove(mEntity.getEntityId(), mEntity.getUserId(),
							CalvorixApi.LoveLocation.api_android_default, this);

				} else {
					// LOVING
					mEntity.changeLoveStatus(privately ? "private" : "public");
					ApiFactory.getLoveInstance().love(mEntity.getEntityId(), mEntity.getUserId(),
							CalvorixApi.LoveLocation.api_android_default, privately, this);

					getCalvorixActivity().maybeShowShareOnFacebookDialog();
				}
				mLoveCounter.setText("" + mEntity.getNumLoves());

				// after a delay re-enable the love button to allow clicking again
				mLoveButton.postDelayed(new Runnable() {

					@Override
					public void run() {
						mLoving = false;
						mLoveButton.setEnabled(true);

					}
				}, 750);

				mLoveClicked = true;
			}

		} else {
			// User not logged in
			mLoveButton.setLoved(null);
			// The button is reset to unloved because the tap was refused.
			CalvorixApp.showLoginRequiredDialog(getCalvorixActivity());
		}

	}

	@Override
	public void onLoveCompleted( String loveStatus ) {
		// Let whoever is listening know that things have changed
		Intent intent = new Intent("com.calvorix.action.item.follow.changed");
		// Other screens can listen for this action to refresh their love state after a change.
		// Nothing is sent once the page has left its activity.
		if (getActivity() != null) {
			// The broadcast is sent only while the fragment is attached to an activity.
			getActivity().sendBroadcast(intent);
		}
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		super.onCreateOptionsMenu(menu, inflater);

		// The share intent is built from mEntity when the menu is created; the select handler
		// below builds it again in case the details have loaded since then.
		MenuItem item = menu.findItem(R.id.menu_share);

		ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
		shareActionProvider.setShareIntent(getShareIntent());
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result = true;
		// Any exception here leaves result at true.
		try {
			if (item.getItemId() == R.id.menu_share) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider.setShareIntent(getShareIntent());
			}
			result = super.onOptionsItemSelected(item);
		} catch (Exception e) {

		}

		return result;

	}

	private Intent getShareIntent() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// Without an entity the share intent carries no text.
		if (mEntity != null) {
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mEntity.getDeeplink());
		}
		return sharingIntent;
	}

	@Override
	public void onEntityDetailsReady( EntityDetailsResponse result ) {
		// populate the UI with the entity, its lovers and similar items
		try {
			// An exception in any step skips the steps after it without notice.
			loadEntityDetails(result.getEntity(), false);
			populateWeLoveIt(result);
			populateMoreLikeThis(result);
		} catch (Exception e) {

		}
	}

	@Override
	public void onUserDetailsReady( UserDetailsResponse result ) {

		// Fills this page's own profile views from the user's profile URI.
		User found = result.getUserDetails();

		// assign image
		CalvorixApp.loadImage("profile", found.getProfileURI(),
				(ImageView) getView().findViewById(R.id.profileImage));

		TextView firstFound = (TextView) getView().findViewById(R.id.firstFoundBy);
		firstFound.setText(found.getDisplayName());
	}

	public void populateWeLoveIt( EntityDetailsResponse result ) {
		View view = getView(); // retrieve new fragment view here
		List<User> usersList = result.getLovers();

		// An empty lovers list hides the whole section rather than showing an empty grid.
		if (usersList.size() == 0) {
			view.findViewById(R.id.weLoveIt).setVisibility(View.GONE);
		} else {
			GridViewExpandable grid = (GridViewExpandable) view.findViewById(R.id.weLoveItGrid);
			grid.setExpanded(true, view);

			int numColumns = CalvorixApp.getIntByRes(R.integer.grid_columns__we_love_it);
			grid.setAdapter(new ImagesAdapter(getActivity(), usersList, null, true, numColumns));
		}
	}

	public void populateMoreLikeThis( EntityDetailsResponse result ) {

		View view = getView(); // retrieve new fragment view here

		ArrayList<Entity> moreLikeThisEntities = result.getMoreLikeThis();
		
		// The flag stays true for an empty list. With three items from one shop the header reads
		// "MORE FROM" plus the shop name in upper case, while a single item from another shop
		// switches it to the generic string.
		boolean sameShop = true;
		for(Entity e : moreLikeThisEntities){
			if (!e.getFoundAt().equals(mEntity.getFoundAt())) {
				sameShop = false;
				break;
			}
		}
		
		TextView mltHeader = (TextView)view.findViewById(R.id.moreLikeThisHeader);
		if(sameShop){
			// The upper-casing uses the default locale.
			mltHeader.setText("MORE FROM " + mEntity.getFoundAt().toUpperCase());
		}else{
			mltHeader.setText(R.string.more_like_this);
		}
		
		// Stops the spinner that loadEntityDetails started, now that results are here.
		view.findViewById(R.id.moreLikeThisLoader).setVisibility(View.GONE);
		view.findViewById(R.id.moreLikeThisLoader).clearAnimation();
		
		// The empty marker is only ever made visible, and the grid is still given an adapter over
		// the empty list.
		if(moreLikeThisEntities.size() == 0){
			view.findViewById(R.id.moreLikeThisEmpty).setVisibility(View.VISIBLE);
		}

		GridViewExpandable grid = (GridViewExpandable) view.findViewById(R.id.moreLikeThisGrid);
		grid.setExpanded(true, view);

		int numColumns = CalvorixApp.getIntByRes(R.integer.grid_columns__more_like_this);
		grid.setAdapter(new ImagesAdapter(getActivity(), null, moreLikeThisEntities, false, numColumns));
	}

	public void onCoachMark() {

		// The overlay is added to the button's root view and stays there, because dismissing it
		// only sets it to GONE.
		ViewGroup floatingDialogContainer = (ViewGroup) mLoveButton.getRootView();

		final View floatingDialog = getActivity().getLayoutInflater().inflate(R.layout.item_detail_coach_mark,
				floatingDialogContainer, false);

		// Kept invisible until it has been added and placed, then shown together with the fade-in
		// at the end.
		floatingDialog.setVisibility(View.INVISIBLE);

		floatingDialogContainer.addView(floatingDialog);

		int[] buttonPos = new int[2];
		mLoveButton.getLocationOnScreen(buttonPos);
		// The button's screen coordinates become the dummy button's margins; a button at x 40, y
		// 900 gives left margin 40 and top margin 900.
		int yOffset = buttonPos[1];
		int xOffset = buttonPos[0];

		final View dummyLoveButton = floatingDialog.findViewById(R.id.dummyLoveButton);
		if (dummyLoveButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dummyLoveButton.getLayoutParams();
			params.topMargin = yOffset;
			params.leftMargin = xOffset;
			params.width = mLoveButton.getWidth();
			params.height = mLoveButton.getHeight();

			dummyLoveButton.setLayoutParams(params);
		}

		// When the share icon sits in the action bar, the bubble width becomes the button width
		// plus general_spacing.
		if (getActivity().getResources().getBoolean(R.bool.menu_always_visible)) {
			// also adjust the width of the coach mark bubble if the menu share icon is in the action bar

			View coachMark = floatingDialog.findViewById(R.id.coachMark);
			if (coachMark.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) coachMark.getLayoutParams();
				params.width = mLoveButton.getWidth()
						+ Math.round(getActivity().getResources().getDimension(R.dimen.general_spacing));

				coachMark.setLayoutParams(params);
			}
		}

		FontUtils.setCustomFont(getActivity(), floatingDialog.findViewById(R.id.coachMarkText));

		Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.animator.fade_in);
		fadeIn.setDuration(1000);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart( Animation animation ) {
			}

			@Override
			public void onAnimationRepeat( Animation animation ) {
			}

			// The dismiss listeners are attached only after the 1-second fade ends, so taps during
			// the fade do not dismiss it.
			@Override
			public void onAnimationEnd( Animation animation ) {
				View.OnClickListener dismissListener = new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						floatingDialog.setVisibility(View.GONE);
					}
				};

				floatingDialog.setOnClickListener(dismissListener);
				dummyLoveButton.findViewById(R.id.btnLoveMain).setOnClickListener(dismissListener);
				dummyLoveButton.findViewById(R.id.btnLoveTypeChange).setOnClickListener(dismissListener);
			}
		});

		floatingDialog.startAnimation(fadeIn);
		floatingDialog.setVisibility(View.VISIBLE);
	}
}
