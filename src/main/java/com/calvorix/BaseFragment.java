package com.calvorix;

import com.actionbarsherlock.app.SherlockFragment;
import com.calvorix.api.ErrorListener;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.datamodel.Shop;
import com.calvorix.datamodel.User;

/**
 * Base of the app's fragments; the hooks do nothing unless a fragment overrides them.
 */
public class BaseFragment extends SherlockFragment implements ErrorListener {

    public BaseActivity getCalvorixActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Returns true when a reload was started.
     */
    public boolean reload() {
        return false;
    }

    public boolean isRefreshing() {
        return false;
    }

    public void followChanged(boolean following) {
    }

    public void setUser(User user) {
    }

    public void setShop(Shop shop) {
    }

    @Override
    public void onError(ApiErrorResponse result) {
        CalvorixApp.toast(result.getMessage());
    }
}
