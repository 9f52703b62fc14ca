/*
 * Runs one item through a full love cycle against the test server: a public love, a switch to
 * private, then an unlove. After each step it checks the status the listener received, the status
 * the server stored and the server's love count. The send helper waits for the asynchronous
 * listener callback and returns what it received.
 */
package com.calvorix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvorix.AppTestSupport;
import com.calvorix.api.responses.ApiErrorResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Love instructions from ApiFactory.getLoveInstance() as the server takes them. */
@RunWith(RobolectricTestRunner.class)
public class LoveApiTest extends AppTestSupport {

    @Test
    public void loveSwitchToPrivateAndUnlove() {
        logIn("anna", "secret");
        long anna = server.userId("anna");
        // The search starts at 1001 and steps up until it reaches an item this user has not loved,
        // so the count checks below begin from an unloved state. If 1001 is already loved, 1002 is
        // tried next, and so on.
        long item = 1001;
        while (server.loveStatus(anna, item) != null) {
            item++;
        }
        int count = server.loveCount(item);

        assertEquals("public", send(item, true, false));
        assertEquals("public", server.loveStatus(anna, item));
        assertEquals(count + 1, server.loveCount(item));

        // Switching from public to private keeps the count at count + 1, because a change of
        // visibility is not counted as a second love.
        assertEquals("private", send(item, true, true));
        assertEquals("private", server.loveStatus(anna, item));
        assertEquals(count + 1, server.loveCount(item));

        // Unloving hands the listener null, and the server count drops back to where it started.
        assertNull(send(item, false, false));
        assertNull(server.loveStatus(anna, item));
        assertEquals(count, server.loveCount(item));
    }

    /** Loves or unloves the item; returns the status the listener gets. */
    private static String send(long item, boolean love, boolean privately) {
        // The one-element array lets the anonymous listener write its result back. The "waiting"
        // value stays until either callback fires, and an error reply becomes "error".
        final String[] status = {"waiting"};
        CalvorixApi.LoveListener listener = new CalvorixApi.LoveListener() {
            @Override
            public void onLoveCompleted(String loveStatus) {
                status[0] = loveStatus;
            }

            @Override
            public void onError(ApiErrorResponse result) {
                status[0] = "error";
            }
        };
        if (love) {
            ApiFactory.getLoveInstance().love(item, 2, CalvorixApi.LoveLocation.api_android_search, privately, listener);
        } else {
            ApiFactory.getLoveInstance().unlove(item, 2, CalvorixApi.LoveLocation.api_android_search, listener);
        }
        // The result of waitFor is not checked here; the caller asserts on the returned status
        // instead.
        waitFor(() -> !"waiting".equals(status[0]));
        return status[0];
    }
}
