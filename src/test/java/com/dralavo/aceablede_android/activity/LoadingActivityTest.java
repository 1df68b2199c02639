/*
 * Tests LoadingActivity's chain for different seeded accounts. Each test resets the backend and
 * signs in through LoginActivity's form. It then builds LoadingActivity from the intent
 * LoginActivity started and keeps it in mActivity. The helpers find fragments by tag, tap identity
 * answers once they appear and read the rotating message texts. The outcomes cover reaching the
 * dashboard, a parent account sent back to onboarding, identity questions answered or timed out,
 * and the SMS code dialog.
 */
package com.dralavo.aceablede_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.user.UserManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Set by signIn(), which every test calls first; the helpers below read it.
     */
    private LoadingActivity mActivity;

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Signs in through LoginActivity and starts the LoadingActivity it names. */
    private void signIn(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEdit)).setText("password123");
        login.findViewById(R.id.signinButton).performClick();
        // The intent LoginActivity started is used as it is, so LoadingActivity gets the extras
        // the app sends.
        mActivity = Robolectric.buildActivity(LoadingActivity.class, TestServer.awaitStarted(login, LoadingActivity.class)).setup().get();
    }

    private View fragmentView(String tag) {
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has the tag or its view is not created yet.
        return (fragment == null) ? null : fragment.getView();
    }

    /** Waits for the identity question with this answer and taps the answer. */
    private void answer(String text) {
        // The question fragment and its answer appear only after server replies, so the wait
        // checks both. find() matches the exact text.
        TestServer.await(() -> (fragmentView("identityFragmentTag") != null) && (TestServer.find(fragmentView("identityFragmentTag"), text) != null));
        TestServer.find(fragmentView("identityFragmentTag"), text).performClick();
    }

    private String messageText(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void chainReachesDashboardWhileMessagesRotate() {
        signIn("student@example.com");
        Intent dashboard = TestServer.awaitStarted(mActivity, DashboardActivity.class);
        // A normal chain asks the dashboard for COURSE_SWITCH and leaves the identification layout
        // invisible.
        assertEquals(DashboardActivity.EStartType.COURSE_SWITCH, dashboard.getSerializableExtra("startType"));
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.identificationLayout).getVisibility());

        String first = mActivity.getString(R.string.string_loading_0);
        assertEquals(first, messageText(R.id.messageText0));
        // After 1300 ms of looper time the messages have moved one slot: the second loading string
        // is now first, and the first string sits in the second text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(mActivity.getString(R.string.string_loading_1), messageText(R.id.messageText0));
        assertEquals(first, messageText(R.id.messageText1));
    }

    @Test
    public void parentAccountGoesBackToOnboardingWithParentToolsNotice() {
        signIn("parent@example.com");
        Intent onboarding = TestServer.awaitStarted(mActivity, OnboardingActivity.class);
        // The default of false makes a missing parentTools extra fail the check.
        assertTrue(onboarding.getBooleanExtra("parentTools", false));
    }

    @Test
    public void wrongAnswerReissuesQuestionAndRightOneGoesOn() {
        signIn("verify@example.com");
        // For this account "Elm Street" is the wrong answer and brings a new question. "Travis"
        // answers that new question and lets the chain go on.
        answer("Elm Street");
        answer("Travis");
        Intent dashboard = TestServer.awaitStarted(mActivity, DashboardActivity.class);
        assertEquals(DashboardActivity.EStartType.COURSE_SWITCH, dashboard.getSerializableExtra("startType"));
    }

    @Test
    public void twoTimeoutsLockTheCourse() {
        signIn("verify@example.com");
        TestServer.await(() -> fragmentView("identityFragmentTag") != null);
        // 61 seconds of looper time lets the first question time out. A new question follows,
        // awaited by its "Travis" answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestServer.await(() -> (fragmentView("identityFragmentTag") != null) && (TestServer.find(fragmentView("identityFragmentTag"), "Travis") != null));

        // A second timeout locks the course: the dashboard is asked for IDENTITY_FAILURE_DIALOG
        // and, once built, shows the course-locked string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Intent dashboard = TestServer.awaitStarted(mActivity, DashboardActivity.class);
        assertEquals(DashboardActivity.EStartType.IDENTITY_FAILURE_DIALOG, dashboard.getSerializableExtra("startType"));
        Robolectric.buildActivity(DashboardActivity.class, dashboard).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(mActivity.getString(R.string.onboarding_identity_course_locked), message.getText().toString());
    }

    private View awaitSmsDialog() {
        signIn("sms@example.com");
        // The tag is the one DesignSystemFullScreenDialogFragment uses. lastSmsCode() is the text
        // "null" until the backend has sent a code.
        TestServer.await(() -> (fragmentView("designSystemFullScreenDialog") != null) && !TestServer.backend().lastSmsCode().equals("null"));
        return fragmentView("designSystemFullScreenDialog");
    }

    @Test
    public void smsCodeDialogIgnoresEmptyCodeResendsAndAcceptsRightCode() {
        View dialog = awaitSmsDialog();
        EditText code = dialog.findViewById(R.id.codeInput);

        // This click is made with the field still empty. The later wrong code then gets an error,
        // not the sign-out that a second counted try brings in the next test, so the empty click
        // did not count as a try.
        dialog.findViewById(R.id.continueButton).performClick();
        String firstCode = TestServer.backend().lastSmsCode();
        dialog.findViewById(R.id.resendButton).performClick();
        // Resend makes the backend send a new code, and the wait shows that the code changed.
        TestServer.await(() -> !TestServer.backend().lastSmsCode().equals(firstCode));
        assertNotEquals(firstCode, TestServer.backend().lastSmsCode());

        code.setText("12");
        dialog.findViewById(R.id.continueButton).performClick();
        TextView error = dialog.findViewById(R.id.errorText);
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);
        // A wrong code keeps the dialog open and shows the server's message in its error area.
        assertTrue(error.getText().toString().startsWith("Please check the code"));

        // Only the latest code, sent after the resend, is typed, and it lets the chain go on to
        // the dashboard.
        code.setText(TestServer.backend().lastSmsCode());
        dialog.findViewById(R.id.continueButton).performClick();
        TestServer.awaitStarted(mActivity, DashboardActivity.class);
    }

    @Test
    public void twoWrongSmsCodesSignOutWithTheServersMessage() {
        View dialog = awaitSmsDialog();
        ((EditText) dialog.findViewById(R.id.codeInput)).setText("1");
        dialog.findViewById(R.id.continueButton).performClick();
        TestServer.await(() -> dialog.findViewById(R.id.errorText).getVisibility() == View.VISIBLE);

        // The same wrong code is sent a second time. The second wrong try signs the user out,
        // returns to onboarding and shows the server's lock message in a dialog.
        dialog.findViewById(R.id.continueButton).performClick();
        TestServer.awaitStarted(mActivity, OnboardingActivity.class);
        assertNull(UserManager.getInstance().getUser());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Your course has been locked"));
    }
}
