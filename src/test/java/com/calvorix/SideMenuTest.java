/*
 * Checks the drawer on the app's screens: which entries a logged-out or logged-in user sees, which
 * entry is marked as the current screen, and which activity each entry starts. Most entries are
 * checked only through the intent the application records, and a few of those intents are then
 * started to check the screen they open. A log-in and a new unread count reach a screen that is
 * already open after a settle, without restarting it. A second test covers the action-bar home
 * button, which toggles the drawer on the user's own profile and goes up on another user's.
 */
package com.calvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvorix.about.AboutWebActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.notifications.NotificationsActivity;
import com.calvorix.people.PeopleActivity;
import com.calvorix.settings.NativeSettingsActivity;
import com.calvorix.shops.ShopsActivity;
import com.calvorix.users.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer menu (logged out / logged in) and the home button's Up-or-drawer rule. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends AppTestSupport {

    /** Clicks a drawer entry and returns the screen it opened. */
    private static Intent open(Activity host, int entry) {
        // Returns the intent the click recorded, or null if the click started nothing.
        host.findViewById(entry).performClick();
        return nextStartedActivity();
    }

    /**
     * An entry counts as marked when it has a background drawable, and unmarked entries are
     * expected to have none.
     */
    private static boolean marked(Activity a, int entry) {
        return a.findViewById(entry).getBackground() != null;
    }

    @Test
    public void menuEntriesFollowLoginAndOpenTheirScreens() {
        // Logged out, there is no profile or log-out entry, and About, not Home, is marked.
        AboutWebActivity about = start(AboutWebActivity.class, new Intent());
        assertNull(about.findViewById(R.id.menuProfile));
        assertNull(about.findViewById(R.id.menuLogout));
        assertTrue(marked(about, R.id.menuAbout));
        assertFalse(marked(about, R.id.menuHome));
        assertEquals(LoginActivity.class.getName(), open(about, R.id.menuLogin).getComponent().getClassName());
        // The log-in entry also finishes the screen it was tapped on.
        assertTrue(about.isFinishing());

        // the open screen's menu follows the login broadcast and the unread count
        logIn("anna", "secret");
        // The unread count is set to 2, and settle then gives the open screen's menu time to
        // follow both the log-in and the count.
        CalvorixApp.saveUnreadNotifications(about, 2);
        settle();
        assertNull(about.findViewById(R.id.menuLogin));
        assertEquals(ApiFactory.getInstance().getLoggedInUser().getDisplayName(),
                ((TextView) about.findViewById(R.id.menuUsername)).getText().toString());
        // After the menu is rebuilt for the logged-in user, About is still the marked entry.
        assertTrue(marked(about, R.id.menuAbout));
        TextView badge = (TextView) about.findViewById(R.id.menuNotificationsCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // Each pair is a drawer entry and the activity it must start. Home and My story feed share
        // the home activity, and Popular and Feed share the community screen, so the extras below
        // tell them apart.
        Object[][] entries = { { R.id.menuPeople, PeopleActivity.class }, { R.id.menuShops, ShopsActivity.class },
                { R.id.menuNotifications, NotificationsActivity.class }, { R.id.menuSettings, NativeSettingsActivity.class },
                { R.id.menuProfile, ProfileActivity.class }, { R.id.menuHome, CalvorixActivity.class },
                { R.id.menuMyStoryFeed, CalvorixActivity.class }, { R.id.menuPopular, CommunityActivity.class },
                { R.id.menuFeed, CommunityActivity.class } };
        // The same About screen takes every click; only the recorded intents are checked, and none
        // of these screens is started.
        for (Object[] entry : entries) {
            assertEquals(((Class<?>) entry[1]).getName(), open(about, (Integer) entry[0]).getComponent().getClassName());
        }
        // The profile entry carries the logged-in user's id, as the server reports it.
        assertEquals(server.userId("anna"), open(about, R.id.menuProfile).getLongExtra(ProfileActivity.EXTRA_USER_ID, 0));
        Intent home = open(about, R.id.menuMyStoryFeed);
        // The default of 0 and false for missing extras means these checks cannot pass when the
        // extras are absent.
        assertEquals(1, home.getIntExtra(CalvorixActivity.EXTRA_INITIAL_TAB, 0));
        assertTrue(home.getBooleanExtra(CalvorixActivity.EXTRA_FROM_MENU, false));

        // Feed opens the community screen on its tab; Popular from there switches the tab and the mark
        CommunityActivity community = start(CommunityActivity.class, open(about, R.id.menuFeed));
        // Started from the Feed entry's intent, the community screen shows the follow-feed title
        // and marks Feed.
        assertEquals(community.getString(R.string.action_bar_title_loves_i_follow), community.getTitle().toString());
        assertTrue(marked(community, R.id.menuFeed));
        // Popular from inside the community screen does not finish it. The test hands the intent
        // back to the same instance through onNewIntent, which switches the title and the mark in
        // place.
        Intent popular = open(community, R.id.menuPopular);
        assertFalse(community.isFinishing());
        community.onNewIntent(popular);
        assertEquals(community.getString(R.string.action_bar_title_popular), community.getTitle().toString());
        assertTrue(marked(community, R.id.menuPopular));
        assertFalse(marked(community, R.id.menuFeed));
    }

    @Test
    public void homeGoesUpOnInnerScreensAndTogglesTheDrawerElsewhere() {
        logIn("anna", "secret");
        ProfileActivity own = start(ProfileActivity.class, new Intent().putExtra(ProfileActivity.EXTRA_USER_ID, server.userId("anna")));
        // On the user's own profile the home button opens the drawer instead of going up, and the
        // menu key closes it again; each settle runs the looper before the drawer state is read.
        shadowOf(own).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(own.mDrawer.isMenuVisible());
        own.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle();
        assertFalse(own.mDrawer.isMenuVisible());
        assertFalse(own.isFinishing());

        // another user's profile goes up: to the last top-level screen when nothing is below it
        PreferenceManager.getDefaultSharedPreferences(own).edit()
                .putString(BaseActivity.LAST_TOP_LEVEL_ACTIVITY, PeopleActivity.class.getName()).commit();
        // This opens another user's profile, with People stored as the last top-level screen.
        ProfileActivity other = start(ProfileActivity.class, new Intent().putExtra(ProfileActivity.EXTRA_USER_ID, server.userId("ben")));
        // When the screen is not the task root, something lies below it, so Up only finishes and
        // starts nothing.
        shadowOf(other).setIsTaskRoot(false);
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
        assertNull(nextStartedActivity());

        // Left as the task root, Up finishes and starts the stored last top-level screen instead.
        ProfileActivity linked = start(ProfileActivity.class, new Intent().putExtra(ProfileActivity.EXTRA_USER_ID, server.userId("ben")));
        shadowOf(linked).clickMenuItem(android.R.id.home);
        assertTrue(linked.isFinishing());
        assertEquals(PeopleActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
