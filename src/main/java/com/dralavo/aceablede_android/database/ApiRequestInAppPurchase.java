package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /inAppPurchase: grants a store purchase (its purchase data) of a product type. */
public class ApiRequestInAppPurchase extends ApiRequest<JSONObject> {
    /**
     * purchaseData goes as a nested JSON object, not as text, with productType beside it.
     */
    public ApiRequestInAppPurchase(String sessionToken, JSONObject purchaseData, String productType, AceApiCallback<JSONObject> callback) {
        super("inAppPurchase", sessionToken, JSONObject.class, callback);
        putParam("purchaseData", purchaseData);
        putParam("productType", productType);
    }
}
