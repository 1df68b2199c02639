/*
 * Exercises DralavoApplication under Robolectric. The first test checks that the Robolectric
 * application is the singleton and round-trips stored settings through the app's getters and its
 * "preferences" file. The second signs in and fills each manager with a real request that waits
 * for its callback. It then logs out and checks that the old session is refused and every manager
 * is emptied.
 */
package com.dralavo.aceablede_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralavo.aceablede_android.DralavoApplication.EServerType;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestCourseProgress;
import com.dralavo.aceablede_android.journey.JourneyManager;
import com.dralavo.aceablede_android.purchase.PurchaseManager;
import com.dralavo.aceablede_android.test.TestDataManager;
import com.dralavo.aceablede_android.ui.UIManager;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.aceablede_android.verification.EVerificationLocation;
import com.dralavo.aceablede_android.verification.VerificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start (managers built) and settings (stored preferences), and logout. */
@RunWith(RobolectricTestRunner.class)
public class DralavoApplicationTest {

    @Test
    public void startBuildsManagersAndPreferencesRoundTrip() {
        DralavoApplication app = (DralavoApplication) RuntimeEnvironment.getApplication();
        // getInstance() must already hold the application Robolectric created, so it is set while
        // the application starts.
        assertSame(app, DralavoApplication.getInstance());

        assertFalse(app.isLargeFontEnabled());
        // The toggle returns the newly stored value: here false becomes true.
        assertTrue(app.toggleStoredFontSize());
        assertTrue(app.isLargeFontEnabled());

        // Voice-over starts enabled, the reverse of the font setting.
        assertTrue(app.isVoiceOverEnabled());
        assertTrue(app.toggleStoredVoiceOver()); // the new "disabled" value
        assertFalse(app.isVoiceOverEnabled());
        // This brings the stored voice-over value back to enabled after the toggle turned it off.
        app.forceEnableVoiceOver();
        assertTrue(app.isVoiceOverEnabled());

        SharedPreferences preferences = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Writing server_mode directly shows that getServerType() reads that key by enum name.
        // commit() writes synchronously, so the read that follows sees the value.
        preferences.edit().putString("server_mode", "STAGING").commit();
        assertEquals(EServerType.STAGING, app.getServerType());
        app.setServerType(EServerType.SANDBOX);
        assertEquals(EServerType.SANDBOX, app.getServerType());
        assertEquals("SANDBOX", preferences.getString("server_mode", null));
        // the bifrost server name has a key of its own, so the stored server type stays one getServerType() reads
        assertEquals("Staging", app.getServerTypeBifrost());
        assertEquals(EServerType.SANDBOX, EServerType.valueOf(preferences.getString("server_mode", null)));

        // Star-review flags are kept per exam key, so setting "exam-1" leaves "exam-2" false.
        assertFalse(app.isStarReviewCompleted("exam-1"));
        app.setStarReviewCompleted("exam-1", true);
        assertTrue(app.isStarReviewCompleted("exam-1"));
        assertFalse(app.isStarReviewCompleted("exam-2"));

        // An absent string comes back as the text "null" rather than a Java null, and removing a
        // key brings that value back.
        assertEquals("null", app.getInterfaceData("lastTab"));
        app.saveInterfaceData("lastTab", "journey");
        // Integers go through their own saveInterfaceData overload and are read back with
        // getInterfaceDataInteger.
        app.saveInterfaceData("visits", 3);
        assertEquals("journey", app.getInterfaceData("lastTab"));
        assertEquals(3, app.getInterfaceDataInteger("visits"));
        app.removeInterfaceData("lastTab");
        assertEquals("null", app.getInterfaceData("lastTab"));

        // The progress-select flag is kept per user ID.
        assertFalse(app.hasUserSeenProgressSelect("u-sam"));
        app.setUserSeenProgressSelect("u-sam");
        assertTrue(app.hasUserSeenProgressSelect("u-sam"));
        assertFalse(app.hasUserSeenProgressSelect("u-val"));
    }

    @Test
    public void logoutEndsTheSessionAndEmptiesTheManagers() {
        DralavoApplication app = DralavoApplication.getInstance();
        TestServer.start();
        TestServer.signIn("student@example.com");
        // The token is kept so it can be replayed after logout.
        String token = CourseManager.getInstance().getSessionToken();
        TestServer.call(cb -> CourseManager.getInstance().requestLoadCourse("tx-de", cb));
        TestServer.call(cb -> CourseManager.getInstance().requestLoadDashcard("p-sam", cb));
        TestServer.call(cb -> PurchaseManager.getInstance().requestProductCourses("TX", cb));
        TestServer.call(cb -> UIManager.getInstance().requestUITemplate("ONBOARD_WELCOME", "default", "null", cb));
        TestServer.call(cb -> TestDataManager.getInstance().requestLoadTest("null", "CHAPTER_QUIZ", cb));
        TestServer.call(cb -> VerificationManager.getInstance().requestLoadVerificationInfo(EVerificationLocation.SIGN_IN, cb));
        // The loads left JourneyManager with three steps, so the 0 checked after logout shows it
        // was cleared.
        assertEquals(3, JourneyManager.getInstance().getStepCount());
        app.setUserSeenProgressSelect("u-sam");

        app.logout();
        // Waits until no thread named "ApiRequest logout" is alive. Only then has the logout
        // request finished and its answer been posted.
        TestServer.awaitRequestEnded("logout");

        AceApiError[] refused = new AceApiError[1];
        // Calling the server directly with the old token shows the session really ended there, not
        // only in local state.
        new ApiRequestCourseProgress(token, (retval, error) -> refused[0] = error).execute();
        TestServer.await(() -> refused[0] != null);
        assertEquals("Session expired", refused[0].getMessage());

        // After logout the session token and course key fall back to the text "null". The
        // purchase, UI template, test and verification caches are empty, and the progress-select
        // flag of the signed-out user is gone.
        assertNull(UserManager.getInstance().getUser());
        assertEquals("null", CourseManager.getInstance().getSessionToken());
        assertEquals("null", CourseManager.getInstance().getCourseKey());
        assertEquals(0, JourneyManager.getInstance().getStepCount());
        assertTrue(PurchaseManager.getInstance().getProductCourses().isEmpty());
        assertNull(UIManager.getInstance().getUITemplate("ONBOARD_WELCOME"));
        assertNull(TestDataManager.getInstance().getTest("CHAPTER_QUIZ"));
        assertNull(VerificationManager.getInstance().getSignInVerificationInfo());
        assertFalse(app.hasUserSeenProgressSelect("u-sam"));
    }
}
