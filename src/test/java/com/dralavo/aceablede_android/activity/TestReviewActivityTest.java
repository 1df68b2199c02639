package com.dralavo.aceablede_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.fragment.test.TestReviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestReviewActivityTest {

    private TestReviewActivity mActivity;

    /** The page on screen once the host has shown it. */
    private View page() {
        // Idles so a page change from a click or swipe has replaced the fragment before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
        // requireView() throws if the current fragment has no view.
        return fragment.requireView();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    /** Asserts the answer button's text colour (its state) and whether its mark icon shows. */
    private void assertAnswer(int index, String answer, int color, boolean marked) {
        // Tags are "questionButton" plus a zero-based index. The matching mark icon is tagged
        // "questionButtonImage" plus the same index.
        TextView button = page().findViewWithTag("questionButton" + index);
        assertEquals(answer, button.getText().toString());
        assertEquals(ContextCompat.getColor(mActivity, color), button.getCurrentTextColor());
        assertEquals(marked, page().findViewWithTag("questionButtonImage" + index).getVisibility() == View.VISIBLE);
    }

    /** A fast horizontal drag over the view, from fromX to toX. */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down at fromX, a move halfway, a move to toX, then up there. For 600 to 50 that is 600,
        // 325, 50, 50.
        float[] xs = {fromX, (fromX + toX) / 2, toX, toX};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // Events are 20 ms apart at y = 100, so the whole drag takes 60 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, actions[i], xs[i], 100, 0));
        }
    }

    /** Signs in and opens the review of the seeded chapter quiz at its first question. */
    private void openReview() {
        TestServer.start();
        TestServer.signIn("student@example.com");
        // mQuestionIdx is static, so it is reset or a previous test's position would carry over.
        TestReviewFragment.mQuestionIdx = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestReviewActivity.class)
                .putExtra("testId", "tx-quiz-1").putExtra("testType", "CHAPTER_QUIZ");
        mActivity = Robolectric.buildActivity(TestReviewActivity.class, intent).setup().get();
        // The page fragment is added asynchronously. Reading it before this would find nothing.
        TestServer.await(
                () -> mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) != null);
    }

    @Test
    public void reviewMarksAnswersAndPages() {
        openReview();

        // question 1, answered right: the chosen answer marked correct, no previous button
        assertEquals("What does a solid red traffic light mean?", text(R.id.questionText));
        // Positive marks the right answer, negative a wrong chosen one, and defaultD an answer
        // that was not chosen.
        assertAnswer(0, "Stop", R.color.positive, true);
        assertAnswer(1, "Go", R.color.defaultD, false);
        assertEquals("Correct", text(R.id.resultStatus));
        assertEquals(View.GONE, page().findViewById(R.id.previousQuestionButton).getVisibility());

        // next: question 2 (HTML, the user's name filled in), answered wrong: chosen answer red, right one green
        page().findViewById(R.id.nextQuestionButton).performClick();
        WebView web = page().findViewById(R.id.questionWebView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Sam, who has the right of way"));
        assertAnswer(1, "The first to arrive", R.color.positive, true);
        assertAnswer(2, "The driver on the left", R.color.negative, true);
        assertEquals("Incorrect", text(R.id.resultStatus));
        assertEquals(View.VISIBLE, page().findViewById(R.id.previousQuestionButton).getVisibility());

        // previous, then a swipe over the question text goes on again
        page().findViewById(R.id.previousQuestionButton).performClick();
        assertEquals("What does a solid red traffic light mean?", text(R.id.questionText));
        // A leftward swipe (600 to 50) goes forward, and a rightward one (50 to 600) goes back.
        swipe(page().findViewById(R.id.fragmentScrollView), 600, 50);
        assertEquals("Incorrect", text(R.id.resultStatus));

        // a swipe over the HTML question moves on too; a right swipe goes back
        swipe(page().findViewById(R.id.questionWebView), 600, 50);
        assertEquals("What shape is a yield sign?", text(R.id.questionText));
        swipe(page().findViewById(R.id.fragmentScrollView), 50, 600);
        assertEquals("Incorrect", text(R.id.resultStatus));

        // next on the last question closes the review
        page().findViewById(R.id.nextQuestionButton).performClick();
        // From question 2 the first next shows question 3, the last one. The second next finishes
        // the activity.
        assertFalse(mActivity.isFinishing());
        page().findViewById(R.id.nextQuestionButton).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void nextOnAReviewWithNoTestCloses() {
        openReview();
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentLayout, TestReviewFragment.newInstance()).commitNow();
        page().findViewById(R.id.nextQuestionButton).performClick();
        assertTrue(mActivity.isFinishing());
    }
}
