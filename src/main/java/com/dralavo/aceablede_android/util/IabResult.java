package com.dralavo.aceablede_android.util;

/**
 * The result of a billing operation: the response code (0 = success, Play's codes above 0,
 * IabHelper's own codes at -1000 and below) and a message that names the code.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A blank message becomes just the description; otherwise both, e.g. (7, "Problem
        // purchasing item.") gives "Problem purchasing item. (response: 7:Item Already Owned)".
        if (message == null || message.trim().isEmpty()) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only 0 counts as success.
     */
    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
