/*
 * Stands in for com.stripe.android.ApiResultCallback of Stripe's Android SDK, which can't be had
 * here: the answer of a Stripe API call.
 */
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
