/*
 * Checks that the license screen shows its title and that a tap on its license layout finishes the
 * activity.
 */
package com.dralavo.aceablede_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseInfoActivityTest {

    @Test
    public void tapDismissesLicensePanel() {
        // Resets the backend so this test starts from the same seeded state as the others.
        TestServer.start();
        LicenseInfoActivity activity = Robolectric.buildActivity(LicenseInfoActivity.class).setup().get();
        assertEquals("Open Source Licenses", ((TextView) activity.findViewById(R.id.licenseTitleText)).getText().toString());
        assertFalse(activity.isFinishing());
        // performClick runs the layout's listener synchronously, so isFinishing() changes at once
        // with no looper idling.
        activity.findViewById(R.id.licenseLayout).performClick();
        assertTrue(activity.isFinishing());
    }
}
