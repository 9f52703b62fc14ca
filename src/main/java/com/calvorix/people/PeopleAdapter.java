/*
 * Loads one of the two people lists for a paged user adapter, choosing the popular-users or
 * bloggers endpoint from the type given at construction. Each request starts a timer, and when
 * users arrive the elapsed time is reported under a label for that list before the base class
 * handles the result.
 */
package com.calvorix.people;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.responses.UsersApiResponse;
import com.calvorix.users.adapters.UsersAdapter;

public class PeopleAdapter extends UsersAdapter {

    private int mPeopleType;

    public PeopleAdapter(BaseActivity activity, View fragmentView, int peopleType) {
        super(activity, fragmentView, -1);
        mPeopleType = peopleType;
    }

    @Override
    protected void makeApiCall(int initialPos) {
        // Any other type makes no request and starts no timer.
        switch (mPeopleType) {
            case PeopleActivity.POPULAR_USERS:
                ApiFactory.getInstance().getPopularUsers(initialPos, getLastItemId(), this);
                startTimer();
                break;
            case PeopleActivity.BLOGGERS:
                ApiFactory.getInstance().getBloggers(initialPos, getLastItemId(), this);
                startTimer();
                break;
        }
    }

    @Override
    public void onUsersReady(UsersApiResponse result) {
        switch (mPeopleType) {
            case PeopleActivity.POPULAR_USERS:
                sendTimerValue("people", "popular");
                break;
            case PeopleActivity.BLOGGERS:
                sendTimerValue("people", "bloggers");
                break;
        }
        super.onUsersReady(result);
    }

}
