/*
 * Walks onboarding from the welcome screen through sign-up and course choice to the purchase
 * screen against TestServer, with PlayBillingService standing in as the store. PlayBillingService
 * keeps its state statically, so it is reset before and after each test. One test buys through the
 * purchase button; the other leaves an unconsumed purchase in the store before the product loads.
 * Both end in awaitLoadingActivity, which checks that LoadingActivity starts, the user is enrolled
 * in the course, and the store holds no purchase.
 */
package com.dralavo.aceablede_android.fragment.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.activity.LoadingActivity;
import com.dralavo.aceablede_android.activity.OnboardingActivity;
import com.dralavo.aceablede_android.fragment.onboarding.OnboardingCourseSelectFragment;
import com.dralavo.aceablede_android.fragment.onboarding.OnboardingPurchaseFragment;
import com.dralavo.aceablede_android.fragment.onboarding.OnboardingSignupFragment;
import com.dralavo.aceablede_android.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.billing.PlayBillingService;

/** Onboarding's purchase screen for the paid TX course, bought through the Play store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTaskFragmentTest {

    /**
     * Built fresh by chooseTxPaid in each test.
     */
    private OnboardingActivity mActivity;

    @Before
    public void setUp() {
        TestServer.start();
        // Clears store purchases and answers left from another test before this one sets its own.
        PlayBillingService.reset();
    }

    @After
    public void tearDown() {
        PlayBillingService.reset();
    }

    private Fragment screen() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
    }

    private View view(int id) {
        return screen().requireView().findViewById(id);
    }

    /** Welcome, sign up in Texas, pick "Texas Driver Education" (tx-paid). */
    private void chooseTxPaid() {
        mActivity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // The first screen's view and its button appear after setup, so the wait polls for them
        // before the tap.
        TestServer.await(() -> screen() != null && screen().getView() != null && view(R.id.primaryButton) != null);
        view(R.id.primaryButton).performClick();
        // The state spinner's adapter is filled asynchronously; selecting before it exists would
        // have nothing to select.
        TestServer.await(() -> screen() instanceof OnboardingSignupFragment && screen().getView() != null
                && ((Spinner) view(R.id.stateSpinner)).getAdapter() != null);
        ((EditText) view(R.id.nameEdit)).setText("Pat");
        ((EditText) view(R.id.emailEdit)).setText("pat@example.com");
        ((EditText) view(R.id.passwordEdit)).setText("password123");
        ((Spinner) view(R.id.stateSpinner)).setSelection(0);
        view(R.id.signupButton).performClick();
        // The course list is built from a server answer, so the wait holds until all three course
        // buttons exist; the first is the paid one.
        TestServer.await(() -> screen() instanceof OnboardingCourseSelectFragment && screen().getView() != null
                && ((LinearLayout) view(R.id.courseLayout)).getChildCount() == 3);
        LinearLayout courses = (LinearLayout) view(R.id.courseLayout);
        Button paid = (Button) courses.getChildAt(0);
        assertEquals("Texas Driver Education", paid.getText().toString());
        paid.performClick();
    }

    private void openPurchaseScreen() {
        chooseTxPaid();
        TestServer.await(() -> screen() instanceof OnboardingPurchaseFragment && screen().getView() != null);
    }

    private void awaitLoadingActivity() {
        // Polls without consuming, then takes the started intent off the queue to check it.
        TestServer.await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        // The server enrolled the user in the product's course, and the store's item was consumed
        assertEquals("tx-de", UserManager.getInstance().getUser().getCourseId());
        // An empty purchase list means the store item was consumed after the grant.
        assertTrue(PlayBillingService.getPurchases().isEmpty());
    }

    @Test
    public void paidPurchaseOnboardsConsumesAndCompletes() {
        // The store answers purchases as paid.
        PlayBillingService.setAnswerPaid(true);
        openPurchaseScreen();

        view(R.id.purchaseButton).performClick();
        awaitLoadingActivity();
    }

    @Test
    public void unconsumedEarlierPurchaseIsFinalizedWhenTheProductLoads() {
        // Paid in the store earlier, but never granted by the server nor consumed
        PlayBillingService.setAnswerPaid(true);
        // Buys directly in the store before onboarding, then turns paid answers off, so the flow
        // can finish only by finalizing this earlier purchase.
        PlayBillingService.buy("com.dralavo.aceablede_android", "tx_de_course", "");
        PlayBillingService.setAnswerPaid(false);

        // No purchase tap follows; loading the product alone has to grant and consume the existing
        // purchase.
        chooseTxPaid();
        awaitLoadingActivity();
    }
}
