package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /profile/save: saves a profile action's form data: answers {"remaining"}. */
public class ApiRequestProfileSave extends ApiRequest<JSONObject> {
    /**
     * formData goes as a nested JSON object under "formData", beside the action id.
     */
    public ApiRequestProfileSave(String sessionToken, String actionId, JSONObject formData, AceApiCallback<JSONObject> callback) {
        super("profile/save", sessionToken, JSONObject.class, callback);
        putParam("actionId", actionId);
        putParam("formData", formData);
    }
}
