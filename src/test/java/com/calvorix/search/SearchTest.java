/*
 * Robolectric tests for the search screen: a ViewPager with item, people and shop tabs, and a
 * query field in the action bar's custom view. A query arrives either from the field's search
 * action or from an ACTION_SEARCH intent, and each tab's grid is read from the pager's current
 * fragment once the looper has settled. names() turns the adapter rows of a people or shops tab
 * into display names, so the results can be compared as whole lists.
 */
package com.calvorix.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.calvorix.AppTestSupport;
import com.calvorix.R;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.ShopWrapper;
import com.calvorix.datamodel.UserWrapper;
import com.calvorix.people.PeopleActivity;
import com.calvorix.stubs.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    private static EditText field(SearchActivity a) {
        // The query field lives in the action bar's custom view, not in the content layout, so it
        // is found there.
        return (EditText) a.getSupportActionBar().getCustomView().findViewById(R.id.actionBarSearchText);
    }

    /** Swipes to the tab and returns its grid. */
    private static GridView tab(SearchActivity a, int tab) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(tab);
        // Running the looper after the swipe lets the newly shown tab load before its grid is
        // read.
        settle();
        return (GridView) a.getCurrentFragment().getView().findViewById(R.id.listView);
    }

    private static List<String> names(ListAdapter rows) {
        List<String> l = new ArrayList<String>();
        // Counting stops at the first null item, so only the rows before any null entry are named.
        // An empty adapter gives an empty list, which the last test relies on.
        for (int k = 0; k < rows.getCount() && rows.getItem(k) != null; k++) {
            Object o = rows.getItem(k);
            // A row that is not a UserWrapper is cast to ShopWrapper, so this helper only fits the
            // people and shops tabs.
            l.add(o instanceof UserWrapper ? ((UserWrapper) o).getUser().getDisplayName() : ((ShopWrapper) o).getShop().getDisplayName());
        }
        return l;
    }

    @Test
    public void queryFromPeopleSearchesItemsPeopleAndShops() throws Exception {
        PeopleActivity people = start(PeopleActivity.class, new Intent(RuntimeEnvironment.getApplication(), PeopleActivity.class));
        // Searching from the people screen opens the search screen on its people tab.
        shadowOf(people).clickMenuItem(R.id.menu_search);
        SearchActivity a = start(SearchActivity.class, nextStartedActivity());
        assertEquals(SearchActivity.PEOPLE_TAB, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        field(a).setText("n");
        // The IME search action submits the query, as the keyboard's search key would.
        field(a).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();

        GridView grid = (GridView) a.getCurrentFragment().getView().findViewById(R.id.listView);
        // People matching "n" come back in server order. Child 2 is the third of them, whose id
        // the profile intent must carry.
        assertEquals(Arrays.asList("ANNA BERG", "BEN COLE", "DAN EVERS", "FINN GRAY"), names(grid.getAdapter()));
        grid.getChildAt(2).performClick();
        assertEquals(server.userId("dan"), nextStartedActivity().getLongExtra("extra.user.id.long", 0));

        grid = tab(a, SearchActivity.SHOPS_TAB);
        assertEquals(Arrays.asList("LUMEN", "NORTH WEAR"), names(grid.getAdapter()));
        grid.getChildAt(1).performClick();
        assertEquals("northwear.example", nextStartedActivity().getStringExtra("extra.shop.domain.string"));

        grid = tab(a, SearchActivity.ITEMS_TAB);
        // The items tab first shows 31 rows. The paging below adds more.
        assertEquals(31, grid.getAdapter().getCount());
        grid.getChildAt(1).performClick();
        Intent item = nextStartedActivity();
        // The detail screen gets the whole item list plus a selected position. The entity at that
        // position must be the one under grid row 1.
        assertEquals(grid.getAdapter().getItemId(1), ((Entity) ((List<?>) item.getSerializableExtra("extra.item.list.serializable"))
                .get(item.getIntExtra("extra.selected.position.int", -1))).getId());
        // Scrolling to the last row three times lets the tab fetch further pages, until its count
        // matches the full result count fetched below with a limit of 999.
        for (int k = 0; k < 3; k++) {
            grid.setSelection(grid.getAdapter().getCount() - 1);
            settle();
        }
        String all = new String(new URL(ApiServer.BASE + "search?types=entities&limit=999&q=n").openStream().readAllBytes(), "UTF-8");
        assertEquals(new JSONObject(all).getJSONObject("results").getJSONArray("entities").length(), grid.getAdapter().getCount());
    }

    @Test
    public void newQueryWithoutMatchKeepsTheTabAndShowsTheEmptyState() {
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // The query is passed the way system search delivers it: as the SearchManager.QUERY extra
        // of an ACTION_SEARCH intent.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, new Intent(search).putExtra(SearchManager.QUERY, "ar"));
        SearchActivity a = c.setup().get();
        settle();
        assertEquals("ar", field(a).getText().toString());
        assertEquals(Arrays.asList("CARLA DIAZ"), names(tab(a, SearchActivity.PEOPLE_TAB).getAdapter()));

        // newIntent delivers a second query to the running screen. The field takes the new text,
        // the people tab stays selected, and with no match the empty view replaces the grid.
        c.newIntent(new Intent(search).putExtra(SearchManager.QUERY, "zzz"));
        settle();
        assertEquals("zzz", field(a).getText().toString());
        assertEquals(SearchActivity.PEOPLE_TAB, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        View page = a.getCurrentFragment().getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.listEmpty).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.listView).getVisibility());
        assertTrue(names(((GridView) page.findViewById(R.id.listView)).getAdapter()).isEmpty());
    }
}
