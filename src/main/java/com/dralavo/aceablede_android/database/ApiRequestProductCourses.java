/*
 * Passes a null token, so no X-Session-Token header is sent. The state goes in as "state", and a
 * JSON array is expected.
 */
package com.dralavo.aceablede_android.database;

import org.json.JSONArray;

/** POST /productCourses: A state's product courses. */
public class ApiRequestProductCourses extends ApiRequest<JSONArray> {
    public ApiRequestProductCourses(String state, AceApiCallback<JSONArray> callback) {
        super("productCourses", null, JSONArray.class, callback);
        putParam("state", state);
    }
}
