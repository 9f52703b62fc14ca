/*
 * Shows a long-press action overlay above an item and at once starts a drag from a view inside it,
 * so the user can drop on the love or share icon without lifting. setArguments binds the overlay
 * views, places the buttons and the focus highlight for the target, registers this handler on both
 * icons and then starts the drag. onDrag gets the drag events for those icons: hover feedback on
 * enter and exit, the love toggle or share on drop. Fields such as mEntity and the icons are
 * inherited and set in setArguments, which must run before any drag event arrives.
 */
package com.calvorix.handlers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.view.DragEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.CalvorixApi;
import com.calvorix.datamodel.Entity;
import com.calvorix.utility.FocusOverlayView;

import java.util.Map;

/**
 * View.startDrag and View.OnDragListener exist only from API level 11. TargetApi only quiets lint,
 * so this handler must only be used on such devices.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class OverlayViewHandlerDraggable extends OverlayViewHandler implements View.OnDragListener {

    public OverlayViewHandlerDraggable(View overlay, FrameLayout entityView, Activity activity, CalvorixApi.LoveLocation location, long influencerId) {
        super(overlay, entityView, activity, location, influencerId);
    }

    @Override
    public void setArguments(View target, Entity entity) {
        mEntity = entity;
        mLoveIcon = (ImageView) mOverlay.findViewById(R.id.loveIcon);
        mShareIcon = (ImageView) mOverlay.findViewById(R.id.shareIcon);
        mOverlayView = (FocusOverlayView) mOverlay.findViewById(R.id.overlayView);
        mActionContainer = (LinearLayout) mOverlay.findViewById(R.id.actionContainer);
        // getPositions is inherited and derives these points for the given target. The keys read
        // below must match the ones it fills, or get returns null.
        Map<String, Integer> positions = getPositions(mActivity, target);
        Integer centerX = positions.get("centerX");
        Integer centerY = positions.get("centerY");
        Integer buttonX = positions.get("buttonX");
        Integer buttonY = positions.get("buttonY");
        showButtons(buttonX, buttonY);
        // Only views with a drag listener receive the enter, exit and drop events of this drag, so
        // both icons are registered before it starts.
        mLoveIcon.setOnDragListener(this);
        mShareIcon.setOnDragListener(this);
        mOverlayView.setFocus(centerX, centerY, mActivity.findViewById(android.R.id.content));
        mOverlay.setVisibility(View.VISIBLE);
        Integer initialImageState = mEntity.isLoved() ? R.drawable.heart_ani_f_1 : R.drawable.heart_ani_f_9;  // Prime the loveIcon animation
        mLoveIcon.setImageResource(initialImageState);

        View draggable = mOverlay.findViewById(R.id.draggable);
        // The clip data is left empty because the drop handling never reads it. The action is
        // chosen only by the id of the view that took the drop.
        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(draggable);
        // The dragged view itself is passed as the local state. With flags 0 the drag stays inside
        // this app's windows.
        draggable.startDrag(data, shadowBuilder, draggable, 0);
        // The drag shadow now stands for the view under the finger, so the original is hidden to
        // avoid showing it twice.
        draggable.setVisibility(View.INVISIBLE);
    }

    /**
     * It returns true for every event, including ACTION_DRAG_STARTED. Android delivers the later
     * events of a drag only to listeners that accept the start this way.
     */
    public boolean onDrag(View v, DragEvent event) {
        int action = event.getAction();
        int id = v.getId();
        switch (action) {
            case DragEvent.ACTION_DROP:
                mOverlay.setVisibility(View.INVISIBLE);
                v.clearAnimation();
                // No exit event follows a drop, so the pressed look set on entry is cleared here.
                v.setPressed(false);
                // Love and unlove item
                if (id == R.id.loveIcon) {
                    // It toggles against the entity's current state, the same state that chose the
                    // first heart frame in setArguments.
                    if (mEntity.isLoved()) {
                        unLoveItem(mEntity);
                    } else {
                        loveItem(mEntity);
                    }
                } else if (id == R.id.shareIcon) {
                    // It shares the entity URL as plain text through the system chooser, and then
                    // logs a share under item_longpress.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, mEntity.mEntityUrl);
                    mActivity.startActivity(Intent.createChooser(sharingIntent, "Share using"));
                    CalvorixApp.analyticsUiEvent("item_longpress", "share");
                }
                break;

            // Entering an icon plays the hover animation and sets the pressed look; leaving or a drop
            // undoes both.
            case DragEvent.ACTION_DRAG_ENTERED:
                v.startAnimation(mAnimHoverIn);
                // pressed state for the love icon
                if (id == R.id.loveIcon) {
                    mLoveIcon.setPressed(true);
                    // pressed state for the share icon
                } else if (id == R.id.shareIcon) {
                    mShareIcon.setPressed(true);
                }
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                v.clearAnimation();
                // reset love icon state
                if (id == R.id.loveIcon) {
                    mLoveIcon.setPressed(false);
                    // reset share icon state
                } else if (id == R.id.shareIcon) {
                    mShareIcon.setPressed(false);
                }
                break;

            // DRAG_ENDED goes to every registered listener when the drag finishes, including drops
            // outside both icons, so the overlay is hidden in that case too. Hiding it again after
            // a drop does no harm.
            case DragEvent.ACTION_DRAG_ENDED:
                mOverlay.setVisibility(View.INVISIBLE);
                break;
        }
        return true;
    }
}
