package com.calvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvorix.datamodel.ShopWrapper;
import com.calvorix.item.ItemDetailActivity;
import com.calvorix.shops.ShopsActivity;
import com.calvorix.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Issue 17: links the launcher opens (J39) and the refresh action (J38). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRefreshTest extends AppTestSupport {

    @Test
    public void launcherOpensTheLinkedItemProfileAndShop() throws Exception {
        // Marks the first launch as past, so the launcher does not send the user to the intro
        // first.
        CalvorixApp.setFirstNewLaunch(false);
        Activity item = follow("calvorix://app/item/1001");
        assertEquals("At lumen.example", text(item, R.id.tvShopUrl));
        // The count is read from the server, so the test follows the server's data rather than a
        // fixed number.
        assertEquals(String.valueOf(server.loveCount(1001)), text(item, R.id.tvNumLoves));
        assertEquals("ANNA BERG", text(follow("calvorix://app/style/anna"), R.id.profileUsername));
        assertEquals("LUMEN", text(follow("calvorix://app/shops/lumen.example"), R.id.shopName));

        // a link reaching the launcher while it runs opens on top of it
        CalvorixActivity home = start(CalvorixActivity.class, new Intent());
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("calvorix://app/item/1002")));
        assertFalse(home.isFinishing());
        // onNewIntent is called by hand. The launcher stays and starts the item screen with the id
        // from the link.
        assertEquals("1002", nextStartedActivity().getStringExtra(ItemDetailActivity.EXTRA_ITEM_ID));

        // a link without an id leaves the home feed shown, at launch or while it runs
        assertFalse(start(CalvorixActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("calvorix://app/item"))).isFinishing());
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("calvorix://app/shops")));
        // null: nothing was started for a link without an id.
        assertNull(nextStartedActivity());
    }

    @Test
    public void refreshReloadsTheShownTabFromTheServerWithTheSpinnerMeanwhile() throws Exception {
        // logged out, the shops screen opens on Popular
        ShopsActivity shops = start(ShopsActivity.class, new Intent());
        followShopElsewhere("ben", "kiko.example");
        refresh(shops);
        assertEquals("[LUMEN, NORTH WEAR, ATELIER MO, KIKO KIDS, CASA HOME]", shown(shops));

        logIn("anna", "secret");
        shops = start(ShopsActivity.class, new Intent());
        assertEquals("[LUMEN, NORTH WEAR]", shown(shops));
        followShopElsewhere("anna", "kiko.example");
        refresh(shops);
        assertEquals("[LUMEN, NORTH WEAR, KIKO KIDS]", shown(shops));
    }

    /** Opens a link as a browser does: the launcher takes it, starts the linked screen and closes. */
    private static Activity follow(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The manifest must route the app's scheme to the launcher.
        assertEquals(CalvorixActivity.class.getName(),
                view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        // The launcher closes once it has handed the link on.
        assertTrue(start(CalvorixActivity.class, view).isFinishing());
        Intent opened = nextStartedActivity();
        return start(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user follows a shop from another device: the server changes, the open screen is not told. */
    private void followShopElsewhere(String user, String domain) throws Exception {
        // Goes straight to the server, past the app's API layer, so nothing in the app learns of
        // the follow. The body is not read.
        new URL(ApiServer.BASE + "sites?follow_instructions=" + domain + ":1&user_token=" + server.tokenOf(user))
                .openStream().close();
    }

    /** Taps refresh: a spinner stands in for the action until the reload has arrived. */
    private static void refresh(BaseActivityRefreshable a) {
        // The refresh action must be showing before the tap.
        assertTrue(a.mRefresh.isVisible());
        shadowOf(a).clickMenuItem(R.id.menu_refresh);
        // Only this one task runs. Idling further could let the reload finish and remove the
        // spinner before it is checked.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the menu update, before the answer
        assertTrue(a.mRefresh.getActionView() instanceof ProgressBar);
        // With no action view, the plain refresh icon is back.
        assertTrue(waitFor(() -> a.mRefresh.getActionView() == null));
    }

    /** The shops listed on the tab the pager shows. */
    private static String shown(ShopsActivity shops) {
        ViewPager pager = (ViewPager) shops.findViewById(R.id.pager);
        // The adapter's item at the current page is the fragment shown, and its listView holds the
        // shops.
        AdapterView<?> grid = (AdapterView<?>) ((BaseFragment) ((BaseFragmentPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem())).getView().findViewById(R.id.listView);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ShopWrapper shop = (ShopWrapper) grid.getAdapter().getItem(i);
            if (shop != null) { // the row of the list's status
                names.add(shop.getShop().getDisplayName());
            }
        }
        return names.toString();
    }
}
