/*
 * Robolectric tests drive the screen that turns a shared web page into a new item, from a
 * plain-text ACTION_SEND intent through log-in, page loading, picture choice and upload, and then
 * check the result on the stub API server that the base class provides. Each test builds the
 * activity with share() and follows its progress through shows(), which tells which tagged
 * fragment is currently resumed: loading, item form, blocked site or network error. Every waitFor
 * result is asserted, so a state that is never reached fails the test instead of passing silently.
 */
package com.calvorix.item_add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.calvorix.AppTestSupport;
import com.calvorix.LogInManuallyActivity;
import com.calvorix.R;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.stubs.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AddFindTest extends AppTestSupport {

    /**
     * A page on the stub server. The tests later look the created entity up by this same URL, so
     * the two must stay equal.
     */
    private static final String DRESS = ApiServer.BASE + "html/page/dress";

    /**
     * Builds a text share whose text extra is the page URL, which is the only input the add screen
     * needs.
     */
    private static Intent share(String url) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
    }

    /**
     * True only when a fragment with this tag exists and is resumed. A fragment that was added but
     * is now paused or replaced does not count. The null check must come first because the lookup
     * is made twice.
     */
    private static boolean shows(AddFindActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).isResumed();
    }

    @Test
    public void sharedUrlIsAddedWithTheChosenPictureAfterLogIn() throws Exception {
        // setup() takes the activity through create, start and resume while nobody is logged in,
        // so the screen offers its log-in button.
        ActivityController<AddFindActivity> c = Robolectric.buildActivity(AddFindActivity.class, share(DRESS)).setup();
        AddFindActivity add = c.get();
        settle();
        add.findViewById(R.id.startLogin).performClick();
        assertEquals(LogInManuallyActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The log-in happens while the add screen is in the background. The pause and resume that
        // follow stand for returning to it, and loading is expected at once after the resume.
        logIn("anna", "secret");
        c.pause().resume();
        assertTrue(shows(add, "add_find_loading"));
        assertTrue(waitFor(() -> shows(add, "add_find_item")));

        add.findViewById(R.id.changePictureButon).performClick();
        Intent pick = nextStartedActivity();
        // The add screen is paused while the picker is in front, so the picker's result reaches it
        // before it resumes, as in a real switch.
        c.pause();
        SelectPictureActivity select = start(SelectPictureActivity.class, pick);
        GridView grid = (GridView) select.findViewById(R.id.pictureImagesGrid);
        // The stub page offers three pictures. Position 2 picks the third one, which the last
        // assertion expects to find stored as the item's image.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertTrue(select.isFinishing());
        // receiveResult hands the picker's result code and intent back against the request that
        // started the picker.
        shadowOf(add).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        c.resume();
        assertTrue(shows(add, "add_find_item"));

        add.findViewById(R.id.addItemButon).performClick();
        c.pause().resume(); // the screen locked and unlocked during the upload
        // After the lock and unlock, the add button must still be hidden, so the resume does not
        // reset the pending upload's state.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.addItemButon).getVisibility());
        assertTrue(waitFor(add::isFinishing));
        assertEquals(add.getString(R.string.toast_item_added_first_find), ShadowToast.getTextOfLatestToast());
        // Only the action of the reload broadcast is checked, not its extras.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.calvorix.action.reload".equals(i.getAction())));
        long id = server.entityByUrl(DRESS);
        // The added item counts as a public love by the sharing user.
        assertEquals("public", server.loveStatus(server.userId("anna"), id));
        // The entity is read back through the server's plain HTTP endpoint to see which image the
        // server stored.
        String item = new String(new URL(ApiServer.BASE + "entities/" + id).openStream().readAllBytes(), "UTF-8");
        assertEquals(ApiServer.BASE + "img/green.png", new JSONObject(item).getJSONObject("entity").getString("image"));
    }

    @Test
    public void addAnsweredAfterTheScreenClosedIsDropped() {
        // Logging in before the activity is built sends it straight to loading, with no log-in
        // step.
        logIn("anna", "secret");
        ActivityController<AddFindActivity> c = Robolectric.buildActivity(AddFindActivity.class, share(DRESS)).setup();
        assertTrue(waitFor(() -> shows(c.get(), "add_find_item")));
        AddFindItemFragment item = (AddFindItemFragment) c.get().getSupportFragmentManager().findFragmentByTag("add_find_item");
        c.get().findViewById(R.id.addItemButon).performClick();
        c.pause().stop().destroy();
        // The error is delivered by hand to a fragment whose activity has already been destroyed.
        // The test expects this late answer to be ignored without a crash.
        item.onError(new ApiErrorResponse(new IOException("Connection refused"), 0));
        // The upload request itself still reaches the server, and entityByUrl gives -1 until the
        // entity exists, so the hand-made error is the only answer that gets dropped.
        assertTrue(waitFor(() -> server.entityByUrl(DRESS) != -1));
        // Running the remaining main-looper work here makes any late callback into the destroyed
        // screen fail inside this test.
        settle();
    }

    @Test
    public void blockedSiteNoImagesAndNetworkErrorRetry() {
        logIn("anna", "secret");
        // The stub server gives the blocked state for this host.
        AddFindActivity blocked = start(AddFindActivity.class, share("http://blocked.example/shop/1"));
        assertTrue(waitFor(() -> shows(blocked, "add_find_blocked")));

        AddFindActivity empty = start(AddFindActivity.class, share(ApiServer.BASE + "html/page/empty"));
        // A page with no images makes the screen show a titled alert. Confirming it closes the
        // screen, and no entity is created (-1).
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(empty.getString(R.string.error_new_item_no_images_title), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(empty::isFinishing));
        assertEquals(-1, server.entityByUrl(ApiServer.BASE + "html/page/empty"));

        AddFindActivity retry = start(AddFindActivity.class, share(DRESS));
        // The network failure is injected by calling the activity's onError directly instead of
        // breaking the server, so the retry that follows can load normally.
        retry.onError(new ApiErrorResponse(new IOException("Connection refused"), 0));
        assertTrue(waitFor(() -> shows(retry, "add_find_network")));
        retry.findViewById(R.id.buttonRetry).performClick();
        assertTrue(waitFor(() -> shows(retry, "add_find_item")));
    }
}
