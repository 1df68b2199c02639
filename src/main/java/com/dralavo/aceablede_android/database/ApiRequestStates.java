/*
 * Takes no parameters and no session token; the body is "{}" and the reply must be a JSON array.
 */
package com.dralavo.aceablede_android.database;

import org.json.JSONArray;

/** POST /states: states: [{"code","name","available"}]. */
public class ApiRequestStates extends ApiRequest<JSONArray> {
    public ApiRequestStates(AceApiCallback<JSONArray> callback) {
        super("states", null, JSONArray.class, callback);
    }
}
