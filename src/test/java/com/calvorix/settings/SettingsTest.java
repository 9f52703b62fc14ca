/*
 * Robolectric tests for the settings screen, a preference screen backed by the logged-in user's
 * fields on the stub server. open() logs in the seeded account and starts the screen. tap() clicks
 * a preference's row and returns its dialog when the preference is a DialogPreference, and enter()
 * types into an EditTextPreference's dialog and confirms it. Each test checks both the shown
 * summaries and the stored server fields, so a change must reach both.
 */
package com.calvorix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvorix.AppTestSupport;
import com.calvorix.CalvorixActivity;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.people.PeopleActivity;
import com.calvorix.settings.preferences.ImagePreference;
import com.calvorix.shops.ShopsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Map;

/** J35: the settings screen shows the server's details, saves a change, uploads a picked image, has its own menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    private NativeSettingsActivity open() {
        logIn("anna", "secret");
        return start(NativeSettingsActivity.class, new Intent());
    }

    /** Taps the preference's row and returns its dialog, if it opens one. */
    private static AlertDialog tap(NativeSettingsActivity a, String key) {
        // Positions in the root adapter also count category rows, so the row of a key is found by
        // searching rather than worked out.
        ListAdapter rows = a.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Preferences are matched by identity. When no row matches, nothing is clicked.
            if (rows.getItem(i) == a.findPreference(key)) {
                a.getListView().performItemClick(null, i, 0);
            }
        }
        // A DialogPreference only has a dialog after the click has shown it. Other preferences
        // give null.
        return a.findPreference(key) instanceof DialogPreference
                ? (AlertDialog) ((DialogPreference) a.findPreference(key)).getDialog() : null;
    }

    private static void enter(NativeSettingsActivity a, String key, String text) {
        AlertDialog d = tap(a, key);
        ((EditTextPreference) a.findPreference(key)).getEditText().setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches the view tree depth first and returns the first DatePicker it finds, or null when
     * there is none.
     */
    private static DatePicker picker(View v) {
        if (v instanceof DatePicker) {
            return (DatePicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DatePicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static String menuName(Activity a) {
        // Reads the user's name as the side menu shows it, which follows the saved profile.
        return ((TextView) a.findViewById(R.id.menuUsername)).getText().toString();
    }

    @Test
    public void changesAreStoredWithTheWholeFormAndShownAfterReload() {
        NativeSettingsActivity a = open();
        long anna = server.userId("anna");
        // Summaries show labels for the stored values, for example "Female" for "female" and
        // "Instantly" for "instant".
        assertEquals("Female", a.findPreference("gender").getSummary());
        assertEquals("Netherlands", a.findPreference("country").getSummary());
        assertEquals("Instantly", a.findPreference("love").getSummary());
        assertEquals("Always share on Facebook", a.findPreference("facebook_open_graph").getSummary());

        enter(a, "first_name", "Anne");
        // The menu name changes only after the save is done, and is shown in capitals: "ANNE
        // BERG".
        assertTrue(waitFor(() -> "ANNE BERG".equals(menuName(a))));
        Map<String, String> f = server.userFields(anna);
        // One edited field is saved together with the whole form, so every other field keeps its
        // earlier value on the server.
        assertEquals("Anne", f.get("first_name"));
        assertEquals("female", f.get("gender"));
        assertEquals("Netherlands", f.get("country"));
        assertEquals("1990-03-15", f.get("date_of_birth"));
        assertEquals("instant", f.get("love_notification_settings"));
        assertEquals("true", f.get("facebook_open_graph"));

        AlertDialog d = tap(a, "date_of_birth");
        // DatePicker months are zero-based, so (1991, 3, 20) is 20 April 1991, which is stored as
        // "1991-04-20".
        picker(d.getWindow().getDecorView()).updateDate(1991, 3, 20);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "1991-04-20".equals(server.userFields(anna).get("date_of_birth"))));
        settle();
        assertEquals("1991-04-20", a.findPreference("date_of_birth").getSummary());
        // After the reload, the first-name change made earlier is still shown beside the new date.
        assertEquals("Anne", a.findPreference("first_name").getSummary());
    }

    @Test
    public void pickedProfileImageIsUploadedAndShown() throws Exception {
        NativeSettingsActivity a = open();
        long anna = server.userId("anna");
        String seeded = server.userFields(anna).get("image");
        tap(a, "image");
        // The image preference starts a chooser for a result, and the chooser wraps an ACTION_PICK
        // intent in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves a real PNG from the stub host's files for the picked
        // URI. The path is relative to the test's working directory.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new FileInputStream("stubs/host/img/green.png"));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image is copied into the preference's file before the upload.
        assertTrue(((ImagePreference) a.findPreference("image")).getFile().length() > 0);
        assertTrue(waitFor(() -> !seeded.equals(server.userFields(anna).get("image"))));
        settle();
        String uploaded = server.userFields(anna).get("image");
        // The URL is the failure message, so a wrong value shows in the report. Uploaded images
        // get addresses under localhost/img/u.
        assertTrue(uploaded, uploaded.startsWith("http://localhost/img/u"));
        // the drawer's avatar
        assertEquals(uploaded, ApiFactory.getInstance().getLoggedInUser().getProfilePicUrl());
    }

    @Test
    public void failedSaveShowsItsToast() throws Exception {
        NativeSettingsActivity a = open();
        server.reset(); // the server forgets the session: the save is refused
        enter(a, "city", "Utrecht");
        // Waits for any toast, then checks that it is the save-failure text and that the city on
        // the server is unchanged.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Sorry, something went wrong while saving your profile changes", ShadowToast.getTextOfLatestToast());
        assertEquals("Amsterdam", server.userFields(server.userId("anna")).get("city"));
    }

    @Test
    public void ownMenuOpensTheOtherScreens() {
        NativeSettingsActivity a = open();
        // Pairs each menu view id with the screen it must open.
        Object[][] entries = { { R.id.menuPeople, PeopleActivity.class }, { R.id.menuShops, ShopsActivity.class },
                { R.id.menuMyStoryFeed, CalvorixActivity.class } };
        for (Object[] entry : entries) {
            a.findViewById((Integer) entry[0]).performClick();
            // Each tap's start intent is consumed here, so the next check sees only the next tap's
            // intent.
            assertEquals(((Class<?>) entry[1]).getName(), nextStartedActivity().getComponent().getClassName());
        }
        // Opening another screen from this menu also finishes the settings screen.
        assertTrue(a.isFinishing());
    }
}
