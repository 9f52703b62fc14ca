/*
 * Fills a grid with user profile images or entity images, choosing the mode once at construction.
 * Each image is requested through CalvorixApp.loadImage at the display width, capped by
 * DisplayUtility, divided by the column count. Tapping a user stores it through UsersDao and opens
 * ProfileActivity with its id; tapping an entity stores the whole entity list through FeedDao and
 * opens ItemDetailActivity at that position. Both taps send an analytics event when the context is
 * an ItemDetailActivity. Entities can be shown as bare square images or inside the product
 * list-item layout.
 */
package com.calvorix.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.dao.FeedDao;
import com.calvorix.dao.UsersDao;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.User;
import com.calvorix.feed.FeedFragment;
import com.calvorix.item.ItemDetailActivity;
import com.calvorix.users.ProfileActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ImagesAdapter extends BaseAdapter {

    private static final int USERS = 1;
    private static final int ENTITIES = 2;

    /*
     * Shows either user profile images or entity images; entities are shown
     * as bare images or inside the product list item layout
     */
    private LayoutInflater inflater;
    private int mMode;
    private Context mContext;
    private boolean mLayoutOnlyImage;
    /**
     * Points at the list the mode chose, so count and items come from that list alone; it is the
     * caller's list itself, not a copy.
     */
    private List<?> mList;
    private List<User> mUsers;
    private List<Entity> mEntities;
    /**
     * Divides the capped display width to give each requested image size.
     */
    private int mNumColumns;

    public ImagesAdapter(Context context, List<User> users, List<Entity> entities,
            boolean layoutOnlyImage, int numColumns) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        // USERS wins whenever users is non-null, even if entities is also given; otherwise
        // entities must be non-null or getCount throws.
        mMode = users != null ? USERS : ENTITIES;
        mLayoutOnlyImage = layoutOnlyImage;
        mUsers = users;
        mEntities = entities;
        mList = mMode == USERS ? mUsers : mEntities;
        mNumColumns = numColumns;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Bare-image cells build a new view on every call and ignore convertView, so these cells
        // are never recycled.
        if (mMode == USERS) { 
            ImageViewSquareFocusable imageView = new ImageViewSquareFocusable(mContext);
    
            int size = getImageSize();
    
            URI imageUrl = mUsers.get(position).getProfileImage().getImage(size);
               
            CalvorixApp.loadImage("profile", imageUrl, imageView); 
    
            // The listener reads the user at the captured position from the live list when tapped.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is stored before the profile screen is started.
                    UsersDao.put(mUsers.get(position));
                    Intent i = new Intent(mContext, ProfileActivity.class);
                    // Before Honeycomb an existing profile activity in the task is brought to the
                    // front instead of a new one being stacked.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    i.putExtra("extra.user.id.long", mUsers.get(position).getId());
                    mContext.startActivity(i);
                    if (mContext instanceof ItemDetailActivity) {
                        CalvorixApp.analyticsUiEvent("item_detail", "weloveit_user");
                    }
                }
            });
           
            return imageView;
        } else {
            if (mMode == ENTITIES) {
                if (mLayoutOnlyImage) {
                    // use imageView
                    ImageViewSquareFocusable imageView = new ImageViewSquareFocusable(mContext);
                    
                    int size = getImageSize();
    
                    URI imageUrl = mEntities.get(position).getImage().getImage(size);
    
                    CalvorixApp.loadImage("entity", imageUrl, imageView);
    
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openItemPage(position);
                        }
                    });
    
                    return imageView;
                } else {
                    // use xml layout
                    if (convertView == null) {
                        // Holder pattern: inflate once, keep the image view in the tag, and reuse
                        // it when the row is recycled.
                        convertView = inflater.inflate(R.layout.listitem__entity_product, parent, false);
    
                        holder = new ViewHolder();
                            holder.item = convertView.findViewById(R.id.itemImage);
                            convertView.setTag(holder);
    
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
    
                    // R.id.itemImage in that layout must be an ImageViewSquare or this cast
                    // throws.
                    ImageViewSquare imageView = (ImageViewSquare) holder.item;
                    int size = getImageSize();
    
                    URI imageUrl = mEntities.get(position).getImage().getImage(size);
    
                    CalvorixApp.loadImage("entity", imageUrl, imageView);

                    // The listener is set again on each bind, so a recycled row opens the item at
                    // its new position.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openItemPage(position);
                        }
                    });
    
                    return convertView;
                }
            } else {
                return convertView;
            }
        }
    }

    /**
     * Example: a 1080 px wide display is capped to 1024, so with 4 columns each request is 256 px.
     */
    private int getImageSize() {
        int width = DisplayUtility.getMaxWidth(mContext);
        return (int) ((double) width / (double) mNumColumns);
    }
    
    /**
     * Saves the entity list through FeedDao as the other feed, then passes the list,
     * FeedFragment.OTHER and the tapped index to ItemDetailActivity.
     */
    private void openItemPage(int position) {
        // mEntities must be an ArrayList or this cast throws; the list is then passed as a
        // Serializable extra.
        ArrayList<Entity> feedItems = (ArrayList<Entity>) mEntities;
        
        FeedDao.replaceOtherFeed(mContext, feedItems);
        Intent i = new Intent(mContext, ItemDetailActivity.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        i.putExtra("extra.feed.type.int", FeedFragment.OTHER);
        i.putExtra("extra.item.list.serializable", feedItems);
        i.putExtra("extra.selected.position.int", position);
        mContext.startActivity(i);
        if (mContext instanceof ItemDetailActivity) {
            CalvorixApp.analyticsUiEvent("item_detail", "morelikethis_item");
        }
    }
    
    /**
     * Keeps the inflated row's image view in the row tag, so findViewById runs once per row.
     */
    static class ViewHolder {
        View item;
    }
}
