package com.dralavo.aceablede_android.util;

/** Thrown by Base64.decode for text that is not valid Base64. */
public class Base64DecoderException extends Exception {
    /**
     * This is checked, so every Base64.decode caller must catch or declare it.
     */
    public Base64DecoderException(String message) {
        super(message);
    }
}
