/*
 * Fills a shop header view: setValues only hides the header background image and uses nothing from
 * the shop.
 */
package com.calvorix.shops;

import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calvorix.R;
import com.calvorix.datamodel.Shop;
import com.calvorix.handlers.BaseViewHandler;
import com.calvorix.utility.ImageViewResponsive;

public class ShopHeaderHandler extends BaseViewHandler {

    public static final String SHOP = "extra.shop.serializable";

    private View mView;

    /**
     * The activity is not kept; only the root view is used, for lookups in setValues.
     */
    public ShopHeaderHandler(SherlockFragmentActivity activity, View rootView) {
        mView = rootView;
    }

    public void setValues(Shop shop) {
        ImageViewResponsive backgroundImage = (ImageViewResponsive)mView.findViewById(R.id.shopHeaderImage);
        backgroundImage.setVisibility(View.GONE);
    }
}
