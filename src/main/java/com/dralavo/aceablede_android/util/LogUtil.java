package com.dralavo.aceablede_android.util;

import android.util.Log;

/**
 * The app's logging. DralavoApplication keeps an instance; the methods are static.
 */
public class LogUtil {
    private static final String TAG = "Dralavo";

    public static void logDebug(String message) {
        // String.valueOf turns a null message into the text "null", so every log call gets a
        // message.
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logException(Exception ex) {
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }
}
