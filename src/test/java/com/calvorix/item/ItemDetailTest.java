/*
 * Covers the item detail pager in Robolectric. It checks opening the pager from a feed cell, its
 * two grids and next button, the love button's type chooser and counts, a love still pending when
 * the page closes, and the Facebook share prompt. Helpers reach the fragment of the visible page
 * through the activity's adapter and pager. The tap helper settles after each click to get past
 * the love button's lock, and love results are read back from the test server.
 */
package com.calvorix.item;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calvorix.AppTestSupport;
import com.calvorix.CalvorixApp;
import com.calvorix.CommunityActivity;
import com.calvorix.R;
import com.calvorix.utility.LoveButton;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest extends AppTestSupport {

    /**
     * Item used by the love tests, passed to the activity as a string extra.
     */
    private static final long ITEM = 1002;

    private static ItemDetailActivity openItem() {
        return start(ItemDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class)
                .putExtra(ItemDetailActivity.EXTRA_ITEM_ID, "" + ITEM));
    }

    private static ItemDetailFragment shown(ItemDetailActivity a) {
        // Looks up the fragment for the pager's current position through the activity's adapter.
        return (ItemDetailFragment) a.adapter.instantiateItem(a.pager, a.pager.getCurrentItem());
    }

    private static View page(ItemDetailActivity a) {
        return shown(a).getView();
    }

    private static void tap(ItemDetailActivity a, int id) {
        page(a).findViewById(id).performClick();
        settle(); // past the love button's 750 ms lock
    }

    @Test
    public void itemFromAFeedCellLoadsItsGridsAndNextShowsTheNextItem() {
        // Started with no intent, the community activity shows its default grid, and its first
        // cell opens the detail page.
        GridView feed = (GridView) start(CommunityActivity.class, null).findViewById(R.id.listView);
        feed.getChildAt(0).performClick();
        ItemDetailActivity a = start(ItemDetailActivity.class, nextStartedActivity());
        View page = page(a);
        // The more-like-this loader hides once its grid has loaded. The grid must then hold two
        // rows at the configured column count.
        assertTrue(waitFor(() -> page.findViewById(R.id.moreLikeThisLoader).getVisibility() == View.GONE));
        assertTrue(((GridView) page.findViewById(R.id.weLoveItGrid)).getAdapter().getCount() > 0);
        assertEquals(2 * CalvorixApp.getIntByRes(R.integer.grid_columns__more_like_this),
                ((GridView) page.findViewById(R.id.moreLikeThisGrid)).getAdapter().getCount());
        // substring(3) drops the first three characters of the shop label. The rest, upper-cased,
        // must follow "MORE FROM " in the header.
        String shop = ((TextView) page.findViewById(R.id.tvShopUrl)).getText().toString().substring(3);
        assertEquals("MORE FROM " + shop.toUpperCase(), ((TextView) page.findViewById(R.id.moreLikeThisHeader)).getText());

        a.findViewById(R.id.btnNext).performClick();
        // Next shows the item of the feed's second cell, so the pager follows the order of the
        // feed it was opened from.
        assertEquals(feed.getItemIdAtPosition(1), shown(a).getEntity().getId());
    }

    @Test
    public void loveButtonLovesWithTheChosenTypeAndUnloves() {
        logIn("anna", "secret");
        long anna = server.userId("anna");
        int loves = server.loveCount(ITEM);
        assertNull(server.loveStatus(anna, ITEM));
        ItemDetailActivity a = openItem();
        TextView count = (TextView) page(a).findViewById(R.id.tvNumLoves);

        // A plain tap loves the item privately and the shown count rises by one.
        tap(a, R.id.btnLoveMain);
        assertTrue(waitFor(() -> "private".equals(server.loveStatus(anna, ITEM))));
        assertEquals("" + (loves + 1), count.getText());

        // Index 1 in the type chooser is the public option. Confirming it switches the love to
        // public without changing the count and stores the choice in the love button's prefs.
        tap(a, R.id.btnLoveTypeChange);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getListView().setItemChecked(1, true); // publicly
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "public".equals(server.loveStatus(anna, ITEM))));
        assertEquals("" + (loves + 1), count.getText());
        assertEquals(LoveButton.Prefs.LoveType.PUBLIC, LoveButton.Prefs.getCurrentLoveType(a));

        settle();
        tap(a, R.id.btnLoveMain);
        // Tapping an item that is already loved unloves it, and the count returns to its starting
        // value.
        assertTrue(waitFor(() -> server.loveStatus(anna, ITEM) == null));
        assertEquals("" + loves, count.getText());
    }

    @Test
    public void loveAnsweredAfterThePageClosedIsDropped() {
        logIn("anna", "secret");
        // Building through a controller lets the activity be torn down while the love call is
        // still outstanding.
        ActivityController<ItemDetailActivity> c = Robolectric.buildActivity(ItemDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class).putExtra(ItemDetailActivity.EXTRA_ITEM_ID, "" + ITEM)).setup();
        settle();
        page(c.get()).findViewById(R.id.btnLoveMain).performClick();
        // The page is destroyed straight after the tap. The server still stores the love, and the
        // final settle delivers the late answer to the closed page, which must not fail the test.
        c.pause().stop().destroy();
        assertTrue(waitFor(() -> server.loveStatus(server.userId("anna"), ITEM) != null));
        settle();
    }

    @Test
    public void facebookPublishPromptIsAskedOnlyInAFacebookSessionAndOnce() {
        // With no Facebook session, the first love shows no dialog at all.
        Session.setActiveSession(null);
        logIn("anna", "secret");
        ItemDetailActivity a = openItem();
        tap(a, R.id.btnLoveMain);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Opens a Facebook session from a token, so the following loves happen inside it.
        Session.openActiveSessionWithAccessToken(a, AccessToken.createFromExistingAccessToken("fb-anna", null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, Arrays.asList("email")), null);
        // These two taps unlove and then love again, after which the share prompt is the latest
        // dialog.
        tap(a, R.id.btnLoveMain);
        tap(a, R.id.btnLoveMain);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.share_on_facebook_title), shadowOf(prompt).getTitle());
        // The prompt is declined. After another unlove and love, the latest dialog is still that
        // same prompt, so it was not shown a second time.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tap(a, R.id.btnLoveMain);
        tap(a, R.id.btnLoveMain);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        // The session is cleared again so that later tests start without one.
        Session.setActiveSession(null);
    }
}
