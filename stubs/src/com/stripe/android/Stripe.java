/*
 * Stands in for com.stripe.android.Stripe of Stripe's Android SDK and the Stripe tokens API behind
 * it, which can't be had here. Token creation is a payment service: an invalid card gets an
 * error, and a valid one is answered unpaid (onError) unless a test calls setAnswerPaid(true);
 * then it gets a token "tok_..." derived from the idempotency key, so a repeated request gets the
 * same token. Answers come on the main looper.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Stripe {
    private static boolean sAnswerPaid = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Test-only: makes token requests for valid cards succeed (true) or be declined (false, the default). */
    public static synchronized void setAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    /**
     * Both arguments are ignored here; the Stripe SDK uses the publishable key for its API
     * requests.
     */
    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(Card card, String idempotencyKey, final ApiResultCallback<Token> callback) {
        final Exception error;
        final Token token;
        if (!card.validateCard()) {
            error = new Exception("Your card's details are invalid.");
            token = null;
        } else if (!isAnswerPaid()) {
            error = new Exception("Your card was declined.");
            token = null;
        } else {
            error = null;
            String id = UUID.nameUUIDFromBytes(idempotencyKey.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            token = new Token("tok_" + id.substring(0, 24));
        }
        mHandler.post(() -> {
            if (token != null) {
                callback.onSuccess(token);
            } else {
                callback.onError(error);
            }
        });
    }

    private static synchronized boolean isAnswerPaid() {
        return sAnswerPaid;
    }
}
