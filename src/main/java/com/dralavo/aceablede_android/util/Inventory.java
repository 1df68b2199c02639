package com.dralavo.aceablede_android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the details of the queried skus and the purchases owned.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    // Details of the sku, or null when the store does not sell it
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    // The owned purchase of the sku, or null when it is not owned
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * One entry per sku: a later entry with the same sku replaces the earlier one. The add methods
     * are package-private, so only this package fills the inventory. A purchase without productId
     * lands under "null".
     */
    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
