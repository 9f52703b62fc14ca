/*
 * Exercises the community grid screen against the test server. It covers paging in the popular
 * grid, the who-to-follow prompt on an empty followed feed, and the long-press overlay whose drop
 * targets love or share an item. The helper opens the activity on a tab given by a FeedFragment
 * constant.
 */
package com.calvorix.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.calvorix.AppTestSupport;
import com.calvorix.CommunityActivity;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.people.PeopleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CommunityFeedsTest extends AppTestSupport {

    private static CommunityActivity community(int tab) {
        return start(CommunityActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class)
                .putExtra(CommunityActivity.EXTRA_INITIAL_TAB, tab));
    }

    @Test
    public void popularGridPagesOnScrollingToTheEnd() {
        GridView grid = (GridView) community(FeedFragment.POPULAR).findViewById(R.id.listView);
        assertEquals(30 + 1, grid.getCount()); // a page and the loading row
        // Each pass selects the last cell, the loading row, and settles so the next page can load.
        // Four passes reach the end of the server's items.
        for (int i = 0; i < 4; i++) {
            grid.setSelection(grid.getCount() - 1);
            settle();
        }
        assertEquals(72, grid.getCount()); // all of the server's items, the loading row gone
    }

    @Test
    public void emptyAggregatedFeedOffersWhoToFollow() {
        // Signs up a new user who follows nobody. The listener ignores the result, and settle lets
        // the call finish before the login.
        ApiFactory.getInstance().signup("gina", "ginapass", "gina@example.com", new CalvorixApi.SignupListener() {
            public void onSignupCompleted(boolean success, HashMap<String, ArrayList<String>> errors) {
            }

            public void onError(ApiErrorResponse result) {
            }
        });
        settle();
        logIn("gina", "ginapass");
        CommunityActivity a = community(FeedFragment.AGGREGATED);
        // With nothing followed, the aggregated tab shows the no-follow panel, whose button opens
        // the people screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noFollow).getVisibility());
        a.findViewById(R.id.buttonWhoToFollow).performClick();
        assertEquals(PeopleActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressDropOnLoveLovesPubliclyAndLoggedOutAsksToLogIn() {
        CommunityActivity a = community(FeedFragment.POPULAR);
        GridView grid = (GridView) a.findViewById(R.id.listView);
        ViewGroup cell = (ViewGroup) grid.getChildAt(1);
        // Logged out, a long press shows the login-required dialog and no action overlay is
        // created.
        cell.performLongClick();
        assertEquals(a.getString(R.string.login_required_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(a.findViewById(R.id.actionOverlay));

        logIn("anna", "secret");
        // The item id comes from grid position 1, the same cell that was pressed, and the test
        // confirms it is unloved before starting.
        long anna = server.userId("anna"), item = grid.getItemIdAtPosition(1);
        assertNull(server.loveStatus(anna, item));
        cell.performLongClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.actionOverlay).getVisibility());
        // Dispatching an ACTION_DROP event on the love icon completes the drag gesture.
        a.findViewById(R.id.loveIcon).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
        assertEquals(2, cell.getChildCount()); // the heart
        // The drop also vibrates for 125 ms.
        assertEquals(125, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // A love made by this gesture is stored as public.
        assertTrue(waitFor(() -> "public".equals(server.loveStatus(anna, item))));

        cell.performLongClick();
        // Dropping on the share icon starts a chooser instead.
        a.findViewById(R.id.shareIcon).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
        assertEquals(Intent.ACTION_CHOOSER, nextStartedActivity().getAction());
    }
}
