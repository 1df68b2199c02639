/*
 * Drives the sign-in screen through a failed attempt and then a successful one against TestServer.
 * The first click uses a wrong password, so it must only raise the server's error toast and start
 * nothing. The second click uses the right password, so it must open LoadingActivity, leave
 * UserManager reporting the preferred name Sam, and finish the login screen.
 */
package com.dralavo.aceablede_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void wrongPasswordShowsServerErrorThenRightOneGoesToLoading() {
        TestServer.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEdit)).setText("student@example.com");
        ((EditText) activity.findViewById(R.id.passwordEdit)).setText("password12");
        activity.findViewById(R.id.signinButton).performClick();
        // The sign-in reply arrives asynchronously, so the test waits until a toast exists;
        // asserting right after the click could still read null.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect email or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.passwordEdit)).setText("password123");
        activity.findViewById(R.id.signinButton).performClick();
        TestServer.awaitStarted(activity, LoadingActivity.class);
        assertEquals("Sam", UserManager.getInstance().getPreferredName());
        assertTrue(activity.isFinishing());
    }
}
