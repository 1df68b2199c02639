package com.dralavo.aceablede_android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.course.CourseProgressSummary;
import com.dralavo.aceablede_android.fragment.JourneyStepFragment;
import com.dralavo.aceablede_android.fragment.JourneyStepPagerAdapter;
import com.dralavo.aceablede_android.journey.JourneyManager;
import com.dralavo.aceablede_android.journey.JourneyStep;
import com.dralavo.core.ui.DesignSystemCourseProgressOverviewComponent;
import com.dralavo.core.ui.DesignSystemViewPagerSticky;

/**
 * The signed-in home screen: the course progress overview and the journey steps the dashcard
 * brought, one page per step. Pages move only from code, when a step is completed.
 */
public class DashboardActivity extends DralavoFragmentActivity implements JourneyStepFragment.IStepFragmentListener
{
    /**
     * Sent as the "startType" extra and compared with ==. This works because deserializing an enum
     * yields its single constant.
     */
    public enum EStartType
    {
        COURSE_SWITCH,              // the course was (re)loaded
        IDENTITY_FAILURE_DIALOG     // the identity check failed; "identityDialogContent" says why
    }

    private DesignSystemViewPagerSticky mJourneyPager = null;
    private JourneyStepPagerAdapter mJourneyAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Shows the summary CourseManager holds now. onActionButtonClicked reloads it after each
        // completed step.
        showCourseProgress();

        mJourneyAdapter = new JourneyStepPagerAdapter(getSupportFragmentManager());
        mJourneyPager = findViewById(R.id.journeyViewPager);
        mJourneyPager.setAdapter(mJourneyAdapter);

        //NOTE: the dialog is shown once, not again when the activity is rebuilt.
        if ((savedInstanceState == null) && (getIntent().getSerializableExtra("startType") == EStartType.IDENTITY_FAILURE_DIALOG))
            showIdentityErrorDialog(getIntent().getStringExtra("identityDialogContent"));
    }

    private void showCourseProgress()
    {
        CourseManager courseManager = CourseManager.getInstance();
        CourseProgressSummary summary = courseManager.getCourseProgressSummary();
        DesignSystemCourseProgressOverviewComponent overview = findViewById(R.id.courseProgressOverview);
        // With no summary yet, the overview shows 0 percent and gets a null summary.
        overview.setData(courseManager.getCourseName(), (summary != null) ? summary.getPercentComplete() : 0, courseManager.getCourseDeadline(), summary);
    }

    @Override
    public String getAnalyticName()
    {
        return "dash";
    }

    /*
        onActionButtonClicked
            Complete the step on the server, rebuild the pages from the updated steps, show the
            next one and reload the course progress for the overview.
     */
    @Override
    public void onActionButtonClicked(final int stepIndex)
    {
        JourneyManager.getInstance().requestCompleteStep(stepIndex, new AceActivityCallback<Boolean>(this)
        {
            @Override
            protected void onInvoke(Boolean retval, String errorMessage, int activityId)
            {
                // The "null" text marks no error. A Java null errorMessage would throw on equals.
                if (errorMessage.equals("null"))
                {
                    // Notify first, so the pager has the updated steps before it moves past the
                    // completed one.
                    mJourneyAdapter.notifyDataSetChanged();
                    mJourneyPager.setCurrentItem(stepIndex + 1, true);
                    CourseManager.getInstance().requestLoadCourseProgress(new AceActivityCallback<Boolean>(DashboardActivity.this)
                    {
                        @Override
                        protected void onInvoke(Boolean loaded, String progressError, int progressActivityId)
                        {
                            // A progress error is not shown; the overview keeps its old values. A
                            // null loaded would throw on unboxing.
                            if (loaded)
                                showCourseProgress();
                        }
                    });
                }
                else
                    showToast(errorMessage);
            }
        });
    }

    /*
        onStepFragmentLinkClicked
            Open the link's address in the web view screen.
     */
    @Override
    public void onStepFragmentLinkClicked(JourneyStep step, int linkIndex)
    {
        // linkIndex must lie within the step's link entries, or get throws.
        JourneyStep.StepLinkEntry linkEntry = step.getLinkEntries().get(linkIndex);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("activityTitle", linkEntry.getTitle());
        intent.putExtra("activityUrl", linkEntry.getUrl());
        intent.putExtra("isIframeRequired", false);
        startActivity(intent);
    }
}
