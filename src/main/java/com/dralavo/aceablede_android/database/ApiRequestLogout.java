package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /logout: ends the session on the server. */
public class ApiRequestLogout extends ApiRequest<JSONObject> {
    /**
     * The body is empty; the header's session token names the session to end.
     */
    public ApiRequestLogout(String sessionToken, AceApiCallback<JSONObject> callback) {
        super("logout", sessionToken, JSONObject.class, callback);
    }
}
