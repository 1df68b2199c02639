/*
 * The null token means no X-Session-Token header. The returned object has the session shape that
 * CourseManager.setSession reads.
 */
package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /signin: signs in: answers the session ({"sessionToken","user","account","contracts"}). */
public class ApiRequestSignin extends ApiRequest<JSONObject> {
    public ApiRequestSignin(String email, String password, AceApiCallback<JSONObject> callback) {
        super("signin", null, JSONObject.class, callback);
        putParam("email", email);
        putParam("password", password);
    }
}
