/*
 * Robolectric tests for the notifications list, the detail dialog of a grouped notification, the
 * unread badge in the action bar, and push delivery, all checked against the seeded data of the
 * stub server. The tests read state both from the views and from the server (userId, unreadCount),
 * so each client change is matched by a server change. opened() takes the next started intent and
 * asserts its target class. assertBadge checks the badge text, its visibility and the action-bar
 * logo together. deliverPush sends the receive broadcast, runs the service it starts, and waits
 * until a notification is posted and the service has stopped itself.
 */
package com.calvorix.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvorix.AppTestSupport;
import com.calvorix.CalvorixActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.GCMIntentService;
import com.calvorix.R;
import com.calvorix.datamodel.CalvorixNotificationDetail;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.User;
import com.calvorix.handlers.NotificationDetailViewHandler;
import com.calvorix.item.ItemDetailActivity;
import com.calvorix.users.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Jobs of issue 12: notifications list and detail, unread badge, push through the GCM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestSupport {

    @Test
    public void homeShowsTheUnreadCountAndTheListMarksItRead() {
        logIn("anna", "secret");
        // Set before start() so the flag is already in place when the home activity is created.
        CalvorixApp.setFirstNewLaunch(false);
        CalvorixActivity home = start(CalvorixActivity.class, null);
        // The seeded account has two unread notifications out of three, so the badge reads "2", is
        // visible, and the note logo is shown.
        assertBadge(home, "2", View.VISIBLE, R.drawable.ic_launcher_note);

        home.findViewById(R.id.menuNotifications).performClick();
        // The menu tap only records a start intent. start() then builds the screen from that
        // intent, after opened() has checked that it targets this screen.
        NotificationsActivity screen = start(NotificationsActivity.class, opened(NotificationsActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(3, list.getChildCount());
        assertEquals("New follower", ((TextView) list.getChildAt(0).findViewById(R.id.notificationTitle)).getText());
        // The row backgrounds are the ones drawn when the list loaded: the first two unread and
        // the third read. This holds even though opening the list marks everything read on the
        // server.
        int[] colours = {R.color.notificationUnreadBg, R.color.notificationUnreadBg, R.color.notificationBg};
        for (int i = 0; i < 3; i++) {
            assertEquals(screen.getResources().getColor(colours[i]), ((ColorDrawable) list.getChildAt(i).getBackground()).getColor());
        }
        // Opening the list marks everything read on the server. The badge drops to "0" and is
        // hidden, and the logo returns to the plain one.
        assertEquals(0, server.unreadCount(server.userId("anna")));
        assertBadge(screen, "0", View.INVISIBLE, R.drawable.ic_ab_logo);

        // The row tap opens the actor's profile, the second row opens its item, and the third row
        // has separate targets: its profile image opens the actor and its item image opens the
        // item.
        list.getChildAt(0).performClick();
        assertEquals(server.userId("dan"), opened(ProfileActivity.class).getLongExtra("extra.user.id.long", 0));
        list.getChildAt(1).performClick();
        assertEquals("1001", opened(ItemDetailActivity.class).getStringExtra("extra.item.id.string"));
        list.getChildAt(2).findViewById(R.id.profileImage).performClick();
        assertEquals(server.userId("carla"), opened(ProfileActivity.class).getLongExtra("extra.user.id.long", 0));
        list.getChildAt(2).findViewById(R.id.itemImage).performClick();
        assertEquals("1002", opened(ItemDetailActivity.class).getStringExtra("extra.item.id.string"));
    }

    @Test
    public void aggregatedNotificationOpensTheDetailDialogWithItsGrids() throws Exception {
        logIn("anna", "secret");
        // An empty intent carries no origin extra.
        NotificationsActivity screen = start(NotificationsActivity.class, new Intent());
        ((ListView) screen.findViewById(R.id.listView)).getChildAt(2).performClick();
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your finds are popular 2 people loved 2 of your finds",
                ((TextView) dialog.findViewById(R.id.dialogTitle)).getText());
        ListView rows = (ListView) dialog.findViewById(R.id.listView);
        // Each detail row is one person who loved the user's finds. The first row's grid holds the
        // two loved item images, and its main image opens that person's profile.
        assertEquals(2, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("loved these finds of yours:", ((TextView) row.findViewById(R.id.notificationText)).getText());
        assertEquals(2, ((GridView) row.findViewById(R.id.secondaryImages)).getChildCount());
        row.findViewById(R.id.mainImage).performClick();
        assertEquals(server.userId("carla"), opened(ProfileActivity.class).getLongExtra("extra.user.id.long", 0));

        // the recycled row shows a detail without an actor (as an "add" notification gives): a tap opens nothing
        new NotificationDetailViewHandler(screen, row).populate(CalvorixNotificationDetail.fromJson(
                new JSONObject().put("id", "n-add"), (User) null, new ArrayList<Entity>()));
        row.performClick();
        row.findViewById(R.id.mainImage).performClick();
        // nextStartedActivity gives null when nothing was started since the last call. The
        // opened() above consumed the profile intent, so null here means neither tap started
        // anything.
        assertNull(nextStartedActivity());
    }

    @Test
    public void deliveredMessagePostsTheSystemNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        logIn("anna", "secret");
        // For the first account, one notification is posted under id 1. Its two text lines
        // summarise the two unread notifications.
        deliverPush();
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("2 new notifications on Calvorix", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        // Sending the content intent opens the notifications screen marked as coming from the
        // notification.
        n.contentIntent.send();
        assertEquals("fromNotification", opened(NotificationsActivity.class).getStringExtra("com.calvorix.extra.origin.string"));
        // The app's local unread count is updated by the push, but the server still counts both
        // notifications as unread.
        assertEquals(2, CalvorixApp.getUnreadNotifications(app));
        assertEquals(2, server.unreadCount(server.userId("anna")));

        logIn("ben", "benpass");
        // Without cancelAll, the wait in deliverPush would pass at once on the earlier
        // notification.
        nm.cancelAll();
        deliverPush();
        n = shadowOf(nm).getNotification(1);
        // With a single follower notification, the ticker and the big text give that one event,
        // and a large icon is attached.
        assertEquals("You have a new follower", n.tickerText);
        assertEquals("EVA started following you", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull(n.getLargeIcon());
    }

    /**
     * The push service's RECEIVE broadcast, through the manifest's GCM receiver to GCMIntentService, which keeps
     * running until it has shown the answer (the main looper, which takes that answer, waits meanwhile).
     */
    private void deliverPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The category is set to the app's package so that the app's receiver for this action
        // picks the broadcast up.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
        // Running the looper lets the receiver handle the broadcast and start the service, whose
        // intent is read next.
        settle();
        // Robolectric does not run a started service by itself, so it is built from the recorded
        // intent and given one start command.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // Half a second later, the service must not have stopped itself yet, because its work has
        // not yet been shown.
        Thread.sleep(500);
        assertFalse(shadowOf(service).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The result is not asserted here. The callers' assertions on the posted notification fail
        // instead when it never appears.
        waitFor(() -> shadowOf(nm).size() > 0 && shadowOf(service).isStoppedBySelf());
    }

    private static Intent opened(Class<? extends Activity> activity) {
        Intent next = nextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The logo is matched by the resource id its drawable was created from, not by comparing
     * pixels.
     */
    private static void assertBadge(Activity a, String count, int visibility, int logo) {
        TextView badge = (TextView) a.findViewById(R.id.menuNotificationsCount);
        assertEquals(count, badge.getText().toString());
        assertEquals(visibility, badge.getVisibility());
        ImageView home = (ImageView) a.getWindow().getDecorView().findViewById(android.R.id.home);
        assertEquals(logo, shadowOf(home.getDrawable()).getCreatedFromResId());
    }
}
