/*
 * Shows the ONBOARD_CAMPAIGN template in the shared template layout with only its primary button.
 * A tap on that button reports onCampaignContinueClicked to the host when the host is a listener.
 */
package com.dralavo.aceablede_android.fragment.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralavo.aceablede_android.R;

/**
 * Campaign screen: the ONBOARD_CAMPAIGN UI template and a continue button.
 */
public class OnboardingCampaignFragment extends DralavoOnboardingFragment {

    public static OnboardingCampaignFragment newInstance() {
        return new OnboardingCampaignFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_template, container, false);

        showTemplate(v, "ONBOARD_CAMPAIGN");
        // The shared template layout has two buttons; GONE hides the secondary one and also frees
        // the space it took.
        v.findViewById(R.id.secondaryButton).setVisibility(View.GONE);
        v.findViewById(R.id.primaryButton).setOnClickListener(view -> {
            if (getListener() != null) getListener().onCampaignContinueClicked();
        });
        return v;
    }

    @Override
    public String getAnalyticName() {
        return "onboarding.campaign";
    }
}
