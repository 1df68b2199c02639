package com.dralavo.aceablede_android.database;

import com.dralavo.aceablede_android.purchase.ProductSku;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** POST /upsellPurchase: buys upsell SKUs with a card token ("" for a zero total): answers {"orderId","total"}. */
public class ApiRequestUpsellPurchase extends ApiRequest<JSONObject> {
    /**
     * Only each SKU's id is sent, in list order, so an empty list sends "skus":[] and skus must
     * not be null.
     */
    public ApiRequestUpsellPurchase(String sessionToken, String token, List<ProductSku> skus, AceApiCallback<JSONObject> callback) {
        super("upsellPurchase", sessionToken, JSONObject.class, callback);
        JSONArray skuIds = new JSONArray();
        for (ProductSku sku : skus) {
            skuIds.put(sku.getId());
        }
        putParam("token", token);
        putParam("skus", skuIds);
    }
}
