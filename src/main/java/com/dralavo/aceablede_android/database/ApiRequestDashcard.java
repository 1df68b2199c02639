package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /dashcard: the dashcard of a progress id: answers {"steps":[...]}. */
public class ApiRequestDashcard extends ApiRequest<JSONObject> {
    /**
     * CourseManager.requestLoadDashcard hands the answer's steps to JourneyManager in place of its
     * current ones.
     */
    public ApiRequestDashcard(String sessionToken, String progressId, AceApiCallback<JSONObject> callback) {
        super("dashcard", sessionToken, JSONObject.class, callback);
        putParam("progressId", progressId);
    }
}
