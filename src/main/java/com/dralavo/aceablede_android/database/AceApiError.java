package com.dralavo.aceablede_android.database;

/** A failed request: the server's message. */
public class AceApiError {
    private final String mMessage;

    public AceApiError(String message) {
        // The message is either the server's text or one built locally by ApiRequest.
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    /** @return the error's message, or "null" when there is no error */
    public static String messageOf(AceApiError error) {
        // This gives the text "null", not a null reference, so callers can pass it on without a
        // check.
        return error == null ? "null" : error.getMessage();
    }
}
