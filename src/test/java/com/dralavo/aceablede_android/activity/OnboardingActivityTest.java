/*
 * Walks the onboarding flow screen by screen under Robolectric, with TestServer started before
 * each test. Helpers find the current DralavoOnboardingFragment in fragmentLayout, identify
 * screens by their analytic name, wait for text, and tap it, so each test reads as a user path
 * through welcome, campaign, sign-up, state and course selection, purchase, dialogs and recovery.
 * Dialog helpers read ShadowDialog's latest dialog. mController holds the last built activity, so
 * start can be called again within one test to replace it.
 */
package com.dralavo.aceablede_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.fragment.onboarding.DralavoOnboardingFragment;
import com.dralavo.aceablede_android.user.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    /**
     * Replaced on every start call; screen, awaitStarted and several tests read the current
     * activity through it.
     */
    private ActivityController<OnboardingActivity> mController;

    @Before
    public void setUp() {
        TestServer.start();
    }

    private OnboardingActivity start(Intent intent) {
        // setup drives the activity to resumed, but the first screen may not be attached yet, so
        // callers wait with awaitScreen.
        mController = Robolectric.buildActivity(OnboardingActivity.class, intent).setup();
        return mController.get();
    }

    private DralavoOnboardingFragment screen() {
        Fragment fragment = mController.get().getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
        // Yields null until the fragment is a DralavoOnboardingFragment with a created view, so
        // waiting code can poll it while transactions are still pending without a failing cast or
        // a null view.
        return (fragment instanceof DralavoOnboardingFragment) && (fragment.getView() != null) ? (DralavoOnboardingFragment) fragment : null;
    }

    private View awaitScreen(String name) {
        // Waits until the current screen reports the given analytic name, such as
        // onboarding.signup, and returns that screen's root view for findViewById.
        TestServer.await(() -> (screen() != null) && screen().getAnalyticName().equals(name));
        return screen().getView();
    }

    /** Waits for the text on the current screen and taps it. */
    private void tap(String text) {
        // Polls until TestServer.find locates the text under the current screen's view, then
        // searches again to get the view it clicks.
        TestServer.await(() -> (screen() != null) && (TestServer.find(screen().getView(), text) != null));
        TestServer.find(screen().getView(), text).performClick();
    }

    private void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one was dismissed, which lets tests
        // assert that a dialog closed; the cast assumes the latest dialog is an AlertDialog.
        return ((dialog != null) && dialog.isShowing()) ? (AlertDialog) dialog : null;
    }

    private static String dialogText(int id) {
        // Dereferences dialog() directly, so it throws if nothing is showing; each call comes
        // right after a step that opens a dialog.
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
    }

    private Intent awaitStarted(Class<?> activityClass) {
        return TestServer.awaitStarted(mController.get(), activityClass);
    }

    /** From the welcome screen through sign-up (Texas, the first state) to the course list. */
    private View signUp(String email, String password) {
        tap("Get Started");
        View view = awaitScreen("onboarding.signup");
        // Waits for the state spinner's adapter before submitting and leaves the spinner on its
        // default selection.
        TestServer.await(() -> ((Spinner) view.findViewById(R.id.stateSpinner)).getAdapter() != null);
        type(view, R.id.nameEdit, "Riley");
        type(view, R.id.emailEdit, email);
        type(view, R.id.passwordEdit, password);
        // Does not wait for the outcome; callers await the screen, toast or dialog that each case
        // produces.
        view.findViewById(R.id.signupButton).performClick();
        return view;
    }

    @Test
    public void startsOnWelcomeTemplate() {
        OnboardingActivity activity = start(null);
        assertTrue(activity.getApplication() instanceof DralavoApplication);

        View view = awaitScreen("onboarding.welcome");
        assertEquals("Welcome to Driver Ed", ((TextView) view.findViewById(R.id.titleText)).getText().toString());

        tap("Sign In");
        awaitStarted(LoginActivity.class);
    }

    @Test
    public void campaignTemplateContinuesToWelcome() throws Exception {
        // Seeds a campaign template before the activity starts, so the first screen is the
        // campaign and not welcome; its primaryButtonText becomes the tap target.
        TestServer.backend().putTemplate("ONBOARD_CAMPAIGN", "null", new JSONObject("{\"title\":\"Drive Free\",\"primaryButtonText\":\"Go\"}"));
        start(null);

        View view = awaitScreen("onboarding.campaign");
        assertEquals("Drive Free", ((TextView) view.findViewById(R.id.titleText)).getText().toString());
        tap("Go");
        awaitScreen("onboarding.welcome");
    }

    @Test
    public void signUpRefusesShortPasswordThenPicksStateAndCourse() {
        start(null);
        // Seven characters, one short of the minimum in the message; the dialog is read right
        // after the click with no wait.
        View signup = signUp("riley@example.com", "1234567");
        assertEquals("Password needs to be at least 8 characters", dialogText(android.R.id.message));
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(dialog());

        type(signup, R.id.passwordEdit, "12345678");
        signup.findViewById(R.id.signupButton).performClick();
        awaitScreen("onboarding.courseSelect");
        assertEquals("Riley", UserManager.getInstance().getPreferredName());

        tap("Back");
        awaitScreen("onboarding.stateSelect");
        tap("Nevada");
        // Choosing Nevada shows the notify layout instead of a course list, and Notify Me answers
        // with a Thanks dialog.
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.notifyLayout).getVisibility());
        tap("Notify Me");
        assertEquals("Thanks!", dialogText(R.id.alertTitle));
        press(AlertDialog.BUTTON_POSITIVE);

        tap("California");
        tap("California Driver Education");
        View purchase = awaitScreen("onboarding.purchase");
        assertEquals("$39.99", ((TextView) purchase.findViewById(R.id.priceText)).getText().toString());
        assertEquals("Unlock California Driver Education", ((TextView) purchase.findViewById(R.id.titleText)).getText().toString());

        // The purchase must end in the Play purchase error toast and start no activity.
        purchase.findViewById(R.id.purchaseButton).performClick();
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(purchase.getContext().getString(R.string.string_error_google_play_purchase_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mController.get()).getNextStartedActivity());

        // after the failed purchase, another course loads its own product and store price
        tap("Back");
        awaitScreen("onboarding.courseSelect");
        tap("Back");
        awaitScreen("onboarding.stateSelect");
        tap("Texas");
        tap("Texas Driver Education");
        View texas = awaitScreen("onboarding.purchase");
        assertEquals("$49.99", ((TextView) texas.findViewById(R.id.priceText)).getText().toString());
    }

    @Test
    public void parentEmailDialogKeepsBadAddressThenTrialGoesToLoading() {
        start(null);
        // signUp leaves the state on its default, so the Texas courses are offered next.
        signUp("kid@example.com", "password123");
        tap("Texas Driver Education");
        awaitScreen("onboarding.purchase");

        tap("Add a parent's email");
        EditText input = dialog().findViewById(R.id.dialogInputText);
        // An invalid address keeps the dialog open after the positive button; the same input view
        // is then reused for the valid retry.
        input.setText("mom at example");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog() != null);

        input.setText("mom@example.com");
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(dialog());
        awaitStarted(LoadingActivity.class);
        assertEquals("tx-de", UserManager.getInstance().getCourseId());
    }

    @Test
    public void ageDialogYesGoesOn() {
        start(null);
        signUp("adult@example.com", "password123");
        tap("Texas Adult Driver Education");
        assertEquals("Age Requirement", dialogText(R.id.alertTitle));

        press(AlertDialog.BUTTON_POSITIVE);
        awaitStarted(LoadingActivity.class);
        assertNull(dialog());
        assertEquals("tx-adult-de", UserManager.getInstance().getCourseId());
    }

    @Test
    public void signUpShowsServerRefusalAndOffersSignInForExistingEmail() {
        start(null);
        // This email is refused with an Invalid email toast that arrives after the click, hence
        // the wait.
        View signup = signUp("riley.example.com", "password123");
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email", ShadowToast.getTextOfLatestToast());

        type(signup, R.id.emailEdit, "student@example.com");
        signup.findViewById(R.id.signupButton).performClick();
        TestServer.await(() -> dialog() != null);
        press(AlertDialog.BUTTON_POSITIVE);
        awaitStarted(LoginActivity.class);
    }

    @Test
    public void signInWithoutCourseOffersRecoveryToContinueOrSignOut() {
        start(null);
        signUp("back@example.com", "password123");
        awaitScreen("onboarding.courseSelect");
        // After sign-up but before a course is chosen, signing in again through a fresh
        // LoginActivity starts onboarding; the intent it started is then replayed twice.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.emailEdit, "back@example.com");
        type(login.getWindow().getDecorView(), R.id.passwordEdit, "password123");
        login.findViewById(R.id.signinButton).performClick();
        Intent intent = TestServer.awaitStarted(login, OnboardingActivity.class);

        // First replay: the recovery screen greets Riley, and Continue resumes at state selection.
        start(intent);
        View view = awaitScreen("onboarding.recovery");
        assertTrue(((TextView) view.findViewById(R.id.introText)).getText().toString().contains("Riley"));
        view.findViewById(R.id.continueButton).performClick();
        awaitScreen("onboarding.stateSelect");

        // Second replay of the same intent: Sign out clears the user and shows sign-up, and
        // pressing back from there returns to welcome.
        start(intent);
        awaitScreen("onboarding.recovery").findViewById(R.id.signoutButton).performClick();
        awaitScreen("onboarding.signup");
        assertNull(UserManager.getInstance().getUser());
        mController.get().onBackPressed();
        awaitScreen("onboarding.welcome");
    }

    @Test
    public void parentToolsNoticeComesBackAfterRecreate() {
        start(new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class).putExtra("parentTools", true));
        AlertDialog first = dialog();
        assertEquals("Parent Tools have moved", dialogText(R.id.alertTitle));

        // recreate dismisses the first dialog along with its activity; the new activity shows its
        // own notice, whose positive button starts an ACTION_VIEW intent.
        mController.recreate();
        assertFalse(first.isShowing());
        assertEquals("Parent Tools have moved", dialogText(R.id.alertTitle));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(mController.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void timeoutLogoutShowsInactivityNoticeOnce() {
        start(new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class).putExtra("timeoutLogout", true));
        assertTrue(dialogText(android.R.id.message).contains("inactiv"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(dialog());

        // A pause and resume after dismissal must not bring the notice back.
        mController.pause().resume();
        assertNull(dialog());
    }
}
