/*
 * Parses a store purchase JSON once in the constructor. The raw text is kept unchanged to send to
 * the server, and the order id, the product id (used as the sku) and the purchase token are read
 * from it.
 */
package com.dralavo.aceablede_android.util;

import org.json.JSONObject;

/**
 * A purchase as the store reports it; the original JSON is what the server is sent.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mOrderId;
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) {
        mOriginalJson = jsonPurchaseInfo;
        // Null or unparseable text gives a null object, so every parsed field becomes "null" while
        // the raw text is still kept as given.
        JSONObject object = JSONUtil.createObject(jsonPurchaseInfo);
        mOrderId = JSONUtil.getString(object, "orderId");
        mSku = JSONUtil.getString(object, "productId");
        mToken = JSONUtil.getString(object, "purchaseToken");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
