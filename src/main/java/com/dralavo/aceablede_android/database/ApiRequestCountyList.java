package com.dralavo.aceablede_android.database;

import org.json.JSONArray;

/** POST /counties: county / court names of a state. */
public class ApiRequestCountyList extends ApiRequest<JSONArray> {
    /**
     * The state is sent as given; an answer that is not a JSON array becomes an error.
     */
    public ApiRequestCountyList(String sessionToken, String state, AceApiCallback<JSONArray> callback) {
        super("counties", sessionToken, JSONArray.class, callback);
        putParam("state", state);
    }
}
