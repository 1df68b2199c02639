package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /upsellCheck: upsell check for a student (progress id) at a location, e.g. "DASHBOARD": answers {"milestoneKey","skus":[...]}. */
public class ApiRequestPurchaseUpsellCheck extends ApiRequest<JSONObject> {
    /**
     * The progress id goes under the "studentKey" field, and location names the place being
     * checked.
     */
    public ApiRequestPurchaseUpsellCheck(String sessionToken, String studentKey, String location, AceApiCallback<JSONObject> callback) {
        super("upsellCheck", sessionToken, JSONObject.class, callback);
        putParam("studentKey", studentKey);
        putParam("location", location);
    }
}
