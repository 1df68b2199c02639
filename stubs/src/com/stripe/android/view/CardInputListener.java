/*
 * Stands in for com.stripe.android.view.CardInputListener of Stripe's Android SDK, which can't be
 * had here: told by CardInputWidget when a field gets focus or is complete.
 */
package com.stripe.android.view;

public interface CardInputListener {
    /** focusField: "focus_card", "focus_expiry", "focus_cvc" or "focus_postal". */
    void onFocusChange(String focusField);

    void onCardComplete();

    void onExpirationComplete();

    void onCvcComplete();
}
