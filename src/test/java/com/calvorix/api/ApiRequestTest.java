/*
 * Calls the app's API layer directly, with no screens, and checks both what reaches the listener
 * and what the local server has recorded. One Got object implements several listener interfaces,
 * so each call can be given a fresh instance and then block in await until a result or an error
 * arrives. Two tests clear the API singleton by reflection and initialize it again, so its
 * logged-in state must be rebuilt from what is stored in preferences.
 */
package com.calvorix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.calvorix.AppTestSupport;
import com.calvorix.api.responses.AddItemResponse;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.api.responses.EntitiesApiResponse;
import com.calvorix.api.responses.UserDetailsResponse;
import com.calvorix.datamodel.Entity;
import com.calvorix.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Calls through the request classes to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest extends AppTestSupport {

    /** What a call hands its listener. */
    static class Got implements CalvorixApi.EntitiesListener, CalvorixApi.UserListener,
            CalvorixApi.GiveAwayListener, CalvorixApi.ContentSaveListener, CalvorixApi.GenericListener<AddItemResponse> {
        /**
         * Set from a callback. await stops at the first non-null value of either field, so one Got
         * serves only one call.
         */
        Object result;
        ApiErrorResponse error;

        public void onEntitiesReady(EntitiesApiResponse r) {
            result = r;
        }

        public void onUserDetailsReady(UserDetailsResponse r) {
            result = r;
        }

        /**
         * Turned into a string so that both success and the server's refusal message can be
         * checked with one assertEquals.
         */
        public void onGiveAwayCompleted(boolean success, String message) {
            result = success ? "entered" : message;
        }

        /**
         * Autoboxed, so even a false answer is non-null and ends await.
         */
        public void onContentSaveCompleted(long contentId, boolean saved) {
            result = saved;
        }

        public void onActionCompleted(AddItemResponse r) {
            result = r;
        }

        public void onError(ApiErrorResponse e) {
            error = e;
        }

        /**
         * Returns this even when the 10 s wait runs out; the fields then stay null and the
         * caller's assertion fails.
         */
        Got await() {
            waitFor(() -> result != null || error != null);
            return this;
        }
    }

    @Test
    public void getSendsItsParametersAndHttpErrorsReachOnError() {
        // Every entity on ben's first page must belong to ben, which shows that the user id
        // parameter reached the server.
        long ben = server.userId("ben");
        Got finds = new Got();
        ApiFactory.getInstance().getFindsOfUser(ben, 0, null, finds);
        List<Entity> entities = ((EntitiesApiResponse) finds.await().result).getEntities();
        assertFalse(entities.isEmpty());
        for (Entity e : entities) {
            assertEquals(ben, e.getUserId());
        }

        Got unknown = new Got();
        // The server has no user with this id; the HTTP error becomes an ApiErrorResponse that
        // reports not found, and no result is delivered.
        ApiFactory.getInstance().getUserDetails(99999, unknown);
        assertTrue(unknown.await().error.isNotFound());
        assertNull(unknown.result);
    }

    @Test
    public void postSendsFormFieldsAndJsonBodies() {
        Got entry = new Got();
        ApiFactory.getInstance().enterGiveAway(5005, "gina@example.com", entry);
        assertEquals("entered", entry.await().result);
        assertTrue(server.giveawayEntries(5005).contains("gina@example.com"));
        Got again = new Got();
        ApiFactory.getInstance().enterGiveAway(5005, "gina@example.com", again);
        // A second entry with the same address is refused, and the listener receives success false
        // together with the server's message.
        assertEquals("You already entered this giveaway.", again.await().result);

        // Saving content needs a logged-in user, and the server then records the save under ben's
        // id.
        logIn("ben", "benpass");
        Got save = new Got();
        ApiFactory.getInstance().saveContent(5002, true, save);
        assertEquals(true, save.await().result);
        assertTrue(server.savedContent(server.userId("ben"), 5002));
    }

    @Test
    public void addingAFindAfterARestartCountsItForTheStoredUser() {
        logIn("ben", "benpass");
        int finds = ApiFactory.getInstance().getLoggedInUser().getTotalFinds();
        // Clearing the singleton and initializing it again makes the API rebuild the logged-in
        // user from stored preferences; adding a find must then raise that rebuilt user's count by
        // one.
        ReflectionHelpers.setStaticField(CalvorixApiImpl.class, "sInstance", null);
        ApiFactory.getInstance().initialize(RuntimeEnvironment.getApplication());
        Got add = new Got();
        ApiFactory.getInstance().addItem("http://new.example/p/1", "Scarf", "", ApiServer.BASE + "img/red.png", add);
        assertTrue(((AddItemResponse) add.await().result).isSuccess());
        assertEquals(finds + 1, ApiFactory.getInstance().getLoggedInUser().getTotalFinds());
    }

    @Test
    public void aStoredTokenWithoutAStoredUserGivesAUserWithoutData() {
        // Only a token is stored, with no user; after reinitializing, a user object still exists
        // but reports no valid data.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api.auth.token.string", "token").commit();
        ReflectionHelpers.setStaticField(CalvorixApiImpl.class, "sInstance", null);
        ApiFactory.getInstance().initialize(RuntimeEnvironment.getApplication());
        assertFalse(ApiFactory.getInstance().getLoggedInUser().hasValidData());
    }
}
