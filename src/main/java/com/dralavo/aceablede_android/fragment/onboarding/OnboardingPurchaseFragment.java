/*
 * Fills the ONBOARD_UPSELL template, the course name looked up by id in PurchaseManager, and the
 * price string passed in. It then wires the purchase, trial, back and parent-email buttons to the
 * host listener. The parent-email button's visibility is set in onResume and not once at creation.
 * Because of that, it follows isParentInformationCollected each time the screen resumes.
 */
package com.dralavo.aceablede_android.fragment.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.purchase.ProductCourse;
import com.dralavo.aceablede_android.purchase.PurchaseManager;

/**
 * Purchase screen: the ONBOARD_UPSELL UI template, the course's name and the store's price, with
 * purchase and trial buttons and, while no parent email is collected, the parent-email button.
 */
public class OnboardingPurchaseFragment extends DralavoOnboardingFragment {

    private static final String PRODUCT_COURSE_ID = "productCourseId";
    private static final String PRICE = "price";

    /**
     * Kept from onCreateView so that onResume, which runs after it, can show or hide the button.
     */
    private View mParentEmailButton = null;

    public static OnboardingPurchaseFragment newInstance(String productCourseId, String price) {
        OnboardingPurchaseFragment fragment = new OnboardingPurchaseFragment();
        Bundle args = new Bundle();
        args.putString(PRODUCT_COURSE_ID, productCourseId);
        args.putString(PRICE, price);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_purchase, container, false);

        showTemplate(v, "ONBOARD_UPSELL");

        ProductCourse productCourse = PurchaseManager.getInstance().getProductCourseById(getArguments().getString(PRODUCT_COURSE_ID));
        // An unknown id makes getProductCourseById return null here, and the layout's own course
        // name text is left in place.
        if (productCourse != null) {
            ((TextView) v.findViewById(R.id.courseNameText)).setText(productCourse.getName());
        }
        ((TextView) v.findViewById(R.id.priceText)).setText(getArguments().getString(PRICE));

        bindBackButton(v);

        v.findViewById(R.id.purchaseButton).setOnClickListener(view -> {
            if (getListener() != null) getListener().onPurchaseButtonClicked();
        });
        v.findViewById(R.id.trialButton).setOnClickListener(view -> {
            if (getListener() != null) getListener().onTrialButtonClicked();
        });

        mParentEmailButton = v.findViewById(R.id.parentEmailButton);
        mParentEmailButton.setOnClickListener(view -> {
            if (getListener() != null) getListener().onParentSolicitationClicked();
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no listener, collected is false and the button is shown.
        boolean collected = (getListener() != null) && getListener().isParentInformationCollected();
        mParentEmailButton.setVisibility(collected ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getAnalyticName() {
        return "onboarding.purchase";
    }
}
