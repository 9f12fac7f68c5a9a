/*
 * Drives sign-in against the server that StandInTestBase starts on this machine for each test. It
 * covers a saved sign-in at launch, good, wrong and missing credentials, an empty answer, rotation
 * and backgrounding while a request is in flight, logout, and the home grid. The login form is
 * filled through a live ActivityController and sign-in is tapped with a null view. Outcomes are
 * read from the next started activity, the latest toast, saved preferences and the request strings
 * the server recorded.
 */
package com.lannemex.ssa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lannemex.ssa.action.ActionActivity;
import com.lannemex.ssa.download.DownloadActivity;
import com.lannemex.ssa.journal.JournalActivity;
import com.lannemex.ssa.magazine.MagazineActivity;
import com.lannemex.ssa.reminder.ReminderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends StandInTestBase {

    /**
     * Returns the controller, not the activity, so a test can still recreate, pause or stop the
     * screen after filling it.
     */
    private ActivityController<LoginActivity> filledIn(String email, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.etEmailAddress)).setText(email);
        ((EditText) controller.get().findViewById(R.id.etPassword)).setText(password);
        return controller;
    }

    /**
     * Taps sign-in and returns at once with the request in flight; callers idle the main looper to
     * see its outcome.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity activity = filledIn(email, password).get();
        activity.onClickSignIn(null);
        return activity;
    }

    @Test
    public void launchWithSavedSignInOpensHome() {
        // These three preference writes reproduce an earlier successful sign-in, so the switch
        // screen should go straight to home.
        PersistenceManager.saveDataWithKeyFromSharePreference(app, user().get("email").getAsString(), PersistenceManager.EMAIL_KEY);
        PersistenceManager.saveDataWithKeyFromSharePreference(app, user().get("password").getAsString(), PersistenceManager.PASS_KEY);
        PersistenceManager.saveDataWithKeyFromSharePreference(app, "1", PersistenceManager.IS_LOGGED_IN);
        SwitchActivity activity = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void goodCredentialsOpenHomeSaveTheSignInAndSendTheToken() throws Exception {
        LoginActivity activity = login(user().get("email").getAsString(), user().get("password").getAsString());
        assertEquals(HomeActivity.class.getName(), startedClass(activity));
        assertEquals("1", PersistenceManager.getDataByKeyFromSharePreference(app, PersistenceManager.IS_LOGGED_IN));
        // logins() matches these entries against a bare path, and no entry the server recorded may
        // contain the password.
        assertFalse(server.requests.toString().contains(user().get("password").getAsString()));
        // The token is read from Firebase first; the app sends it after sign-in without blocking,
        // so the test polls until the server data holds it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        waitFor(() -> server.data.has("token"));
        assertEquals(token, server.data.get("token").getAsString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = login(user().get("email").getAsString(), "wrong");
        waitForToast("Incorrect email or password.");
        // A refused sign-in must start no screen, leaving the user on login.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void twoTapsLeaveNoOverlayOverTheScreenOnceBothAreAnswered() {
        // The second tap comes while the first answer is still pending. Once both answers are in,
        // anything either tap put over the screen must be gone, leaving the layout as the content
        // view's only child.
        LoginActivity activity = login(user().get("email").getAsString(), "wrong");
        activity.onClickSignIn(null);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void anEmptySuccessfulAnswerShowsTheRetryMessage() throws Exception {
        // A 204 with no body makes Retrofit report success with a null body, which must end in the
        // retry toast rather than a crash or home.
        serveOnly(204, "");
        login(user().get("email").getAsString(), user().get("password").getAsString());
        waitForToast("Something went wrong, please try again.");
    }

    private long logins() {
        return server.requests.stream().filter("/ssa/app/login"::equals).count();
    }

    @Test
    public void turningTheScreenWhileSigningInSignsInOnceMoreAndOpensHomeOnce() throws Exception {
        ActivityController<LoginActivity> controller = filledIn(user().get("email").getAsString(), user().get("password").getAsString());
        controller.get().onClickSignIn(null);
        // Sleeps without idling the main looper, so the first answer's callback is still queued
        // when the screen is recreated.
        waitForRequest("/ssa/app/login");
        controller.recreate();
        // Idling now delivers a sign-in result to the recreated screen, and home starts.
        assertEquals(HomeActivity.class.getName(), startedClass(controller.get()));
        // Gives the login that the recreated screen sends time to reach the server before waiting
        // for it to finish.
        Thread.sleep(500);
        waitFor(() -> !controller.get().isConInProgress);
        assertEquals(2, logins());
        // The second successful answer must not start home a second time.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void leavingTheAppWhileSigningInStillOpensHome() {
        ActivityController<LoginActivity> controller = filledIn(user().get("email").getAsString(), user().get("password").getAsString());
        synchronized (server) { // holds the answer back until the screen has gone
            controller.get().onClickSignIn(null);
            // Pause, stop and state saving all happen while the lock is held, so the answer
            // reaches a stopped screen, which must still open home.
            controller.pause().stop().saveInstanceState(new Bundle());
        }
        assertEquals(HomeActivity.class.getName(), startedClass(controller.get()));
    }

    @Test
    public void missingOrBadInputGivesItsToastAndSendsNothing() {
        // Each row is email, password and expected toast; "x" is only a non-empty password.
        String[][] cases = {{"", "x", "Email Address is required!"}, {"not-an-email", "x", "Invalid Email Address!"},
                {"member@example.com", "", "Password is required!"}};
        for (String[] input : cases) {
            LoginActivity activity = login(input[0], input[1]);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            // A false isConInProgress shows that validation stopped the tap before any request
            // began.
            assertFalse(activity.isConInProgress);
        }
    }

    @Test
    public void logoutFromHomeMenuAfterConfirmShowsLogin() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.home_item_logout);
        // Logout asks first; confirm presses the dialog's positive button and idles the looper.
        confirm();
        assertEquals(LoginActivity.class.getName(), startedClass(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeGridPlacesOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gv_home);
        // The position of each entry is its place in the grid; null marks the place that opens a
        // link instead of an app screen.
        Class<?>[] screens = {MagazineActivity.class, ActionActivity.class, DownloadActivity.class,
                ReminderActivity.class, null, JournalActivity.class};
        for (int place = 0; place < screens.length; place++) {
            grid.performItemClick(null, place, 0);
            Intent next = shadowOf(home).getNextStartedActivity();
            if (screens[place] == null) {
                // The link place is checked by its data string alone.
                assertEquals(Domain.FB_GROUP, next.getDataString());
            } else {
                assertEquals(screens[place].getName(), next.getComponent().getClassName());
            }
        }
    }

    @Test
    public void forgotPasswordAndSupportOpenTheBrowser() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.onClickForgotPassword(null);
        // Each tap queues its own ACTION_VIEW intent, and they are read off in order.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onClickContactSupportButton(null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
