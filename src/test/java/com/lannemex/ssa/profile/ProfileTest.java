/*
 * Robolectric tests drive ProfileActivity against the test base's server: each test signs in,
 * opens the screen, waits until isConInProgress turns false, then works its choice dialogs and
 * buttons and checks the view texts or the server's user object. The helpers share the profile
 * field, which openFromHome sets, so text, stateChoices and pick work only after it has run.
 * Dialogs are found by comparing ShadowAlertDialog's latest dialog with the one captured before a
 * click, because the latest dialog stays reported after it is dismissed.
 */
package com.lannemex.ssa.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lannemex.ssa.HomeActivity;
import com.lannemex.ssa.R;
import com.lannemex.ssa.StandInTestBase;
import com.lannemex.ssa.model.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends StandInTestBase {
    private ProfileActivity profile;

    /**
     * Opens the profile the way a user does: the home menu click queues an intent,
     * nextStarted(home) hands it to the new ProfileActivity, and waiting on isConInProgress lets
     * the first load fill the fields before anything reads them.
     */
    private ProfileActivity openFromHome() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.home_item_profile);
        profile = Robolectric.buildActivity(ProfileActivity.class, nextStarted(home)).setup().get();
        waitFor(() -> !profile.isConInProgress);
        return profile;
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * Waits until a different dialog than previous is the latest one; without the captured dialog
     * this could return a stale dialog from an earlier step.
     */
    private static AlertDialog dialogAfter(AlertDialog previous) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Lists the state names offered for the current country by opening the state dialog and
     * mapping each adapter item to State.default_name. It dismisses the dialog afterwards so the
     * next pick waits for a fresh one.
     */
    private String[] stateChoices() {
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        profile.onClickProfileStateButton(null);
        AlertDialog dialog = dialogAfter(previous);
        ListAdapter states = dialog.getListView().getAdapter();
        String[] names = new String[states.getCount()];
        for (int i = 0; i < names.length; i++) names[i] = ((State) states.getItem(i)).default_name;
        dialog.dismiss();
        return names;
    }

    /**
     * Opens a choice dialog through open and clicks the item at index; what an index means depends
     * on the list the activity builds.
     */
    private void pick(Runnable open, int index) {
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        open.run();
        shadowOf(dialogAfter(previous)).clickOnItem(index);
    }

    @Test
    public void profileLoadsTheServersUserIntoTheFields() throws Exception {
        openFromHome();
        assertEquals("Alex", text(R.id.etProfileFirstName));
        assertEquals("New York", text(R.id.etProfileCity));
        assertEquals("United States", text(R.id.buttonProfileCountry));
        assertEquals("New York", text(R.id.buttonProfileState));
        assertEquals("America/New_York", text(R.id.buttonProfileTimeZone));
        assertEquals("Email", text(R.id.buttonProfilePreferredReminder));
    }

    @Test
    public void savingAChangedCityReachesTheServerAndRefreshLoadsAgain() throws Exception {
        openFromHome();
        // Time zone item 1 is what makes the server store "America/Los_Angeles" below.
        pick(() -> profile.onClickProfileTimeZoneButton(null), 1);
        ((EditText) profile.findViewById(R.id.etProfileCity)).setText("Boston");
        profile.onClickUpdateProfileButton(null);
        // The save is asynchronous, so the test polls the server's user until city changes rather
        // than checking right after the click.
        waitFor(() -> "Boston".equals(user().get("city").getAsString()));
        assertEquals("America/Los_Angeles", user().get("timezone").getAsString());
        assertEquals("US", user().get("country").getAsString());
        // Untouched fields arrive in their stored form: the screen's "United States" and "Email"
        // are sent as country "US" and preferred_reminder 2.
        assertEquals(2, user().get("preferred_reminder").getAsInt());

        // Changing only the server copy proves that refresh reloads from the server instead of
        // reusing the fields.
        user().addProperty("city", "Chicago");
        shadowOf(profile).clickMenuItem(R.id.action_profile_refresh);
        waitFor(() -> "Chicago".equals(text(R.id.etProfileCity)));
    }

    @Test
    public void saveRunsItsChecksInOrderAndSendsNothingOnAFailure() throws Exception {
        openFromHome();
        ((EditText) profile.findViewById(R.id.etProfileFirstName)).setText("");
        ((EditText) profile.findViewById(R.id.etProfileEmail)).setText("bad");
        // Both the first name and the email are bad, yet the toast names the first name, so that
        // check runs first.
        profile.onClickUpdateProfileButton(null);
        assertEquals("First Name required!", ShadowToast.getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.etProfileFirstName)).setText("Sam");
        profile.onClickUpdateProfileButton(null);
        assertEquals("Invalid Email address!", ShadowToast.getTextOfLatestToast());
        // Draining the main looper runs anything the click posted, so the unchanged first_name
        // shows that no request went out.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Alex", user().get("first_name").getAsString());

        ((EditText) profile.findViewById(R.id.etProfileEmail)).setText("sam@example.com");
        // With the server stopped the request fails and the activity shows its generic error
        // toast.
        server.stop();
        profile.onClickUpdateProfileButton(null);
        waitForToast("Something went wrong, please try again.");
    }

    @Test
    public void turningTheScreenWhileStatesLoadOpensNoDialogOverTheClosedScreen() throws Exception {
        signIn();
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        waitFor(() -> !screen.get().isConInProgress);
        screen.get().onClickProfileStateButton(null);
        // Waiting until the state-list request reaches the server means the recreate happens while
        // its reply is still pending.
        waitForRequest("state-list");
        screen.recreate();
        // The pause lets the pending reply arrive at the destroyed activity before the test checks
        // that no dialog was shown.
        Thread.sleep(300);
        waitFor(() -> !screen.get().isConInProgress);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theStateDialogListsTheChosenCountrysStates() throws Exception {
        openFromHome();
        assertEquals("California,New York", String.join(",", stateChoices()));
        pick(() -> profile.onClickProfileCountryButton(null), 1);
        assertEquals("Canada", text(R.id.buttonProfileCountry));
        // Changing the country clears the state, whose old value belonged to the previous
        // country's list.
        assertEquals("", text(R.id.buttonProfileState));
        assertEquals("Ontario,Quebec", String.join(",", stateChoices()));
        pick(() -> profile.onClickProfileStateButton(null), 1);
        assertEquals("Quebec", text(R.id.buttonProfileState));
    }

    @Test
    public void aCountryWithoutTextServiceWarnsAndMovesTheReminderOffText() throws Exception {
        openFromHome();
        pick(() -> profile.onClickProfilePreferredReminderButton(null), 0);
        assertEquals("Cell Phone Text", text(R.id.buttonProfilePreferredReminder));
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        // Country item 2 has no text service; choosing it while the reminder is text brings up a
        // warning and switches the reminder to mobile notification.
        pick(() -> profile.onClickProfileCountryButton(null), 2);
        AlertDialog warning = dialogAfter(previous);
        assertTrue(shadowOf(warning).getMessage().toString().startsWith("At this time text messaging"));
        assertEquals("Notification to Mobile App", text(R.id.buttonProfilePreferredReminder));

        // Choosing text again for that country keeps mobile notification, and isConInProgress
        // stays false.
        pick(() -> profile.onClickProfilePreferredReminderButton(null), 0);
        assertEquals("Notification to Mobile App", text(R.id.buttonProfilePreferredReminder));
        assertFalse(profile.isConInProgress);
    }
}
