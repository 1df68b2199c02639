/*
 * Gathers the callbacks the onboarding screens make to their host activity. These are button taps
 * carrying the entered values and choices of a state or course. It also has one query,
 * isParentInformationCollected, which the purchase screen reads to show or hide its parent-email
 * button.
 */
package com.dralavo.aceablede_android.fragment.onboarding;

/**
 * Implemented by the activity hosting the onboarding screens; the screens report their buttons
 * through it.
 */
public interface IOnboardingFragmentListener {

    void onBackButtonClicked();

    void onCampaignContinueClicked();

    void onCourseSelected(String productCourseId);

    void onLoginButtonClicked();

    void onParentSolicitationClicked();

    void onPurchaseButtonClicked();

    void onRecoveryButtonClicked();

    void onSignoutButtonClicked();

    void onSignupButtonClicked(String name, String email, String password, String state);

    void onNotifyButtonClicked(String state, String email);

    void onSkipParentInfoClicked();

    void onStartButtonClicked();

    void onStateSelected(String courseState);

    void onSubmitParentInfoClicked(String parentName, String parentEmail, String parentPhone);

    void onTrialButtonClicked();

    boolean isParentInformationCollected();
}
