/*
 * Drives the home feed, and the screens reached from its cards, inside Robolectric against the
 * test server. It covers paging and the hiding action bar, the follow tab before and after login,
 * the full-screen look pager and the content item pager. It also covers saving, sharing, giveaway
 * rules and entries, card recycling and the publisher page. Every test starts from cleared static
 * caches, opens the home activity on a chosen tab, and reaches cards through the row helper, which
 * scrolls a position into view first. Effects sent off the device are checked on the server side
 * and polled with waitFor, since the calls answer asynchronously.
 */
package com.calvorix.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvorix.AppTestSupport;
import com.calvorix.CalvorixActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.dao.AllContentCache;
import com.calvorix.dao.FollowingContentCache;
import com.calvorix.datamodel.Content;
import com.calvorix.publishers.PublisherProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J12-J19: the home feed and its cards, the look viewer, content items, save / share, giveaways, publishers.
 * Seeded home feed, newest first: 0 list (Home Journal), 1 story, 2 trend, 3 look 5021 (Home Journal), 4 giveaway 5020.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest extends AppTestSupport {

    @Before
    public void freshInstall() {
        // The feed caches are static; a fresh process starts without them.
        AllContentCache.getInstance().clearItems();
        // Both feed caches are emptied so that no test sees items that another test loaded.
        FollowingContentCache.getInstance().clearItems();
        // Content keeps a static cache of its own, which is cleared for the same reason.
        Content.clearCache();
        // Marking the launch as not the first keeps first-launch behaviour out of these tests.
        CalvorixApp.setFirstNewLaunch(false);
    }

    @Test
    public void homeFeedShowsSeededStoriesPagesOnHidesBarsAndIsCachedForNextStart() {
        CalvorixActivity a = home(0);
        ListView l = list(a);
        // 24 stories come in pages of 10; the empty fourth page ends the list
        assertTrue(waitFor(() -> l.getAdapter().getCount() == 24));
        // Index 23, the last row, is the oldest story and row 0 is the newest, matching the
        // newest-first order of the seed.
        assertEquals("Summer in linen 1", ((Content) l.getAdapter().getItem(23)).getTitle());
        assertEquals("Ten things we love 5", text(row(l, 0), R.id.tvContentTitle));
        // Scrolling down by 200 hides the action bar. Scrolling back by 100 shows it again once
        // settle has run the pending UI work.
        l.scrollListBy(200);
        assertFalse(a.getSupportActionBar().isShowing());
        l.scrollListBy(-100);
        settle();
        assertTrue(a.getSupportActionBar().isShowing());

        // Only the in-memory list is cleared before the activity is rebuilt, so its first row has
        // to come from the copy kept for the next start.
        AllContentCache.getInstance().clearItems();
        CalvorixActivity again = Robolectric.buildActivity(CalvorixActivity.class, a.getIntent()).setup().get();
        assertEquals("Ten things we love 5", ((Content) list(again).getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void followingTabAsksToLogInThenShowsFollowedPublishersStories() {
        // Logged out, the follow tab shows its login panel instead of a list.
        View panel = home(1).getCurrentFragment().getView().findViewById(R.id.iFollowNotLoggedInLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());

        logIn("anna", "secret");
        ListView l = list(home(1));
        // anna follows Style Desk: its newest story is a trend, not the list that tops the home feed
        assertTrue(waitFor(() -> l.getAdapter().getCount() > 1));
        assertEquals("Denim on denim 5", ((Content) l.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void lookImageOpensFullScreenViewerAndBackClosesIt() {
        CalvorixActivity a = home(0);
        // Row 3 is the seeded look. Tapping its image opens the overlay pager and sets the
        // activity title to the look's title.
        row(list(a), 3).findViewById(R.id.lookImage).performClick();
        View overlay = a.findViewById(R.id.lookPagerOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Summer in linen 5", a.getTitle().toString());
        // Back closes the overlay rather than leaving the activity.
        a.onBackPressed();
        settle();
        assertEquals(View.GONE, overlay.getVisibility());

        // paging a story opened from its title leaves alone the pager of a trend viewed before (anna's first
        // followed card)
        logIn("anna", "secret");
        a = home(1);
        View trendLook = row(list(a), 0).findViewById(R.id.lookImage);
        // Three parents up from the image is the card's own pager, which is kept so the test can
        // check later that it did not move.
        ViewPager trend = (ViewPager) trendLook.getParent().getParent().getParent();
        trendLook.performClick();
        a.onBackPressed();
        settle();
        ((ViewPager) a.findViewById(R.id.calvorixViewPager)).setCurrentItem(0);
        // Opening the next card from its title and then paging that overlay to 1 must leave the
        // card pager found above at 0.
        row(list(a), 1).findViewById(R.id.tvContentTitle).performClick();
        ((ViewPager) a.findViewById(R.id.lookPagerOverlay)).setCurrentItem(1);
        assertEquals(0, trend.getCurrentItem());
    }

    @Test
    public void storyViewerShowsTheNextLooksItemsOnceItIsShown() {
        CalvorixActivity a = home(0);
        row(list(a), 1).findViewById(R.id.lookImage).performClick();
        settle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.lookPagerOverlay);
        // The first item view of the second page is taken before that page is current. It stays
        // hidden until the pager moves to page 1.
        View nextItem = ((ViewGroup) pager.getChildAt(1).findViewById(R.id.llLookItemWrapper)).getChildAt(0);
        assertEquals(View.GONE, nextItem.getVisibility());
        pager.setCurrentItem(1);
        settle();
        assertEquals(View.VISIBLE, nextItem.getVisibility());
    }

    @Test
    public void contentItemOpensOnTappedThumbnailMovesOnAndLoveReachesServer() {
        logIn("anna", "secret");
        CalvorixActivity a = home(0);
        ((ViewGroup) row(list(a), 3).findViewById(R.id.llLookItemWrapper)).getChildAt(1).performClick();
        ContentItemDetailActivity d = start(ContentItemDetailActivity.class, nextStartedActivity());
        ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        d.findViewById(R.id.btnNext).performClick();
        assertEquals(2, pager.getCurrentItem());

        // The fragment for position 2 is fetched through the adapter so that its view can be
        // inspected.
        ContentItemDetailFragment item = (ContentItemDetailFragment) ((FragmentStatePagerAdapter) pager.getAdapter())
                .instantiateItem(pager, 2);
        assertEquals("SILK BLOUSE 8", text(item.getView(), R.id.itemTitle));
        // A love from this button is stored as private for item 1063, as the server check shows.
        item.getView().findViewById(R.id.btnLoveMain).performClick();
        assertTrue(waitFor(() -> "private".equals(server.loveStatus(server.userId("anna"), 1063))));
    }

    @Test
    public void saveAndUnsaveReachServerAndShareSendsDeeplink() {
        logIn("anna", "secret");
        long anna = server.userId("anna");
        ListView l = list(home(0));
        // The first tap saves content 5021 and relabels the button. The second tap removes the
        // save on the server.
        row(l, 3).findViewById(R.id.btnSave).performClick();
        assertTrue(waitFor(() -> server.savedContent(anna, 5021)));
        assertEquals("SAVED", text(row(l, 3), R.id.btnSave));
        row(l, 3).findViewById(R.id.btnSave).performClick();
        assertTrue(waitFor(() -> !server.savedContent(anna, 5021)));

        row(l, 3).findViewById(R.id.btnShare).performClick();
        // Share starts a chooser, and the send intent wrapped inside it carries the app's deep
        // link for content 5021.
        Intent send = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("calvorix://app/content/5021", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void giveawayRulesOpenAndEntryByEmailIsCheckedThenThanked() {
        ListView l = list(home(0));
        // The rules button opens a dialog, which is dismissed before the entry is tried.
        row(l, 4).findViewById(R.id.btnRules).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        row(l, 4).findViewById(R.id.btnEnter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = (EditText) shadowOf(dialog).getView();
        // An address with no dot in its domain is refused with a toast and the dialog stays open.
        // A complete address is sent to the server, and the card then shows its thank-you text.
        email.setText("reader@example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        email.setText("reader@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> server.giveawayEntries(5020).contains("reader@example.com")));
        assertEquals(View.VISIBLE, row(l, 4).findViewById(R.id.tvThankYou).getVisibility());
    }

    @Test
    public void recycledCardsShowTheNewListsRowsAndLetTheNextGiveawayBeEntered() {
        logIn("anna", "secret");
        ListView l = list(home(0));
        // the list card of row 0 (three rows shown) is recycled for a list of one item
        View listCard = row(l, 0);
        // Item 5 is a list. Cutting its items down to one before binding row 0's card to it checks
        // that the recycled card hides the two rows left over.
        Content shorter = (Content) l.getAdapter().getItem(5);
        shorter.getItems().subList(1, shorter.getItems().size()).clear();
        // Passing the old card to getView as the convertView does what the list itself does when
        // it recycles a row.
        ViewGroup rows = (ViewGroup) l.getAdapter().getView(5, listCard, l).findViewById(R.id.llContentListItemsDefault);
        assertEquals(View.VISIBLE, rows.getChildAt(0).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(2).getVisibility());

        View card = row(l, 4);
        // Logged in, tapping Enter records an entry that the server lists under the user name.
        card.findViewById(R.id.btnEnter).performClick();
        assertTrue(waitFor(() -> server.giveawayEntries(5020).contains("anna")));
        // the list recycles the card for giveaway 5015, which anna has not entered
        View recycled = l.getAdapter().getView(9, card, l);
        // The recycled card must not carry over the entered state of the giveaway it showed
        // before.
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.btnEnter).getVisibility());
        assertTrue(recycled.findViewById(R.id.btnEnter).isEnabled());
    }

    @Test
    public void cardHeaderOpensPublisherWhoseFollowReachesServerAndHomeFeed() {
        logIn("anna", "secret");
        ListView l = list(home(0));
        row(l, 3).findViewById(R.id.contentHeader).performClick();
        // The card header opens the publisher profile. Its first list child is the header, so
        // adapter item 1 is the newest story.
        PublisherProfileActivity p = start(PublisherProfileActivity.class, nextStartedActivity());
        ListView stories = (ListView) p.findViewById(R.id.listView);
        View header = stories.getChildAt(0);
        assertEquals("HOME JOURNAL", text(header, R.id.tvPublisherName));
        assertEquals("Ten things we love 5", ((Content) stories.getAdapter().getItem(1)).getTitle());

        header.findViewById(R.id.btnFollow).performClick();
        // Following records publisher 203 for the user and relabels both this header and the same
        // publisher's card back on the home feed.
        assertTrue(waitFor(() -> server.savedPublisher(server.userId("anna"), 203)));
        assertEquals("FOLLOWING", text(header, R.id.btnFollow));
        assertEquals("FOLLOWING", text(row(l, 3), R.id.btnFollow));
    }

    /**
     * Opens the home activity on a tab index passed as an extra: 0 is the feed and 1 the follow
     * tab in these tests.
     */
    private static CalvorixActivity home(int tab) {
        return start(CalvorixActivity.class, new Intent(RuntimeEnvironment.getApplication(), CalvorixActivity.class)
                .putExtra(CalvorixActivity.EXTRA_INITIAL_TAB, tab));
    }

    private static ListView list(CalvorixActivity a) {
        // The list is taken from the current fragment's view, so it belongs to whichever tab is
        // showing.
        return (ListView) a.getCurrentFragment().getView().findViewById(R.id.listView);
    }

    /** Scrolls the feed to the row and returns its card. */
    private static View row(ListView l, int position) {
        // Waits until the adapter holds the position, which may need pages that are still loading.
        waitFor(() -> l.getAdapter().getCount() > position);
        l.setSelection(position);
        settle();
        // getChildAt counts only the views on screen, so the position is shifted by the first
        // visible one. For example, position 4 with first visible position 2 is child 2.
        return l.getChildAt(position - l.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
