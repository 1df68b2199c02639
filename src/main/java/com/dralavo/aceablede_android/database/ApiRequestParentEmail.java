package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /parentEmail: sends the parent's details (emailId names the email, e.g. "ONBOARD"). */
public class ApiRequestParentEmail extends ApiRequest<JSONObject> {
    /**
     * All four parent values are sent as given with no checks here, next to the email id.
     */
    public ApiRequestParentEmail(String sessionToken, String emailId, String parentEmail, String parentName, String parentPhone, AceApiCallback<JSONObject> callback) {
        super("parentEmail", sessionToken, JSONObject.class, callback);
        putParam("emailId", emailId);
        putParam("parentEmail", parentEmail);
        putParam("parentName", parentName);
        putParam("parentPhone", parentPhone);
    }
}
