/*
 * Stands in for Google Play's in-app billing service (IInAppBillingService and its purchase
 * screen), which can't be had here. It keeps the store's state in memory: the catalogue comes from
 * the backend stand-in's seed file (classpath /stubs/backend/seed.json, "productCourses" with
 * "sku" and "price"), nothing is owned at first, and a purchase is answered unpaid (response 6)
 * unless a test calls setAnswerPaid(true). A paid purchase is owned until it is consumed.
 */
package stubs.billing;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayBillingService {
    // Play billing response codes
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static boolean sAnswerPaid = false;
    private static int sOrderCount = 0;
    // sku -> purchase JSON of the items bought and not yet consumed
    private static final Map<String, JSONObject> sOwned = new LinkedHashMap<>();

    private PlayBillingService() {
    }

    /** Test-only: makes purchases answer paid (true) or unpaid (false, the default). */
    public static synchronized void setAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    /** Test-only: back to the first state (unpaid answers, nothing owned). */
    public static synchronized void reset() {
        sAnswerPaid = false;
        sOwned.clear();
    }

    /** Only one-time products ("inapp") are sold. */
    public static int isBillingSupported(String itemType) {
        // Any other type, "subs" included, gives BILLING_UNAVAILABLE in this stub, unlike Play,
        // which also supports subscriptions on devices that offer them.
        return "inapp".equals(itemType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** SKU details JSON ({"productId","type","price","title"}) for the given skus the catalogue holds. */
    public static List<String> getSkuDetails(List<String> skus) {
        Map<String, JSONObject> catalogue = loadCatalogue();
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            JSONObject product = catalogue.get(sku);
            if (product != null) {
                // This detail holds only four fields, unlike Play's, which also carries the
                // description and price_amount_micros.
                JSONObject detail = new JSONObject();
                put(detail, "productId", sku);
                put(detail, "type", "inapp");
                put(detail, "price", product.optString("price"));
                put(detail, "title", product.optString("name", sku));
                details.add(detail.toString());
            }
        }
        return details;
    }

    /** Purchase JSON of every item owned and not consumed. */
    public static synchronized List<String> getPurchases() {
        List<String> purchases = new ArrayList<>();
        for (JSONObject purchase : sOwned.values()) {
            purchases.add(purchase.toString());
        }
        return purchases;
    }

    /**
     * The result the purchase screen returns for a purchase of sku: RESPONSE_CODE and, when there
     * is a purchase to report (paid, or already owned), INAPP_PURCHASE_DATA.
     */
    public static synchronized Intent buy(String packageName, String sku, String developerPayload) {
        Intent data = new Intent();
        if (sOwned.containsKey(sku)) {
            data.putExtra("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            data.putExtra("INAPP_PURCHASE_DATA", sOwned.get(sku).toString());
        } else if (!loadCatalogue().containsKey(sku)) {
            data.putExtra("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else if (!sAnswerPaid) {
            // The payment was not completed
            data.putExtra("RESPONSE_CODE", RESULT_ERROR);
        } else {
            sOrderCount++;
            JSONObject purchase = new JSONObject();
            put(purchase, "orderId", String.format("GPA.3300-%04d-%04d", sOrderCount, Math.abs(sku.hashCode()) % 10000));
            put(purchase, "packageName", packageName);
            put(purchase, "productId", sku);
            put(purchase, "purchaseTime", System.currentTimeMillis());
            put(purchase, "purchaseState", 0);
            put(purchase, "developerPayload", developerPayload);
            put(purchase, "purchaseToken", UUID.randomUUID().toString());
            sOwned.put(sku, purchase);
            data.putExtra("RESPONSE_CODE", RESULT_OK);
            // No INAPP_DATA_SIGNATURE is added in this stub, unlike Play, which signs the purchase
            // data it returns.
            data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        }
        return data;
    }

    /** Consumes the owned purchase with this token, so its sku can be bought again. */
    public static synchronized int consumePurchase(String purchaseToken) {
        for (Map.Entry<String, JSONObject> entry : sOwned.entrySet()) {
            if (entry.getValue().optString("purchaseToken").equals(purchaseToken)) {
                sOwned.remove(entry.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    // sku -> product course of the seed file
    private static Map<String, JSONObject> loadCatalogue() {
        Map<String, JSONObject> catalogue = new LinkedHashMap<>();
        try (InputStream in = PlayBillingService.class.getResourceAsStream("/stubs/backend/seed.json")) {
            JSONArray products = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("productCourses");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (!product.optString("sku").isEmpty()) {
                    catalogue.put(product.getString("sku"), product);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Seed catalogue /stubs/backend/seed.json unreadable", e);
        }
        return catalogue;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
