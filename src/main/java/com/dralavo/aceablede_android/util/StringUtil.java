package com.dralavo.aceablede_android.util;

public class StringUtil {

    /** Replaces every occurrence of tag (e.g. "[name]") in text with value. */
    public static String replaceTagWithValue(String text, String tag, String value) {
        // The tag is matched literally, not as a regular expression.
        return text.replace(tag, value);
    }
}
