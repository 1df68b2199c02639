package com.dralavo.aceablede_android.database;

import org.json.JSONArray;

/** POST /students: A parent account's students: [{"userId","preferredName"}]. */
public class ApiRequestStudents extends ApiRequest<JSONArray> {
    /**
     * The body is empty; the session token selects the parent account whose students come back.
     */
    public ApiRequestStudents(String sessionToken, AceApiCallback<JSONArray> callback) {
        super("students", sessionToken, JSONArray.class, callback);
    }
}
