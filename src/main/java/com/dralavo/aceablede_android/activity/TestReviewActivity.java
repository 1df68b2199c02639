/*
 * Loads one test by the "testId" and "testType" extras, then shows a review page for it. Each
 * swipe replaces the page with a new TestReviewFragment, which shows the question at the shared
 * TestReviewFragment.mQuestionIdx. A load error, close or continue ends the screen.
 */
package com.dralavo.aceablede_android.activity;

import android.os.Bundle;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.fragment.test.TestReviewFragment;
import com.dralavo.aceablede_android.test.TestDataManager;

/**
 * Review of an answered test (extras "testId", "testType"), one question per page, starting at
 * TestReviewFragment.mQuestionIdx, which the caller sets.
 */
public class TestReviewActivity extends DralavoFragmentActivity implements TestReviewFragment.ITestReviewFragmentListener
{
    /**
     * Both fields hold the "null" marker until onCreate reads the extras.
     */
    private String mTestId = "null";
    private String mTestType = "null";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        mTestId = getIntent().getStringExtra("testId");
        mTestType = getIntent().getStringExtra("testType");

        // No page is shown until the test has loaded, so the fragment always finds its data ready.
        TestDataManager.getInstance().requestLoadTest(mTestId, mTestType, new AceActivityCallback<Boolean>(this)
        {
            @Override
            protected void onInvoke(Boolean retval, String errorMessage, int activityId)
            {
                // An error message of "null" means the load succeeded; any other text is shown and
                // the screen closes.
                if (errorMessage.equals("null"))
                    showQuestion();
                else
                {
                    showToast(errorMessage);
                    finish();
                }
            }
        });
    }

    /*
        showQuestion
            Build a new review page; it shows the question at TestReviewFragment.mQuestionIdx.
     */
    private void showQuestion()
    {
        // Animations of 0 swap the page without a transition.
        replaceFragmentWithAnimation(TestReviewFragment.newInstance(mTestType, mTestId), R.id.fragmentLayout, 0, 0);
    }

    @Override
    public void onSwipeMotionCompleted(int swipeDirection)
    {
        // The swipe direction is ignored here; the new page shows whatever index mQuestionIdx
        // holds at that moment.
        showQuestion();
    }

    @Override
    public void onTestReviewCloseClicked()
    {
        finish();
    }

    @Override
    public void onAnswerContinue()
    {
        finish();
    }
}
