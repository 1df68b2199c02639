package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /setCourse: puts the user on a course as "student" or "parent": answers {"user"}. */
public class ApiRequestSetCourse extends ApiRequest<JSONObject> {
    /**
     * role is "student" or "parent"; referral is sent as given, alongside the course id.
     */
    public ApiRequestSetCourse(String sessionToken, String courseId, String role, String referral, AceApiCallback<JSONObject> callback) {
        super("setCourse", sessionToken, JSONObject.class, callback);
        putParam("courseId", courseId);
        putParam("role", role);
        putParam("referral", referral);
    }
}
