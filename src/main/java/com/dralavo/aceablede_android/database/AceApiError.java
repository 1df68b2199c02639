package com.dralavo.aceablede_android.database;

/** A failed request: the server's message and the HTTP status (0 when the server was not reached). */
public class AceApiError {
    private final String mMessage;
    private final int mStatusCode;

    public AceApiError(String message, int statusCode) {
        mMessage = message;
        mStatusCode = statusCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /** @return the error's message, or "null" when there is no error */
    public static String messageOf(AceApiError error) {
        return error == null ? "null" : error.getMessage();
    }
}
