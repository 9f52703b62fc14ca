/*
 * Drives the log-in screens end to end under Robolectric, against the local API server that
 * AppTestSupport starts before each test. Each test starts an activity and clicks its views, then
 * takes the activity it launched from the application's queue of started activities and starts
 * that in turn. Server answers arrive asynchronously, so checks that depend on them go through
 * waitFor, while dialog buttons only need the main looper idled. The assertions read the API
 * singleton's token and logged-in user after a log-in.
 */
package com.calvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvorix.api.ApiFactory;
import com.calvorix.intro.IntroActivity;
import com.calvorix.settings.NativeSettingsActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs of issue 8: first launch and intro, sign up, log in, log out, Facebook log-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestSupport {

    /**
     * The Facebook SDK keeps the active session in static state, so a session opened by one test
     * could carry into later tests in the same process; closing it also clears its token
     * information.
     */
    @After
    public void closeFacebookSession() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    @Test
    public void firstLaunchRegistersTheDeviceAndShowsTheIntroOnce() {
        // The launch intent is resolved from the manifest, so this is the same entry point a tap
        // on the launcher icon uses.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calvorix");
        CalvorixActivity home = start(CalvorixActivity.class, launch);
        // The first launch asks for GCM registration by starting a service. Running
        // GCMIntentService with that intent is what leads to a device record on the server, and
        // the record is awaited because the request is asynchronous.
        Intent gcm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, gcm).create().startCommand(0, 1);
        assertTrue(waitFor(() -> server.devices().size() == 1));
        // The token stored by the server must equal the registration id that GCMRegistrar holds on
        // the device.
        assertEquals(GCMRegistrar.getRegistrationId(home), server.devices().get(0).get("device_gcm_token"));
        assertTrue(home.isFinishing());

        IntroActivity intro = start(IntroActivity.class, nextStartedActivity());
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        // There are five intro pages, so index 4 is the last. settle runs the looper so that
        // page's fragment exists before its view is read.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        settle();
        // The page view comes from the adapter's fragment and exists only once the pager has built
        // that page.
        View page = ((IntroActivity.MyPagerAdapter) pager.getAdapter()).getItem(4).getView();
        assertEquals("FINDS", text(page, R.id.tvIntroTitle2));
        intro.findViewById(R.id.startSignup).performClick();
        // opened skips any other activities started in between and returns the sign-up intent,
        // which must carry 7 in its launch extra.
        assertEquals(7, opened(SignUpManuallyActivity.class).getIntExtra("extra.activity.to.launch.string", 0));
        intro.findViewById(R.id.startBrowse).performClick();
        // opened fails the test if no home activity was started.
        opened(CalvorixActivity.class);

        // A second launch with the same intent no longer counts as the first: home stays open and
        // starts nothing, so the intro is shown only once.
        home = start(CalvorixActivity.class, launch);
        assertFalse(home.isFinishing());
        assertNull(nextStartedActivity());
    }

    @Test
    public void signUpFromTheLoginRequiredDialog() throws Exception {
        // With the first launch marked as done, home stays open instead of finishing and handing
        // over to the intro.
        CalvorixApp.setFirstNewLaunch(false);
        CalvorixActivity home = start(CalvorixActivity.class, null);
        // btnSave is not present right after start, so the test waits for it before clicking.
        assertTrue(waitFor(() -> home.findViewById(R.id.btnSave) != null));
        home.findViewById(R.id.btnSave).performClick();
        // Logged out, the save tap raises a dialog, and its positive button leads on to sign-up.
        answer(DialogInterface.BUTTON_POSITIVE);
        SignUpManuallyActivity signUp = start(SignUpManuallyActivity.class, opened(SignUpManuallyActivity.class));

        // The required-field errors are set as soon as the button is clicked, without a server
        // round trip, so they are read without waiting.
        signUp.findViewById(R.id.buttonActionManual).performClick();
        assertEquals(signUp.getString(R.string.error_username_required), error(signUp, R.id.username));
        assertEquals(signUp.getString(R.string.error_email_required), error(signUp, R.id.email));
        assertEquals(signUp.getString(R.string.error_password_required), error(signUp, R.id.password));

        // anna already exists, so the server's username error comes back onto that field; the wait
        // is needed because the answer is asynchronous.
        submit(signUp, "anna", "zoe@example", "pw");
        assertTrue(waitFor(() -> "A user with that username already exists.".equals(error(signUp, R.id.username))));
        submit(signUp, "zoe", "zoe@example", "pw");
        // With the username free, the server's email error is shown instead.
        assertTrue(waitFor(() -> "Enter a valid email address.".equals(error(signUp, R.id.email))));
        submit(signUp, "zoe", "zoe@example.com", "pw");
        // the server forgets the new account before the log-in that follows: the form comes back with the message
        for (int i = 0; i < 400 && server.userId("zoe") < 0; i++) {
            Thread.sleep(25);
        }
        // The reset drops the new account, so the log-in that sign-up makes next is refused.
        server.reset();
        // The button becomes visible again once the failed log-in has been handled, and the
        // refusal appears as a toast rather than as a field error.
        assertTrue(waitFor(() -> signUp.findViewById(R.id.buttonActionManual).getVisibility() == View.VISIBLE));
        assertEquals("Incorrect username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
        // After the reset the same details can be signed up again, and this time the log-in
        // succeeds and the screen finishes.
        submit(signUp, "zoe", "zoe@example.com", "pw");
        assertTrue(waitFor(signUp::isFinishing));
        // The home activity started before sign-up updates its drawer to the logged-in state
        // without being restarted.
        assertEquals(server.tokenOf("zoe"), ApiFactory.getInstance().getAuthToken());
        assertEquals("ZOE", text(home.getWindow().getDecorView(), R.id.menuUsername));
        assertNotNull(home.findViewById(R.id.menuLogout));
    }

    @Test
    public void logInFromTheMenuWithAWrongThenTheRightPassword() {
        CalvorixApp.setFirstNewLaunch(false);
        // Logged out, the drawer offers a log-in entry, which opens the chooser screen.
        start(CalvorixActivity.class, null).findViewById(R.id.menuLogin).performClick();
        LoginActivity chooser = start(LoginActivity.class, opened(LoginActivity.class));
        chooser.findViewById(R.id.startLogin).performClick();
        // The request intent is kept so the log-in screen's result can be fed back to the chooser
        // below.
        Intent request = opened(LogInManuallyActivity.class);
        LogInManuallyActivity login = start(LogInManuallyActivity.class, request);

        type(login, R.id.username, "ben");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.buttonActionManual).performClick();
        // A wrong password is reported in an alert dialog with the incorrect-credentials message,
        // and the screen stays open.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(login.getString(R.string.error_username_pass_incorrect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(login.isFinishing());

        type(login, R.id.password, "benpass");
        login.findViewById(R.id.buttonActionManual).performClick();
        assertTrue(waitFor(login::isFinishing));
        assertEquals(server.tokenOf("ben"), ApiFactory.getInstance().getAuthToken());
        // The log-in screen's result code is handed to the chooser by hand, as the answer to its
        // request; with that result the chooser finishes and starts home.
        shadowOf(chooser).receiveResult(request, shadowOf(login).getResultCode(), null);
        assertTrue(chooser.isFinishing());
        CalvorixActivity home = start(CalvorixActivity.class, opened(CalvorixActivity.class));
        assertEquals("BEN COLE", text(home.getWindow().getDecorView(), R.id.menuUsername));
        ((ViewPager) home.findViewById(R.id.calvorixViewPager)).setCurrentItem(1);
        // The home pager's tab 1 holds the following list, and the test waits for it to fill with
        // more than one row.
        ListView following = (ListView) home.getCurrentFragment().getView().findViewById(R.id.listView);
        assertTrue(waitFor(() -> following.getCount() > 1));
    }

    @Test
    public void ratePromptOnlyAfterFiveLaunchesAndThreeDays() {
        CalvorixApp.setFirstNewLaunch(false);
        // The loop makes six launches. Launches 1–4 are too few even at 4 days, launch 5 is only 2
        // days after the first launch, and launch 6, at 4 days, must show the dialog.
        for (int launch = 1; launch <= 6; launch++) {
            // the prompt counts from the first launch: 4 days ago, but only 2 before launch 5
            RuntimeEnvironment.getApplication().getSharedPreferences("apprate_prefs", 0).edit()
                    .putLong("date_firstlaunch", System.currentTimeMillis() - (launch == 5 ? 2 : 4) * 86400000L).commit();
            // The check reads the latest dialog shown anywhere, so it also confirms that launches
            // 1–5 showed none.
            start(CalvorixActivity.class, null).finish();
            assertEquals(launch == 6, ShadowAlertDialog.getLatestAlertDialog() != null);
        }
    }

    @Test
    public void logOutFromSettingsEndsOnTheLoggedOutHomeFeed() {
        // The user logs in through the API layer, not the screens, so only the settings screen and
        // its drawer are exercised.
        logIn("anna", "secret");
        NativeSettingsActivity settings = start(NativeSettingsActivity.class, null);
        settings.findViewById(R.id.menuLogout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The API singleton has already cleared the user by the time the click and the looper idle
        // have run.
        assertNull(ApiFactory.getInstance().getLoggedInUser());
        // Logging out starts home, whose drawer shows the log-in entry and no log-out entry.
        CalvorixActivity home = start(CalvorixActivity.class, opened(CalvorixActivity.class));
        assertNotNull(home.findViewById(R.id.menuLogin));
        assertNull(home.findViewById(R.id.menuLogout));
    }

    @Test
    public void facebookSessionLogsInThroughTheServer() {
        // The screen is started directly, carrying the same launch extra of 7 that the intro's
        // sign-up button passes.
        LogInManuallyActivity login = start(LogInManuallyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LogInManuallyActivity.class)
                        .putExtra("extra.activity.to.launch.string", 7));
        // The button is tapped before the session opens, so the screen's own Facebook flow is in
        // progress when the token arrives.
        login.findViewById(R.id.buttonActionFacebook).performClick();
        // Facebook's login service is out of reach: the session opens from the token it would give.
        Session.openActiveSessionWithAccessToken(login, AccessToken.createFromExistingAccessToken("fb-anna", null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, Arrays.asList("email")), null);
        // Once the session is open, the screen logs in with the server and finishes, and the
        // server hands back anna's API token.
        assertTrue(waitFor(login::isFinishing));
        assertEquals(server.tokenOf("anna"), ApiFactory.getInstance().getAuthToken());
        CalvorixActivity home = start(CalvorixActivity.class, opened(CalvorixActivity.class));
        assertEquals("ANNA BERG", text(home.getWindow().getDecorView(), R.id.menuUsername));
    }

    /** The next started activity of that class (others started before it are skipped). */
    private static Intent opened(Class<? extends Activity> activity) {
        // Drains the started-activity queue until it finds an intent for the wanted class. Skipped
        // intents are consumed and can no longer be read by later calls, and an empty queue fails
        // the test.
        Intent next;
        do {
            next = nextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(activity.getName()));
        assertNotNull(activity.getSimpleName() + " not started", next);
        return next;
    }

    /**
     * Clicks a button of the most recent alert dialog, which must be showing, then idles the main
     * looper so whatever the click posted has run before the caller goes on.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills all three fields and clears earlier username and email errors, so a later waitFor on
     * those fields can only be met by an error from this submit; password errors are left as they
     * are.
     */
    private static void submit(Activity a, String username, String email, String password) {
        type(a, R.id.username, username);
        type(a, R.id.email, email);
        type(a, R.id.password, password);
        ((EditText) a.findViewById(R.id.username)).setError(null);
        ((EditText) a.findViewById(R.id.email)).setError(null);
        a.findViewById(R.id.buttonActionManual).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field shows no error, so the result can be compared with equals.
     */
    private static String error(Activity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Takes a View rather than an activity, so it works on intro pages and on the window's decor
     * view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
