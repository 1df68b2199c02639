/*
 * Sends "testId" and "testType" with the session token and expects a JSON object; an array reply
 * is turned into an error instead.
 */
package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /test: A test with its answered questions. */
public class ApiRequestTest extends ApiRequest<JSONObject> {
    public ApiRequestTest(String sessionToken, String testId, String testType, AceApiCallback<JSONObject> callback) {
        super("test", sessionToken, JSONObject.class, callback);
        putParam("testId", testId);
        putParam("testType", testType);
    }
}
