package com.dralavo.aceablede_android.util;

import org.json.JSONObject;

/**
 * A store listing of a sku, read from the store's SKU details JSON.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) {
        JSONObject object = JSONUtil.createObject(jsonSkuDetails);
        mSku = JSONUtil.getString(object, "productId");
        // The price is the store's formatted text, not a number; unreadable JSON gives "null" for
        // both fields.
        mPrice = JSONUtil.getString(object, "price");
    }

    public String getSku() {
        return mSku;
    }

    // The formatted price, e.g. "$49.99"
    public String getPrice() {
        return mPrice;
    }
}
