package com.dralavo.aceablede_android.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.TestServer.Reply;
import com.dralavo.aceablede_android.course.CourseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JourneyManagerTest {

    /** Steps open one after another; a locked step is refused; progress follows the completed steps. */
    @Test
    public void completingStepsUnlocksTheNextAndLockedOnesAreRefused() {
        TestServer.start();
        TestServer.signIn("student@example.com");
        TestServer.call(cb -> CourseManager.getInstance().requestLoadDashcard("p-sam", cb));
        JourneyManager journey = JourneyManager.getInstance();

        Reply locked = TestServer.call(cb -> journey.requestCompleteStep(2, cb));
        assertFalse(locked.value);
        assertEquals("Step is locked: Permit Test", locked.error);

        assertTrue(TestServer.call(cb -> journey.requestCompleteStep(0, cb)).value);
        assertTrue(journey.getStep(0).isComplete());
        assertFalse(journey.getStep(1).isLocked());
        assertTrue(journey.getStep(2).isLocked());
        TestServer.call(cb -> CourseManager.getInstance().requestLoadCourseProgress(cb));
        assertEquals(33, CourseManager.getInstance().getCourseProgressSummary().getPercentComplete());
    }
}
