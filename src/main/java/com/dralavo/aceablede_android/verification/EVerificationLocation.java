package com.dralavo.aceablede_android.verification;

/** Where an identity verification is asked. */
public enum EVerificationLocation {
    /**
     * name() is sent to the server as the location, so renaming changes the request.
     */
    SIGN_IN
}
