/*
 * Robolectric tests that start ProfileActivity, PeopleActivity and SearchActivity and compare what
 * they show with the state held by the `server` object. Most tests log in through `logIn`, start
 * an activity with `profile` or `start`, act on views, and then either settle or wait before
 * reading views. The list checks go through `list`, `clickRows`, `openRows` and `userIds`: each
 * row is tapped in turn, and the intent it started is collected for checking.
 */
package com.calvorix.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.calvorix.R;
import com.calvorix.datamodel.Content;
import com.calvorix.datamodel.Love;
import com.calvorix.people.PeopleActivity;
import com.calvorix.publishers.PublisherProfileActivity;
import com.calvorix.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J29-J31: user profiles, follow / unfollow, followers and following dialogs, people. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    /**
     * On the user's own profile there are two pages (loves and stories), the bottom bar is shown
     * and the follow button is hidden. The loves grid starts on private loves and needs `settle()`
     * after the public toggle before it is read again.
     */
    @Test
    public void ownProfileHasStoriesTabAndSwitchesPrivateAndPublicLoves() {
        logIn("anna", "secret");
        long anna = server.userId("anna");
        ProfileActivity a = profile(ProfileActivity.EXTRA_USER_ID, anna);
        assertEquals("ANNA BERG", text(a, R.id.profileUsername));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottomBar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.followButton).getVisibility());
        assertLoves(a, anna, "private");
        a.findViewById(R.id.btnPublic).performClick();
        settle();
        assertLoves(a, anna, "public");

        // Each story listed under the stories tab must be content that anna saved on the server,
        // and the list must not be empty.
        a.updateFragment(ProfileActivity.STORIES_TAB);
        AdapterView<?> stories = list(a.getCurrentFragment().getView());
        assertTrue(stories.getAdapter().getCount() > 0);
        for (int i = 0; i < stories.getAdapter().getCount(); i++) {
            assertTrue(server.savedContent(anna, ((Content) stories.getAdapter().getItem(i)).getId()));
        }
    }

    /**
     * Nobody is logged in here, so dan's profile is someone else's: it has one page, no bottom
     * bar, a visible follow button and only public loves.
     */
    @Test
    public void profileByUsernameShowsPublicLovesAndUnknownNameClosesAfterDialog() {
        ProfileActivity a = profile(ProfileActivity.EXTRA_USER_NAME, "dan");
        assertEquals("DAN EVERS", text(a, R.id.profileUsername));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.bottomBar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.followButton).getVisibility());
        assertLoves(a, server.userId("dan"), "public");

        a = profile(ProfileActivity.EXTRA_USER_NAME, "nobody");
        // An unknown username shows a not-found dialog. The positive button's work is only run
        // after the main looper idles, and then the activity is finishing.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.error_profile_not_found_title), shadowOf(d).getTitle());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /**
     * The first click, made while logged out, only raises the login-required dialog. After login
     * the label switches at once, and `waitFor` on `isEnabled` waits for the request to finish.
     * With a count of 3, following gives 4 and unfollowing gives 3 again.
     */
    @Test
    public void followAndUnfollowReachTheServerAndMoveTheCount() {
        long anna = server.userId("anna"), dan = server.userId("dan");
        ProfileActivity a = profile(ProfileActivity.EXTRA_USER_ID, dan);
        TextView button = (TextView) a.findViewById(R.id.followButton);
        button.performClick();
        assertEquals(a.getString(R.string.login_required_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        logIn("anna", "secret");
        // The follower count is read after login and before the first real click, so it is the
        // baseline for both later checks.
        int followers = Integer.parseInt(text(a, R.id.profileCountFollowers));
        button.performClick();
        assertEquals(a.getString(R.string.following_caps), button.getText());
        assertTrue(waitFor(() -> button.isEnabled()));
        assertTrue(server.follows(anna, dan));
        assertEquals(String.valueOf(followers + 1), text(a, R.id.profileCountFollowers));

        button.performClick();
        assertTrue(waitFor(() -> button.isEnabled()));
        assertEquals(a.getString(R.string.follow_caps), button.getText());
        assertFalse(server.follows(anna, dan));
        assertEquals(String.valueOf(followers), text(a, R.id.profileCountFollowers));
    }

    @Test
    public void failedFollowShowsTheTrueStateAgain() throws Exception {
        logIn("anna", "secret");
        ProfileActivity a = profile(ProfileActivity.EXTRA_USER_ID, server.userId("dan"));
        TextView button = (TextView) a.findViewById(R.id.followButton);
        server.reset(); // the server no longer knows the session
        button.performClick();
        // Once the failed request ends, the button shows the follow label again rather than the
        // following label set on click.
        assertTrue(waitFor(() -> button.isEnabled()));
        assertEquals(a.getString(R.string.follow_caps), button.getText());
    }

    @Test
    public void initialTabExtraOpensThatTab() {
        logIn("anna", "secret");
        ProfileActivity a = start(ProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_USER_ID, server.userId("anna"))
                .putExtra(ProfileActivity.EXTRA_INITIAL_TAB, ProfileActivity.STORIES_TAB));
        // The pager opens directly on `STORIES_TAB` instead of its first page.
        assertEquals(ProfileActivity.STORIES_TAB, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void followersAndFollowingDialogsListTheServersUsersAndOpenThem() {
        logIn("anna", "secret");
        long anna = server.userId("anna"), ben = server.userId("ben");
        ProfileActivity a = profile(ProfileActivity.EXTRA_USER_ID, ben);
        a.findViewById(R.id.profileCountFollowers).performClick();
        // The dialog title embeds the shown follower count, so a count of 3 gives the followers
        // title built with "3".
        List<Intent> rows = openRows(a.getString(R.string.number_followers_caps, text(a, R.id.profileCountFollowers)));
        assertEquals(Integer.parseInt(text(a, R.id.profileCountFollowers)), rows.size());
        for (Intent row : rows) {
            assertTrue(server.follows(row.getLongExtra(ProfileActivity.EXTRA_USER_ID, 0), ben));
        }

        // own profile: the followed publishers come first, then the followed users
        a = profile(ProfileActivity.EXTRA_USER_ID, anna);
        a.findViewById(R.id.tvFollowing).performClick();
        rows = openRows(a.getString(R.string.number_following_caps, text(a, R.id.profileCountFollowing)));
        assertEquals(PublisherProfileActivity.class.getName(), rows.get(0).getComponent().getClassName());
        assertTrue(server.savedPublisher(anna,
                ((Content.Publisher) rows.get(0).getSerializableExtra("extra.publisher")).getId()));
        // The first row is one publisher and is not included in the shown following count: a count
        // of 2 gives 3 rows.
        assertEquals(Integer.parseInt(text(a, R.id.profileCountFollowing)), rows.size() - 1);
        for (Intent row : rows.subList(1, rows.size())) {
            assertTrue(server.follows(anna, row.getLongExtra(ProfileActivity.EXTRA_USER_ID, 0)));
        }
    }

    @Test
    public void peopleTabsListPopularUsersAndBloggersAndSearchOpensThePeopleTab() {
        PeopleActivity p = start(PeopleActivity.class, new Intent(RuntimeEnvironment.getApplication(), PeopleActivity.class));
        BaseFragmentPagerAdapter tabs = (BaseFragmentPagerAdapter) ((ViewPager) p.findViewById(R.id.pager)).getAdapter();
        // The popular-users list must be exactly anna, ben and carla in that order, and the
        // bloggers list exactly carla, dan and eva.
        assertEquals(p.getString(R.string.people_tab_popular_users), tabs.getPageTitle(PeopleActivity.POPULAR_USERS));
        assertEquals(Arrays.asList(server.userId("anna"), server.userId("ben"), server.userId("carla")),
                userIds(list(((BaseFragment) tabs.getItem(PeopleActivity.POPULAR_USERS)).getView())));
        assertEquals(Arrays.asList(server.userId("carla"), server.userId("dan"), server.userId("eva")),
                userIds(list(((BaseFragment) tabs.getItem(PeopleActivity.BLOGGERS)).getView())));

        // The search menu item must start SearchActivity, and that activity must open on its
        // people tab.
        shadowOf(p).clickMenuItem(R.id.menu_search);
        SearchActivity s = start(SearchActivity.class, nextStartedActivity());
        assertEquals(SearchActivity.PEOPLE_TAB, ((ViewPager) s.findViewById(R.id.pager)).getCurrentItem());
    }

    /**
     * A `Long` value is stored as a long extra, which is what the `getLongExtra` reads here
     * expect. Any other value is cast to `String`, so passing an `Integer` would throw
     * `ClassCastException`.
     */
    private ProfileActivity profile(String extra, Object value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        return start(ProfileActivity.class,
                value instanceof Long ? i.putExtra(extra, (Long) value) : i.putExtra(extra, (String) value));
    }

    private static String text(ProfileActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AdapterView<?> list(View fragmentView) {
        return (AdapterView<?>) fragmentView.findViewById(R.id.listView);
    }

    /** Every love in the loves grid has the given status on the server. */
    private void assertLoves(ProfileActivity a, long user, String status) {
        // Null items are skipped. `n > 0` stops the check from passing on an empty grid.
        AdapterView<?> grid = list(a.getCurrentFragment().getView());
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Love love = (Love) grid.getAdapter().getItem(i);
            if (love != null) {
                assertEquals(status, server.loveStatus(user, love.getEntity().getId()));
                n++;
            }
        }
        assertTrue(n > 0);
    }

    /** Settles the list dialog opened last, checks its title and taps each row; returns what each tap started. */
    private List<Intent> openRows(String title) {
        // Settling first lets the dialog fill its list before the title and rows are read.
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) d.findViewById(R.id.dialogTitle)).getText().toString());
        return clickRows((AdapterView<?>) d.findViewById(R.id.listView));
    }

    private static List<Intent> clickRows(AdapterView<?> rows) {
        List<Intent> started = new ArrayList<Intent>();
        // Only rows that currently have child views are tapped. Child index `i` corresponds to
        // adapter position `getFirstVisiblePosition() + i`, so with a first visible position of 2,
        // child 0 is item 2.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getItemAtPosition(rows.getFirstVisiblePosition() + i) != null) {
                // Each tap on a non-null row must start exactly one activity, because
                // `nextStartedActivity` is read once per tapped row.
                rows.getChildAt(i).performClick();
                started.add(nextStartedActivity());
            }
        }
        return started;
    }

    private static List<Long> userIds(AdapterView<?> rows) {
        List<Long> ids = new ArrayList<Long>();
        for (Intent i : clickRows(rows)) {
            // Every row must open ProfileActivity. A missing user-id extra is recorded as 0.
            assertEquals(ProfileActivity.class.getName(), i.getComponent().getClassName());
            ids.add(i.getLongExtra(ProfileActivity.EXTRA_USER_ID, 0));
        }
        return ids;
    }
}
