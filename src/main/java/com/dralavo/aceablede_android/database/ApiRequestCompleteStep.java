/*
 * Sends the step id as "stepId" with the session token and expects a JSON object back; an array
 * reply is reported as an error.
 */
package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /journey/complete: completes a journey step: answers {"steps":[...]}. */
public class ApiRequestCompleteStep extends ApiRequest<JSONObject> {
    public ApiRequestCompleteStep(String sessionToken, String stepId, AceApiCallback<JSONObject> callback) {
        super("journey/complete", sessionToken, JSONObject.class, callback);
        putParam("stepId", stepId);
    }
}
