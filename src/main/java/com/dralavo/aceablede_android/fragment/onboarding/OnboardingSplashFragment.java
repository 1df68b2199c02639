/*
 * Shows the ONBOARD_WELCOME template in the shared two-button layout. The primary button reports
 * onStartButtonClicked and the secondary onLoginButtonClicked to the host; a host that is not a
 * listener gets no call.
 */
package com.dralavo.aceablede_android.fragment.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralavo.aceablede_android.R;

/**
 * Welcome screen: the ONBOARD_WELCOME UI template, a start button and a log-in button.
 */
public class OnboardingSplashFragment extends DralavoOnboardingFragment {

    public static OnboardingSplashFragment newInstance() {
        return new OnboardingSplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_template, container, false);

        // showTemplate sets the button labels too, so their texts come from the template and not
        // from this class.
        showTemplate(v, "ONBOARD_WELCOME");
        v.findViewById(R.id.primaryButton).setOnClickListener(view -> {
            if (getListener() != null) getListener().onStartButtonClicked();
        });
        v.findViewById(R.id.secondaryButton).setOnClickListener(view -> {
            if (getListener() != null) getListener().onLoginButtonClicked();
        });
        return v;
    }

    @Override
    public String getAnalyticName() {
        return "onboarding.welcome";
    }
}
