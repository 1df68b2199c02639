package com.dralavo.aceablede_android.database;

/**
 * Result of an ApiRequest, called on the main thread: the parsed response and a null error, or a
 * null response and the error.
 */
public interface AceApiCallback<T> {
    /**
     * Exactly one of retval and error is non-null, as ApiRequest.execute sets them.
     */
    void callback(T retval, AceApiError error);
}
