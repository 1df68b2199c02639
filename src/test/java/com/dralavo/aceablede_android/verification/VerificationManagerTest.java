package com.dralavo.aceablede_android.verification;

import static com.dralavo.aceablede_android.verification.EVerificationLocation.SIGN_IN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.TestServer.Reply;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.util.JSONUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerificationManagerTest {
    private VerificationManager mVerification;

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.signIn("verify@example.com");
        mVerification = VerificationManager.getInstance();
        assertTrue(CourseManager.getInstance().isVerifySignin());
        assertTrue(TestServer.call(cb -> mVerification.requestLoadVerificationInfo(SIGN_IN, cb)).value);
    }

    private void grade(String answerId) {
        String id = mVerification.getSignInVerificationInfo().getId();
        assertTrue(TestServer.call(cb -> mVerification.requestGradeVerificationAnswer(SIGN_IN, id, answerId, cb)).value);
    }

    @Test
    public void wrongAnswerReissuesAndASecondOneLocks() {
        IdentityVerificationInfo info = mVerification.getSignInVerificationInfo();
        assertEquals("QUESTION", info.getQuestionType());
        assertEquals(3, info.getAnswers().length());
        assertEquals(60, info.getTimeLimit());

        grade("a2");
        assertEquals(EVerificationErrorType.QUESTION_REISSUED, mVerification.getLastErrorType());
        assertNull(mVerification.getLastMenuType());
        IdentityVerificationInfo reissued = mVerification.getSignInVerificationInfo();
        assertNotEquals(info.getId(), reissued.getId());
        assertTrue(JSONUtil.getString(reissued.getPenaltySummary(), "message").contains("one remaining attempt"));
        assertFalse(mVerification.isPageVerified(reissued.getPageId()));

        grade("wrong");
        assertEquals(EVerificationErrorType.COURSE_LOCKED, mVerification.getLastErrorType());
        assertEquals("COURSE_LOCKED", mVerification.getLastMenuType());
        assertTrue(JSONUtil.getString(mVerification.getSignInVerificationInfo().getPenaltySummary(), "message").contains("locked"));
        Reply again = TestServer.call(cb -> mVerification.requestLoadVerificationInfo(SIGN_IN, cb));
        assertFalse(again.value);
        assertEquals("Your course is locked. Please contact support.", again.error);
    }

    @Test
    public void rightAnswerVerifiesThePageAndATimeoutReissues() {
        String id = mVerification.getSignInVerificationInfo().getId();
        assertTrue(TestServer.call(cb -> mVerification.requestTimeoutVerificationQuestion(SIGN_IN, id, cb)).value);
        assertEquals(EVerificationErrorType.QUESTION_REISSUED, mVerification.getLastErrorType());
        assertTrue(JSONUtil.getString(mVerification.getSignInVerificationInfo().getPenaltySummary(), "message").startsWith("Time ran out"));

        Reply stale = TestServer.call(cb -> mVerification.requestGradeVerificationAnswer(SIGN_IN, id, "a1", cb));
        assertEquals("This question is no longer valid", stale.error);

        grade("b1");
        assertEquals(EVerificationErrorType.NONE, mVerification.getLastErrorType());
        assertNull(mVerification.getSignInVerificationInfo().getPenaltySummary());
        assertTrue(mVerification.isPageVerified("SIGN_IN"));
    }
}
