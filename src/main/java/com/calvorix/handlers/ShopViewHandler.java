/*
 * Binds a shop row: the display name, a follower line and a small square image, and opens the shop
 * screen when the row is clicked. The child views are looked up once and kept in the root view's
 * tag, so a reused row view skips the findViewById calls. populate stores the shop domain that
 * onClick later sends, so it must run before a click can do anything useful.
 */
package com.calvorix.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.datamodel.Shop;
import com.calvorix.shops.ShopActivity;
import com.calvorix.utility.DisplayUtility;

/**
 * Used to show a square shop picture, with the shop name and followers at the side.
 */
public final class ShopViewHandler implements View.OnClickListener {

    private View mRootView;
    private ViewHolder mHolder;
    private String mShopDomain;

    public ShopViewHandler(View v) {
        mRootView = v;
        mHolder = getViewHolder(v);
    }

    /**
     * The cached holder is taken from the root view's tag. Any other object kept in that tag would
     * make the cast fail.
     */
    public ViewHolder getViewHolder(View rootView) {
        ViewHolder holder = (ViewHolder) rootView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.userImage = (ImageView) rootView.findViewById(R.id.profileImage);
            holder.userName = (TextView) rootView.findViewById(R.id.profileName);
            holder.userFollowers = (TextView) rootView.findViewById(R.id.profileFollowers);
            rootView.setTag(holder);
        }
        return holder;
    }

    public void populate(Shop shop) {
        mShopDomain = shop.getDomain();
        String displayName = shop.getDisplayName();
        mHolder.userName.setText(displayName);
        String summary;
        // Exactly one follower uses the singular string. Any other count, including 0, is
        // prettified and formatted into the plural string. Both forms get the same three-space
        // indent.
        if (shop.getFollowers() == 1) {
            summary = "   " + mRootView.getContext().getString(R.string.number_follower);
            mHolder.userFollowers.setText(summary);
        } else {
            String prettyNumbers = CalvorixApp.prettifyNumber(shop.getFollowers());
            summary = "   " + mRootView.getContext().getString(R.string.number_followers, prettyNumbers);
            mHolder.userFollowers.setText(summary);
        }
        // The small image dimension is converted to pixels and passed to the shop image, so it can
        // give a picture of that size.
        Integer imageSize = DisplayUtility.dimenInPx(mRootView.getContext(), R.dimen.image_small);
        CalvorixApp.loadImage("profile", shop.getImage().getImage(imageSize), mHolder.userImage);
        mRootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Context c = mRootView.getContext();
        Intent intent = new Intent(c, ShopActivity.class);
        // Below Honeycomb, an existing shop screen is brought to the front instead of stacking a
        // new one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // mShopDomain is still null if populate was never called on this handler.
        intent.putExtra("extra.shop.domain.string", mShopDomain);
        c.startActivity(intent);
    }

    static class ViewHolder {
        ImageView userImage;
        TextView userName;
        TextView userFollowers;
    }
}
