/*
 * Asks for a template by "type", "variant" and "productId" with a null token, so no session header
 * is sent. A JSON object reply is required.
 */
package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /uiTemplate: A UI template: answers {"available","template"}. */
public class ApiRequestUITemplate extends ApiRequest<JSONObject> {
    public ApiRequestUITemplate(String type, String variant, String productId, AceApiCallback<JSONObject> callback) {
        super("uiTemplate", null, JSONObject.class, callback);
        putParam("type", type);
        putParam("variant", variant);
        putParam("productId", productId);
    }
}
