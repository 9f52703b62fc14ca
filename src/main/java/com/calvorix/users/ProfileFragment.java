package com.calvorix.users;

import com.calvorix.R;
import com.calvorix.feed.NetworkedFragment;

/**
 * Base for the profile tab fragments. The extra keys are shared so newInstance factories and
 * onCreate read the same Bundle entries.
 */
public abstract class ProfileFragment extends NetworkedFragment {

    public static final String USER = "extra.user.serializable";
    public static final String USER_ID = "extra.user.id.long";
    public static final String PRIVATE = "extra.user.private.boolean";

    private boolean doRefreshOnPageSelected = false;

    /**
     * Subclasses override this with their own id, which is passed on to their adapters.
     */
    public int getFragmentId() {
        return 0;
    }

    /**
     * Lets a hosting pager check whether this page should reload when it is selected.
     */
    public boolean doRefreshOnPageSelected() {
        return doRefreshOnPageSelected;
    }

    public void setDoRefreshOnPageSelected(boolean doRefresh) {
        doRefreshOnPageSelected = doRefresh;
    }

    /**
     * Marks this fragment's tab in the profile navigation once the profile is shown; like
     * UserNavigationHandler.setValues, only when the navigation has its tabs.
     */
    public void selectNavigationView() {
        ProfileActivity activity = (ProfileActivity) getActivity();
        if (activity != null && activity.mNavigationHandler != null
                && activity.findViewById(R.id.profileTabAboutMe) != null) {
            activity.mNavigationHandler.setSelected(getFragmentId());
        }
    }

}
