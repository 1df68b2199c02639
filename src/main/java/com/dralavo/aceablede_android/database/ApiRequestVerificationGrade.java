/*
 * Builds the request that sends a chosen answer to an identity verification question for grading,
 * posting the question id and answer id with the session token to verification/grade.
 */
package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /verification/grade: grades an identity verification answer: answers {"result","menuType","penaltySummary","info"}. */
public class ApiRequestVerificationGrade extends ApiRequest<JSONObject> {
    public ApiRequestVerificationGrade(String sessionToken, String id, String answerId, AceApiCallback<JSONObject> callback) {
        super("verification/grade", sessionToken, JSONObject.class, callback);
        putParam("id", id);
        putParam("answerId", answerId);
    }
}
