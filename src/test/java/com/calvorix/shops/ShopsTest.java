/*
 * Robolectric tests for the shops screen (popular, featured and my-shops tabs) and for a single
 * shop's screen (popular, latest and my-loves tabs, plus a follow button), checked against the
 * stub server's seeded shops, loves and follows. Shops are cached in a static map, so each test
 * starts by clearing it. tab() and grid() reach a page's view and list through the pager's
 * adapter. shopAdapter() selects a tab, lets it load, and unwraps the sticky-header wrapper to
 * reach the shop-specific adapter. names() reads each ShopWrapper's display name, so whole lists
 * can be compared as strings.
 */
package com.calvorix.shops;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calvorix.AppTestSupport;
import com.calvorix.BaseFragment;
import com.calvorix.BaseFragmentPagerAdapter;
import com.calvorix.LogInManuallyActivity;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.dao.ShopsDao;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.Love;
import com.calvorix.datamodel.ShopWrapper;
import com.calvorix.item.ItemDetailActivity;
import com.calvorix.search.SearchActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs of issue 14: the shops tabs, a shop's page and its tabs, following a shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest extends AppTestSupport {

    @Before
    public void freshProcess() {
        // Shops stay cached (with their follow flag) in a static map for the life of the process.
        ShopsDao.clean();
    }

    @Test
    public void shopsTabsListTheServersShopsAndOpenAShop() {
        ShopsActivity shops = start(ShopsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopsActivity.class));
        ViewPager pager = (ViewPager) shops.findViewById(R.id.pager);
        assertEquals("Shops", shops.getTitle());
        assertEquals(ShopsActivity.POPULAR_SHOPS, pager.getCurrentItem());
        // Logged out, the screen opens on the popular tab, and the my-shops tab shows its log-in
        // prompt.
        assertEquals(View.VISIBLE, tab(pager, ShopsActivity.MY_SHOPS).findViewById(R.id.iFollowNotLoggedInLayout).getVisibility());

        AdapterView<?> popular = grid(pager, ShopsActivity.POPULAR_SHOPS);
        // Shops are listed in the server's order. The follower label in a list row keeps three
        // leading spaces, while the shop page shows it without them.
        assertEquals("[LUMEN, NORTH WEAR, ATELIER MO, CASA HOME, KIKO KIDS]", names(popular).toString());
        assertEquals("   2 followers", ((TextView) popular.getChildAt(0).findViewById(R.id.profileFollowers)).getText().toString());
        assertEquals("[LUMEN, NORTH WEAR, ATELIER MO]", names(grid(pager, ShopsActivity.FEATURED_SHOPS)).toString());

        // Child 1 is NORTH WEAR, so the started intent carries its domain.
        popular.getChildAt(1).performClick();
        Intent opened = nextStartedActivity();
        assertEquals(ShopActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("northwear.example", opened.getStringExtra(ShopActivity.EXTRA_SHOP_DOMAIN));

        shadowOf(shops).clickMenuItem(R.id.menu_search);
        // Search from the shops screen opens the search screen on its shops tab.
        assertEquals(SearchActivity.SHOPS_TAB, nextStartedActivity().getIntExtra(SearchActivity.EXTRA_INITIAL_TAB, -1));
    }

    @Test
    public void shopTabsShowTheShopsItemsAndOpenTheirDetail() {
        // Logging in is needed for the my-loves tab to load.
        logIn("anna", "secret");
        ShopActivity shop = start(ShopActivity.class, shopIntent("lumen.example"));
        assertEquals("LUMEN", shop.getTitle());
        assertEquals("LUMEN", ((TextView) shop.findViewById(R.id.shopName)).getText());
        assertEquals("2 followers", ((TextView) shop.findViewById(R.id.shopCountFollowers)).getText());
        ViewPager pager = (ViewPager) shop.findViewById(R.id.viewPager);

        // Going through shopAdapter() makes each tab's fragment load before its list is read.
        List<Entity> popular = ((ShopPopularAdapter) shopAdapter(pager, ShopActivity.POPULAR_TAB)).getItemList();
        assertEquals("POPULAR", pager.getAdapter().getPageTitle(ShopActivity.POPULAR_TAB));
        assertEquals(15, popular.size());
        for (int i = 0; i < popular.size(); i++) {
            assertEquals("lumen.example", popular.get(i).getFoundAt());
            // All 15 popular items come from this shop, with server love counts that never rise
            // down the list. i == 0 short-circuits, so get(-1) is never reached.
            assertTrue(i == 0 || server.loveCount(popular.get(i - 1).getId()) >= server.loveCount(popular.get(i).getId()));
        }

        List<Entity> latest = ((ShopLatestAdapter) shopAdapter(pager, ShopActivity.LATEST_TAB)).getItemList();
        assertEquals("LATEST", pager.getAdapter().getPageTitle(ShopActivity.LATEST_TAB));
        // The latest tab starts with ids 1071 and 1066.
        assertEquals(1071, latest.get(0).getId());
        assertEquals(1066, latest.get(1).getId());

        List<Love> loves = ((ShopMylovesAdapter) shopAdapter(pager, ShopActivity.MYLOVES_TAB)).getItemList();
        assertEquals("MY LOVES", pager.getAdapter().getPageTitle(ShopActivity.MYLOVES_TAB));
        // The seeded account has five loves at this shop, and each has a love status on the
        // server.
        assertEquals(5, loves.size());
        for (Love love : loves) {
            assertEquals("lumen.example", love.getEntity().getFoundAt());
            assertNotNull(server.loveStatus(server.userId("anna"), love.getEntity().getId()));
        }

        pager.setCurrentItem(ShopActivity.LATEST_TAB);
        ((View) tab(pager, ShopActivity.LATEST_TAB).findViewById(R.id.itemImage).getParent()).performClick();
        Intent detail = nextStartedActivity();
        // The detail intent carries feed type 5 and position 0 for that first item.
        assertEquals(5, detail.getIntExtra("extra.feed.type.int", -1));
        assertEquals(0, detail.getIntExtra("extra.selected.position.int", -1));
        ItemDetailActivity item = start(ItemDetailActivity.class, detail);
        // The found-at link leads back to this shop's page.
        item.findViewById(R.id.foundAt).performClick();
        assertEquals("lumen.example", nextStartedActivity().getStringExtra(ShopActivity.EXTRA_SHOP_DOMAIN));
    }

    @Test
    public void shopTabsReloadOnTheReloadBroadcast() {
        logIn("anna", "secret");
        long anna = server.userId("anna");
        ShopActivity shop = start(ShopActivity.class, shopIntent("lumen.example"));
        ViewPager pager = (ViewPager) shop.findViewById(R.id.viewPager);
        List<Entity> popular = ((ShopPopularAdapter) shopAdapter(pager, ShopActivity.POPULAR_TAB)).getItemList();
        ShopMylovesAdapter loves = (ShopMylovesAdapter) shopAdapter(pager, ShopActivity.MYLOVES_TAB);
        // Picks the first popular item that the user has not loved, so loving it adds a sixth
        // entry to my loves.
        Entity other = popular.stream().filter(e -> server.loveStatus(anna, e.getId()) == null).findFirst().get();
        // The love goes through the API directly, with a listener that does nothing, so the open
        // shop screen learns of it only from the broadcast below.
        ApiFactory.getLoveInstance().love(other.getEntityId(), other.getUserId(), CalvorixApi.LoveLocation.api_android_default, false,
                new CalvorixApi.LoveListener() {
                    public void onLoveCompleted(String loveStatus) {
                    }

                    public void onError(ApiErrorResponse result) {
                    }
                });
        assertTrue(waitFor(() -> server.loveStatus(anna, other.getId()) != null));
        shop.sendBroadcast(new Intent(ShopActivity.ACTION_RELOAD_SHOP));
        // The reload broadcast makes the my-loves tab fetch again and grow from 5 to 6 entries.
        assertTrue(waitFor(() -> loves.getItemList().size() == 6));
    }

    @Test
    public void loggedOutShopAsksToLogInAndAnUnknownShopIsNotFound() {
        ShopActivity shop = start(ShopActivity.class, shopIntent("lumen.example"));
        ViewPager pager = (ViewPager) shop.findViewById(R.id.viewPager);
        pager.setCurrentItem(ShopActivity.MYLOVES_TAB);
        settle();
        // Logged out, the my-loves tab hides its logged-in layout and shows the log-in prompt.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.iFollowNotLoggedInLayout).getVisibility());
        assertEquals(View.GONE, tab(pager, ShopActivity.MYLOVES_TAB).findViewById(R.id.loggedInLayout).getVisibility());
        shop.findViewById(R.id.startLogin).performClick();
        assertEquals(LogInManuallyActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // Following while logged out opens a dialog, and the button keeps its FOLLOW label.
        shop.findViewById(R.id.followButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("FOLLOW", ((TextView) shop.findViewById(R.id.followButton)).getText());

        ShopActivity unknown = start(ShopActivity.class, shopIntent("nowhere.example"));
        // An unknown domain gives a "Shop not found" alert.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Shop not found", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work queued by the button click run before the screen is
        // checked for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void followingAShopReachesTheServerAndMyShops() {
        // This account follows no shops, so the shops screen opens on my shops and shows the
        // no-follow view.
        logIn("carla", "carlapass");
        long carla = server.userId("carla");
        ActivityController<ShopsActivity> controller = Robolectric.buildActivity(ShopsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopsActivity.class)).setup();
        settle();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        assertEquals(ShopsActivity.MY_SHOPS, pager.getCurrentItem());
        View myShops = tab(pager, ShopsActivity.MY_SHOPS);
        assertEquals(View.VISIBLE, myShops.findViewById(R.id.noFollow).getVisibility());
        myShops.findViewById(R.id.buttonWhoToFollow).performClick();
        // The who-to-follow button switches the pager to the popular tab.
        assertEquals(ShopsActivity.POPULAR_SHOPS, pager.getCurrentItem());

        // Child 3 is CASA HOME.
        grid(pager, ShopsActivity.POPULAR_SHOPS).getChildAt(3).performClick();
        // The shops screen is paused while the shop screen is in front, and is resumed later so
        // that it shows the new follow.
        controller.pause();
        ShopActivity shop = start(ShopActivity.class, nextStartedActivity());
        TextView follow = (TextView) shop.findViewById(R.id.followButton);
        TextView followers = (TextView) shop.findViewById(R.id.shopCountFollowers);
        assertEquals("CASA HOME", shop.getTitle());
        assertEquals("FOLLOW", follow.getText());
        follow.performClick();
        settle();
        assertTrue(server.followsShop(carla, "casa.example"));
        assertEquals("FOLLOWING", follow.getText());
        // After the follow, the server records it, the button reads FOLLOWING, and the count uses
        // the singular: "1 follower".
        assertEquals("1 follower", followers.getText());

        controller.resume();
        settle();
        // myShops is the same page view captured before the pause, and after the resume it lists
        // the followed shop.
        AdapterView<?> mine = (AdapterView<?>) myShops.findViewById(R.id.listView);
        assertEquals(View.GONE, myShops.findViewById(R.id.noFollow).getVisibility());
        assertEquals("[CASA HOME]", names(mine).toString());
        assertEquals("   1 follower", ((TextView) mine.getChildAt(0).findViewById(R.id.profileFollowers)).getText().toString());

        follow.performClick();
        settle();
        assertFalse(server.followsShop(carla, "casa.example"));
        assertEquals("FOLLOW", follow.getText());
        // A second tap unfollows, and the count returns to the plural "0 followers".
        assertEquals("0 followers", followers.getText());
    }

    @Test
    public void failedShopFollowShowsTheTrueStateAgain() throws Exception {
        logIn("carla", "carlapass");
        ShopActivity shop = start(ShopActivity.class, shopIntent("casa.example"));
        TextView follow = (TextView) shop.findViewById(R.id.followButton);
        server.reset(); // the server no longer knows the session
        follow.performClick();
        // The wait on isEnabled covers the failed request. Afterwards the label is back to FOLLOW,
        // which matches the server state.
        assertTrue(waitFor(follow::isEnabled));
        assertEquals("FOLLOW", follow.getText());
    }

    private static Intent shopIntent(String domain) {
        return new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra(ShopActivity.EXTRA_SHOP_DOMAIN, domain);
    }

    private static View tab(ViewPager pager, int position) {
        // The fragment comes from the pager adapter's getItem, and its view is what the tests
        // search.
        return ((BaseFragment) ((BaseFragmentPagerAdapter) pager.getAdapter()).getItem(position)).getView();
    }

    private static AdapterView<?> grid(ViewPager pager, int position) {
        return (AdapterView<?>) tab(pager, position).findViewById(R.id.listView);
    }

    private static Object shopAdapter(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        settle();
        // The list's adapter is a sticky-headers wrapper, so the shop-specific adapter is taken
        // from inside it.
        return ((StickyGridHeadersBaseAdapterWrapper) grid(pager, position).getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(AdapterView<?> grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every row is cast to ShopWrapper, so this helper only fits the shops lists.
            names.add(((ShopWrapper) grid.getAdapter().getItem(i)).getShop().getDisplayName());
        }
        return names;
    }
}
