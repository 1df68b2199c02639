/*
 * Asks PurchaseManager to load the product courses of the state in the arguments. When the
 * callback fires, it rebuilds one button per course from PurchaseManager's list. The button whose
 * id equals the preselected id is marked selected, and a tap hands that course's id to the host.
 * The callback ignores its result and error message, so the list shown is whatever PurchaseManager
 * holds at that moment.
 */
package com.dralavo.aceablede_android.fragment.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.purchase.ProductCourse;
import com.dralavo.aceablede_android.purchase.PurchaseManager;
import com.dralavo.core.AceCallback;

/**
 * The product courses of a state; a tap reports the course with onCourseSelected. The course
 * given as preselected ("null" for none) is shown selected.
 */
public class OnboardingCourseSelectFragment extends DralavoOnboardingFragment {

    private static final String COURSE_STATE = "courseState";
    private static final String COURSE_ID = "courseId";

    public static OnboardingCourseSelectFragment newInstance(String courseState, String courseId) {
        OnboardingCourseSelectFragment fragment = new OnboardingCourseSelectFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_STATE, courseState);
        args.putString(COURSE_ID, courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_course_select, container, false);

        final LinearLayout courseLayout = v.findViewById(R.id.courseLayout);
        // Without a course id argument, "null" is used and no button is selected unless a course's
        // id is that string.
        final String selectedId = getArguments().getString(COURSE_ID, "null");

        bindBackButton(v);

        PurchaseManager.getInstance().requestProductCourses(getArguments().getString(COURSE_STATE, "null"), new AceCallback<Boolean>() {
            @Override
            protected void onInvoke(Boolean result, String errorMessage) {
                // The request can finish after the fragment has left its activity; without a
                // context no buttons can be made, so the callback stops here.
                if (getContext() == null) return;

                // Clearing first means a callback on an already filled layout replaces its buttons
                // instead of adding more.
                courseLayout.removeAllViews();

                for (final ProductCourse productCourse : PurchaseManager.getInstance().getProductCourses()) {
                    Button button = new Button(getContext());
                    button.setText(productCourse.getName());
                    button.setSelected(productCourse.getId().equals(selectedId));
                    button.setOnClickListener(view -> {
                        if (getListener() != null) getListener().onCourseSelected(productCourse.getId());
                    });
                    courseLayout.addView(button);
                }
            }
        });
        return v;
    }

    @Override
    public String getAnalyticName() {
        return "onboarding.courseSelect";
    }
}
