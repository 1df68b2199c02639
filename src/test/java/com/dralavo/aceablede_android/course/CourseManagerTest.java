package com.dralavo.aceablede_android.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.database.ApiRequestPurchaseUpsellCheck;
import com.dralavo.aceablede_android.journey.JourneyManager;
import com.dralavo.aceablede_android.journey.JourneyStep;
import com.dralavo.aceablede_android.purchase.PurchaseManager;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.aceablede_android.util.JSONUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseManagerTest {

    /** The loading chain of LoadingActivity: course, upsell check, course progress, dashcard. */
    @Test
    public void courseProgressAndJourneyStepsLoad() {
        TestServer.start();
        TestServer.signIn("student@example.com");
        CourseManager courses = CourseManager.getInstance();
        assertTrue(TestServer.call(cb -> courses.requestLoadCourse(UserManager.getInstance().getUser().getCourseId(), cb)).value);
        assertEquals("TX_DE", courses.getCourseKey());
        assertEquals("TX", courses.getCourseState());
        assertEquals("Texas Driver Education", courses.getCourseName());

        boolean[] checked = new boolean[1];
        new ApiRequestPurchaseUpsellCheck(courses.getSessionToken(), UserManager.getInstance().getProgressId(), "DASHBOARD",
                (retval, error) -> { PurchaseManager.getInstance().setPurchaseData(retval); checked[0] = true; }).execute();
        TestServer.await(() -> checked[0]);
        assertEquals(2, PurchaseManager.getInstance().getUpsellSkus().size());
        assertEquals(12.5f, PurchaseManager.getInstance().getUpsellSkus().get(0).getPrice(), 0.001f);

        assertEquals("null", TestServer.call(cb -> courses.requestLoadCourseProgress(cb)).error);
        courses.resetCurrentKeyToProgress();
        assertEquals("TX_DE", courses.getCourseKey());
        assertEquals("Texas Driver Education", courses.getCourseProgressSummary().getCourseName());
        assertEquals(0, courses.getCourseProgressSummary().getPercentComplete());
        assertEquals("2027-01-05T15:00:00.000Z", JSONUtil.getString(courses.getCourseDeadline(), "date"));

        assertTrue(TestServer.call(cb -> courses.requestLoadDashcard(UserManager.getInstance().getProgressId(), cb)).value);
        JourneyManager journey = JourneyManager.getInstance();
        assertEquals(3, journey.getStepCount());
        JourneyStep first = journey.getStep(0);
        assertFalse(first.isLocked());
        assertTrue(first.getFragmentEntries().get(0).getContent().contains("Rules of the Road"));
        assertEquals("Course Guide", first.getLinkEntries().get(0).getTitle());
        assertEquals("Resume Course", first.getLinkEntries().get(1).getTitle());
        assertTrue(journey.getStep(1).isLocked());
        assertEquals(null, journey.getStep(3));
    }
}
