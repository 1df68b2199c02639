package com.dralavo.aceablede_android.verification;

/** Outcome of grading (or timing out) an identity verification question. */
public enum EVerificationErrorType {
    /**
     * Names must match the server's "result" texts exactly; VerificationManager parses them with
     * valueOf.
     */
    NONE,
    COURSE_LOCKED,
    PROGRESS_RESET,
    QUESTION_REISSUED
}
