/*
 * Posts an empty "{}" body with the session token; any reply other than a JSON array becomes an
 * error.
 */
package com.dralavo.aceablede_android.database;

import org.json.JSONArray;

/** POST /schools: driving schools: [{"name","city"}]. */
public class ApiRequestSchoolList extends ApiRequest<JSONArray> {
    public ApiRequestSchoolList(String sessionToken, AceApiCallback<JSONArray> callback) {
        super("schools", sessionToken, JSONArray.class, callback);
    }
}
