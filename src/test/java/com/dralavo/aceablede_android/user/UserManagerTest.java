package com.dralavo.aceablede_android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.TestServer.Reply;
import com.dralavo.aceablede_android.course.CourseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    private UserManager mUsers;

    @Before
    public void setUp() {
        TestServer.start();
        mUsers = UserManager.getInstance();
    }

    @Test
    public void signUpThenSignInGivesASession() {
        Reply signup = TestServer.call(cb -> mUsers.requestSignup("nia@example.com", "secret123", "Nia", "5125550199", "null", "null", cb));
        assertEquals("null", signup.error);
        assertTrue(signup.value);
        String signupToken = CourseManager.getInstance().getSessionToken();
        assertNotEquals("null", signupToken);
        mUsers.clearData();

        Reply signin = TestServer.call(cb -> mUsers.requestSignin("nia@example.com", "secret123", cb));
        assertEquals("null", signin.error);
        assertTrue(signin.value);
        assertEquals("Nia", mUsers.getPreferredName());
        assertEquals("nia@example.com", mUsers.getUser().getEmail());
        assertEquals("student", CourseManager.getInstance().getAccountType());
        assertNotEquals(signupToken, CourseManager.getInstance().getSessionToken());

        // the session works: the new account takes a course
        Reply setCourse = TestServer.call(cb -> mUsers.requestSetCourse("tx-de", "student", "null", cb));
        assertTrue(setCourse.value);
        assertEquals("tx-de", mUsers.getCourseId());
        assertNotEquals("null", mUsers.getProgressId());
    }

    @Test
    public void wrongPasswordComesBackAsTheServersMessage() {
        Reply signin = TestServer.call(cb -> mUsers.requestSignin("student@example.com", "password124", cb));
        assertFalse(signin.value);
        assertEquals("Incorrect email or password", signin.error);
        assertNull(mUsers.getUser());
        assertEquals("null", CourseManager.getInstance().getSessionToken());
    }

    @Test
    public void takenEmailTokenlessCallsAndParentChecksAreRefused() {
        Reply taken = TestServer.call(cb -> mUsers.requestSignup("Student@Example.com", "secret123", "Sam", "5125550100", "null", "null", cb));
        assertFalse(taken.value);
        assertEquals("User Already Exists", taken.error);
        assertNull(mUsers.getUser());

        Reply tokenless = TestServer.call(cb -> mUsers.requestStudents(cb));
        assertFalse(tokenless.value);
        assertEquals("Session expired", tokenless.error);

        TestServer.signIn("student@example.com");
        Reply badParent = TestServer.call(cb -> mUsers.requestParentEmail("ONBOARD", "mom@example", "Maria Lopez", "5125550111", cb));
        assertFalse(badParent.value);
        assertEquals("Invalid email", badParent.error);
        assertTrue(TestServer.call(cb -> mUsers.requestParentEmail("ONBOARD", "mom@example.com", "Maria Lopez", "5125550111", cb)).value);
        TestServer.call(cb -> CourseManager.getInstance().requestLoadCourse(mUsers.getCourseId(), cb));
        assertEquals("Maria", CourseManager.getInstance().getParentInformation().getParentFirstName());
    }
}
