/*
 * Exercises PurchaseUpsellActivity for a signed-in student whose upsell items come from the
 * loading chain. Each test signs in through TestServer, runs LoadingActivity until it starts its
 * next activity so that PurchaseManager holds the upsell SKUs, and then opens the upsell screen.
 * Card fields are filled through tagged EditTexts inside cardInputWidget, and payAndToast clicks
 * pay and returns the resulting toast. Stripe.setAnswerPaid decides whether a payment succeeds; it
 * is set through a static call, so it is reset before and after each test to keep it from carrying
 * over.
 */
package com.dralavo.aceablede_android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.TestServer;
import com.dralavo.aceablede_android.purchase.PurchaseManager;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The card upsell for student@example.com's upsell SKUs, paid through the Stripe stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseUpsellActivityTest {

    private PurchaseUpsellActivity mActivity;

    @Before
    public void setUp() {
        TestServer.start();
        Stripe.setAnswerPaid(false);
        TestServer.signIn("student@example.com");
    }

    @After
    public void tearDown() {
        Stripe.setAnswerPaid(false);
    }

    /** Runs the loading chain (its upsell check fills PurchaseManager), then opens the upsell screen. */
    private void openUpsell() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The start of the next activity marks the end of the chain; the upsell screen is then
        // built on its own, not from that intent.
        TestServer.await(() -> shadowOf(loading).getNextStartedActivity() != null);
        mActivity = Robolectric.buildActivity(PurchaseUpsellActivity.class).setup().get();
        // The pay button's presence shows the layout has been inflated.
        TestServer.await(() -> mActivity.findViewById(R.id.purchaseButton) != null);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void type(String tag, String value) {
        ((EditText) mActivity.findViewById(R.id.cardInputWidget).findViewWithTag(tag)).setText(value);
    }

    private void enterCard(String number, String expiry, String cvc) {
        type("et_card_number", number);
        type("et_expiry_date", expiry);
        type("et_cvc_number", cvc);
    }

    private String payAndToast() {
        // Clears earlier toasts so the wait below can only end on the toast from this click.
        ShadowToast.reset();
        mActivity.findViewById(R.id.purchaseButton).performClick();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listsSkusWithTotalAndRemovingOneUpdatesIt() {
        openUpsell();
        // Two SKUs are selected, the driver record at $12.50 and shipping at $4.50, for a total of
        // $17.00.
        assertEquals(2, PurchaseUpsellActivity.Companion.getMSelectedSkus().size());
        View row = mActivity.findViewById(R.id.shippingUpsellItemContainer).findViewWithTag("upsell_view_0");
        assertEquals("Driver Record", ((TextView) row.findViewById(R.id.driverRecordItemLabel)).getText().toString());
        assertEquals("$12.50", ((TextView) row.findViewById(R.id.driverRecordItemPrice)).getText().toString());
        assertEquals("Certificate Shipping", text(R.id.shippingItemLabel));
        assertEquals("$4.50", text(R.id.shippingItemPrice));
        assertEquals("$17.00", text(R.id.totalPriceText));

        // Removing the driver record leaves only shipping, $17.00 minus $12.50 = $4.50, and hides
        // the row container.
        row.findViewById(R.id.driverRecordItemRemove).performClick();
        assertEquals("$4.50", text(R.id.totalPriceText));
        assertEquals(View.GONE, mActivity.findViewById(R.id.shippingUpsellItemContainer).getVisibility());
        assertEquals(1, PurchaseUpsellActivity.Companion.getMSelectedSkus().size());
    }

    @Test
    public void cardChecksReportEachFieldAndUnpaidTokenFails() {
        openUpsell();
        View pay = mActivity.findViewById(R.id.purchaseButton);
        assertFalse(pay.isEnabled());
        // The final digit 1 makes this number fail the Luhn check, so pay stays disabled; changing
        // it to 4242424242424242 enables pay.
        enterCard("4242424242424241", "1230", "123");
        assertFalse(pay.isEnabled());
        type("et_card_number", "4242424242424242");
        assertTrue(pay.isEnabled());

        // Fields edited after the button was enabled are checked on the tap, each reported
        type("et_card_number", "424242424242424");
        // Fifteen digits, one fewer than the number that enabled pay.
        assertEquals(mActivity.getString(R.string.string_upsell_card_number_invalid), payAndToast());
        // Each field is broken in turn, the expiry with 3 digits and then the CVC with 2, and each
        // produces its own message.
        enterCard("4242424242424242", "123", "123");
        assertEquals(mActivity.getString(R.string.string_upsell_card_expiry_invalid), payAndToast());
        enterCard("4242424242424242", "1230", "12");
        assertEquals(mActivity.getString(R.string.string_upsell_card_cvc_invalid), payAndToast());

        type("et_cvc_number", "123");
        // With every field valid but setAnswerPaid(false), the charge is declined; the decline
        // text is formatted into the message and the screen stays open.
        assertEquals(mActivity.getString(R.string.string_upsell_payment_failed, "Your card was declined."), payAndToast());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void paidTokenIsRecordedThenZeroTotalGoesOnWithoutCard() {
        Stripe.setAnswerPaid(true);
        openUpsell();
        enterCard("4242424242424242", "1230", "123");
        assertEquals(mActivity.getString(R.string.string_upsell_purchase_complete), payAndToast());
        assertTrue(mActivity.isFinishing());

        // The server recorded both items, so the next upsell check offers none: the total is zero
        Stripe.setAnswerPaid(false);
        openUpsell();
        // With no upsell SKUs left, the total shows a dash, pay is enabled with no card entered,
        // and paying still completes and finishes the screen.
        assertTrue(PurchaseManager.getInstance().getUpsellSkus().isEmpty());
        assertEquals("-", text(R.id.totalPriceText));
        assertTrue(mActivity.findViewById(R.id.purchaseButton).isEnabled());
        assertEquals(mActivity.getString(R.string.string_upsell_purchase_complete), payAndToast());
        assertTrue(mActivity.isFinishing());
    }
}
