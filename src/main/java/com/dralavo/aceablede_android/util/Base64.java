/*
 * Decodes Base64 text with Android's DEFAULT-mode decoder. Null input and the decoder's
 * IllegalArgumentException both become the checked Base64DecoderException, so callers handle a
 * single exception type.
 */
package com.dralavo.aceablede_android.util;

/**
 * Base64 text to bytes (standard alphabet, padding, line breaks tolerated).
 */
public class Base64 {

    public static byte[] decode(String text) throws Base64DecoderException {
        if (text == null) {
            throw new Base64DecoderException("No Base64 text");
        }
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException ex) {
            throw new Base64DecoderException(ex.getMessage());
        }
    }
}
