/*
 * Sends "courseId" with the session token. CourseManager.requestLoadCourse reads courseKey,
 * courseState, name and parentInformation from the object returned.
 */
package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /course: A course: answers {"courseKey","courseState","name","parentInformation"}. */
public class ApiRequestCourse extends ApiRequest<JSONObject> {
    public ApiRequestCourse(String sessionToken, String courseId, AceApiCallback<JSONObject> callback) {
        super("course", sessionToken, JSONObject.class, callback);
        putParam("courseId", courseId);
    }
}
