/*
 * Stands in for com.stripe.android.model.Token of Stripe's Android SDK, which can't be had here:
 * a card token, known by its id.
 */
package com.stripe.android.model;

public class Token {
    private final String mId;

    public Token(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
