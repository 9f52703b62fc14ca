/*
 * Turns a list of notifications into one Android status-bar notification.
 * processAndDisplayNotifications saves the unread count, then posts nothing for zero unread and an
 * inbox-style summary for two or more. For exactly one, it builds a detailed notification on a
 * background thread after downloading its images with Picasso. Every path posts under the same id
 * and opens NotificationsActivity on tap, so a new post replaces the previous one and cleanAll
 * removes whichever is shown.
 */
package com.calvorix.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.datamodel.CalvorixNotification;
import com.calvorix.utility.DisplayUtility;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class NotificationUtils {
    /**
     * Shared id for every notification this class posts; reusing it makes later posts replace
     * earlier ones and lets cleanAll cancel them with one call.
     */
    private static final int NOTIFICATIONS_ID = 1;

    /**
     * parse the notification array, determine how many are unread, if more than
     * one then calculate using the aggregated method. Otherwise handle a single
     * notification the other way.
     * 
     * 
     * @param notifications
     */
    public static void processAndDisplayNotifications(Context c, List<CalvorixNotification> notifications) {
        //count how many are unread
        List<CalvorixNotification> unreadList = new ArrayList<CalvorixNotification>();
        // Only unread entries count; for example, a list of five with two unread gives unreadList
        // a size of two and takes the aggregated path.
        for (CalvorixNotification notification : notifications) {
            if (notification.isUnread()) unreadList.add(notification);
        }

        // Saved before the empty check, so an all-read list still resets the stored count to zero.
        CalvorixApp.saveUnreadNotifications(c, unreadList.size());

        //if no unread items, do nothing
        if (unreadList.isEmpty()) return;

        //if single item notification, do it geeky complicated way
        if (unreadList.size() == 1) {
            // Exactly one unread: the detailed version, which returns at once and posts later from
            // its own thread.
            displaySingleNotification(c, unreadList.get(0));
        }
        //otherwise just aggregate them any display them as is
        else {
            // Two or more unread: posted synchronously on the calling thread, with no downloads.
            displayAggregatedNotifications(c, unreadList);
        }
    }

    /**
     * Tap target shared by all three paths; the origin extra tags the launch as coming from a
     * notification.
     */
    private static Intent getNotificationListIntent(Context context) {
        Intent i = new Intent(context, NotificationsActivity.class);
        i.putExtra("com.calvorix.extra.origin.string", "fromNotification");
        return i;
    }
 
    private static void displayAggregatedNotifications(Context c, List<CalvorixNotification> unreadList) {
        // With three unread this reads "3 new notifications"; the title below is the count, a
        // space and the aggregated ticker string.
        String displayString = unreadList.size() + " new notifications";
        // The large icon comes from a bundled drawable, so this path needs no network and cannot
        // fail on a download.
        Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.notification_icon);
        // THUMBNAIL
        // the actual notification
        NotificationCompat.Builder b = new NotificationCompat.Builder(
                                                                      c).setSmallIcon(
                                                                                      R.drawable.notification_icon_small)
                                                                      .setLargeIcon(bm)
                                                                      .setContentTitle(unreadList.size()
                                                                                                       + " "
                                                                                                       + c.getString(R.string.notifications_ticker_aggregated))
                                                                      .setNumber(unreadList.size())
                                                                      .setAutoCancel(true)
                                                                      .setTicker(c.getString(R.string.notifications_ticker_aggregated))
                                                                      .setContentText(displayString);

        // set style
        NotificationCompat.InboxStyle aggregatedStyle = new NotificationCompat.InboxStyle();
        // One inbox line per unread item, with the title and content separated by a space.
        for (CalvorixNotification notif : unreadList) {
            aggregatedStyle.addLine(notif.getTitle() + " " + notif.getContent());
        }

        b.setStyle(aggregatedStyle);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        // click opens the notification list activity
        Intent i = getNotificationListIntent(c);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
        stackBuilder.addNextIntent(i);
        // Request code 0 with FLAG_UPDATE_CURRENT is used on every path, so they share one
        // PendingIntent whose extras are replaced by the latest ones.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                                                                          PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(resultPendingIntent);

        // send notification
        Notification systemNotification = b.build();
        nm.notify(NOTIFICATIONS_ID, systemNotification);
    }

    private static void displaySingleNotification(final Context c, final CalvorixNotification notification) {
        // A plain thread, because performDownload calls Picasso's synchronous get, which blocks
        // and is refused on the main thread; the builder and notify calls below run on this thread
        // too.
        Thread t = new Thread() {
            public void run() {
                // Followers notifications get the text-style version; every other kind goes to the
                // loves version.
                if (notification.isFollowersNotification()) {
                    notifyNewFollowers(c, notification);
                } else {
                    notifyNewLoves(c, notification);
                }
            }
        };
        t.start();
    }

    /**
     * Builds a big-picture notification from the first user's profile image and the first item's
     * image. Both are fetched one after the other, and if either download returns null the method
     * returns with nothing posted, although the unread count was already saved.
     */
    private static void notifyNewLoves(Context c, CalvorixNotification notification) {
        Intent i = getNotificationListIntent(c);
        // click on it opens the list of notifications
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
        stackBuilder.addNextIntent(i);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                                                                          PendingIntent.FLAG_UPDATE_CURRENT);
        // The content is used both as the collapsed text and as the summary under the big picture.
        String displayString = notification.getContent();
        // blocking operation, need to download images
        Bitmap profileImage = performDownload(c, notification.getFirstUser().getProfileURI());

        // no go, get out
        if (profileImage == null) return;

        // make it smaller
        profileImage = Bitmap.createScaledBitmap(profileImage, 128, 128, false);

        // The item image is requested with the value from DisplayUtility.getMaxWidth, then used as
        // the big picture.
        int itemImageSize = DisplayUtility.getMaxWidth(c);

        // download item image
        Bitmap itemImage = performDownload(                                       c,                                        
                                           notification.getFirstItem().getImage().getImage(itemImageSize));

        // no go get out
        if (itemImage == null) return;
        // THUMBNAIL
        // the actual notification
        NotificationCompat.Builder b = new NotificationCompat.Builder(
                                                                       c).setSmallIcon(
                                                                                       R.drawable.notification_icon_small)
                                                                       .setLargeIcon(profileImage)
                                                                       .setContentTitle(notification.getFirstUser()
                                                                                                    .getDisplayName())
                                                                       .setNumber(notification.getActivityCount())
                                                                       .setAutoCancel(true)
                                                                       .setTicker(c.getString(R.string.notifications_ticker_loves))
                                                                       .setContentText(displayString);

        // set style
        NotificationCompat.BigPictureStyle loveStyle = new NotificationCompat.BigPictureStyle();
        loveStyle.bigPicture(itemImage);
        // The first user's name becomes the expanded title, matching the collapsed title.
        loveStyle.setBigContentTitle(notification.getFirstUser().getDisplayName());
        loveStyle.setSummaryText(displayString);
        b.setStyle(loveStyle);

        b.setContentIntent(resultPendingIntent);
        // send notification
        Notification systemNotification = b.build();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(NOTIFICATIONS_ID, systemNotification);
    }

    /**
     * Blocking fetch through Picasso. An IOException is printed and turned into a null return,
     * which callers treat as a reason to post nothing, while other exceptions propagate to the
     * caller's thread.
     */
    private static Bitmap performDownload(Context context, URI url) {
        Bitmap bitmap = null;
        try {
            bitmap = Picasso.with(context).load(url.toString()).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Like the loves path, but it downloads only the profile image and shows the full content as
     * big text, so a failed profile download is its only early exit.
     */
    private static void notifyNewFollowers(Context c, CalvorixNotification notification) {
        // get notification ticker text
        String ticker = "";
        // Ticker wording depends on whether one user or several followed.
        if (notification.isSingleUser())
            ticker = c.getString(R.string.notifications_ticker_one_follower);
        else
            ticker = c.getString(R.string.notifications_ticker_many_followers);

        // blocking operation, need to download images
        Bitmap profileImage = performDownload(c, notification.getFirstUser().getProfileURI());
        // no go, get out
        if (profileImage == null) return;

        // make it smaller
        profileImage = Bitmap.createScaledBitmap(profileImage, 128, 128, false);
        // prepare the notification
        // THUMBNAIL

        // the actual notification
        NotificationCompat.Builder b = new NotificationCompat.Builder(
                                                                      c).setSmallIcon(
                                                                                      R.drawable.notification_icon_small)
                                                                      .setLargeIcon(profileImage)
                                                                      .setContentTitle(notification.getTitle())
                                                                      .setNumber(notification.getActivityCount())
                                                                      .setAutoCancel(true)
                                                                      .setTicker(ticker)
                                                                      .setContentText(notification.getContent());

        // set style
        NotificationCompat.BigTextStyle extraInfoStyle = new NotificationCompat.BigTextStyle();
        // The expanded view shows the whole content, which the one-line collapsed text may cut
        // off.
        extraInfoStyle.bigText(notification.getContent());
        b.setStyle(extraInfoStyle);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
        Intent i = getNotificationListIntent(c);
        stackBuilder.addNextIntent(i);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                                                                          PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(resultPendingIntent);
        Notification systemNotification = b.build();
        // send notification
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(NOTIFICATIONS_ID, systemNotification);
    }

    /**
     * Removes whichever notification this class last posted; since all share NOTIFICATIONS_ID, one
     * cancel covers every path.
     */
    static public void cleanAll(Context c) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        // cancel old notifications
        nm.cancel(NOTIFICATIONS_ID);
    }
}
