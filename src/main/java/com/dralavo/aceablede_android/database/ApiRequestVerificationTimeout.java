package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /verification/timeout: reports a timed-out identity verification question: answers like a grade. */
public class ApiRequestVerificationTimeout extends ApiRequest<JSONObject> {
    /**
     * Sent when the question's countdown runs out, with only the info's id and no answer.
     */
    public ApiRequestVerificationTimeout(String sessionToken, String id, AceApiCallback<JSONObject> callback) {
        super("verification/timeout", sessionToken, JSONObject.class, callback);
        putParam("id", id);
    }
}
