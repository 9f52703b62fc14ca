package com.calvorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.stubs.ApiServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the job tests: the API stand-in, waiting for the network, logging in, starting screens. */
public abstract class AppTestSupport {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test starts from the server's starting data, so accounts or follows one test adds
        // are gone in the next.
        server = ApiServer.start();
        server.reset();
    }

    /** Runs the main looper until the condition holds (10 s at most); returns the condition. */
    protected static boolean waitFor(BooleanSupplier condition) {
        // At most 400 rounds: 400 × 25 ms of real sleep makes the 10 s, while the looper's clock
        // moves 50 ms a round. The sleep gives network threads time to answer between rounds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and goes on waiting.
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more so that a condition met in the last round still counts.
        return condition.getAsBoolean();
    }

    /** Lets pending network answers and images arrive. */
    protected static void settle() {
        final long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Logs in through the app's own API layer, as LogInManuallyActivity does. */
    protected void logIn(String username, String password) {
        // An array, because the listener can only write through an effectively final local.
        final boolean[] done = new boolean[1];
        ApiFactory.getInstance().login(username, password, new CalvorixApi.LoginListener() {
            @Override
            public void onLoginCompleted(boolean success, String message) {
                done[0] = true;
            }

            @Override
            public void onError(ApiErrorResponse result) {
                done[0] = true;
            }
        });
        // This does not check whether the log-in worked or the wait ran out.
        waitFor(() -> done[0]);
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        settle();
        return started;
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
