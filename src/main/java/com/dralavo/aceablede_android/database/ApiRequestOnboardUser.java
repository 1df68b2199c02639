package com.dralavo.aceablede_android.database;

import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONObject;

/**
 * POST /onboardUser: puts the user on a bought course; "purchase" is the store's purchase JSON
 * (sent as an object when it parses): answers {"user"}.
 */
public class ApiRequestOnboardUser extends ApiRequest<JSONObject> {
    /**
     * When the purchase JSON does not parse, the raw text is sent in its place; price is sent as a
     * JSON number.
     */
    public ApiRequestOnboardUser(String sessionToken, String courseId, String productCourseId, String purchaseOriginalJson, float price, AceApiCallback<JSONObject> callback) {
        super("onboardUser", sessionToken, JSONObject.class, callback);
        JSONObject purchase = JSONUtil.createObject(purchaseOriginalJson);
        putParam("courseId", courseId);
        putParam("productCourseId", productCourseId);
        putParam("purchase", purchase != null ? purchase : purchaseOriginalJson);
        putParam("price", price);
    }
}
