/*
 * Sends email, password, name and phone with a null token, so no session header goes out. It
 * answers the same session shape as signin, which CourseManager.setSession accepts.
 */
package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /signup: creates an account: answers the session ({"sessionToken","user","account","contracts"}). */
public class ApiRequestSignup extends ApiRequest<JSONObject> {
    public ApiRequestSignup(String email, String password, String name, String phone, AceApiCallback<JSONObject> callback) {
        super("signup", null, JSONObject.class, callback);
        putParam("email", email);
        putParam("password", password);
        putParam("name", name);
        putParam("phone", phone);
    }
}
