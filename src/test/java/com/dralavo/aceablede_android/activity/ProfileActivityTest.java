/*
 * Opens ProfileActivity with nobody signed in and checks that the server's refusal appears as a
 * Session expired toast and that the activity finishes.
 */
package com.dralavo.aceablede_android.activity;

import static org.junit.Assert.assertEquals;

import com.dralavo.aceablede_android.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void actionsTheServerRefusesShowItsErrorAndClose() {
        TestServer.start();
        // Nobody is signed in, so the stand-in refuses the call for the blocking actions.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The refusal arrives asynchronously, so the test waits for isFinishing before reading the
        // toast.
        TestServer.await(activity::isFinishing);
        assertEquals("Session expired", ShadowToast.getTextOfLatestToast());
    }
}
