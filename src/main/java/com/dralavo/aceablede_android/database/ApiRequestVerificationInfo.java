package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /verification/info: the identity verification question of a location. */
public class ApiRequestVerificationInfo extends ApiRequest<JSONObject> {
    /**
     * The location picks which question the server returns. It is sent as the only parameter.
     */
    public ApiRequestVerificationInfo(String sessionToken, String location, AceApiCallback<JSONObject> callback) {
        super("verification/info", sessionToken, JSONObject.class, callback);
        putParam("location", location);
    }
}
