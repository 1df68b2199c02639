package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /courseProgress: the user's course progress: answers {"summary","deadline"}. */
public class ApiRequestCourseProgress extends ApiRequest<JSONObject> {
    /**
     * The body is empty; the session token alone selects whose progress comes back.
     */
    public ApiRequestCourseProgress(String sessionToken, AceApiCallback<JSONObject> callback) {
        super("courseProgress", sessionToken, JSONObject.class, callback);
    }
}
