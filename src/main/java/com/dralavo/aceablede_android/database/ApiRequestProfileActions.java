/*
 * Sends only the session token with an empty "{}" body and expects a JSON array of actions in
 * reply.
 */
package com.dralavo.aceablede_android.database;

import org.json.JSONArray;

/** POST /profile/actions: the user's blocking profile actions. */
public class ApiRequestProfileActions extends ApiRequest<JSONArray> {
    public ApiRequestProfileActions(String sessionToken, AceApiCallback<JSONArray> callback) {
        super("profile/actions", sessionToken, JSONArray.class, callback);
    }
}
