package com.dralavo.aceablede_android.purchase;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestInAppPurchase;
import com.dralavo.aceablede_android.database.ApiRequestProductCourses;
import com.dralavo.aceablede_android.database.ApiRequestStates;
import com.dralavo.aceablede_android.database.ApiRequestUpsellPurchase;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.core.AceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue (states and a state's product courses), the upsell data of the purchase check,
 * and purchases reported to the server. Requests call back on the main thread with "null" as the
 * error when there is none.
 */
public class PurchaseManager {
    /** The app's Google Play licence key (base64) for IabHelper: a placeholder, the publisher's key is not in this source. */
    private static final String GOOGLE_PLAY_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA";

    /**
     * This is null until the first successful requestStates; clearData sets it back to null.
     */
    private JSONArray mStates = null;
    private final List<ProductCourse> mProductCourses = new ArrayList<>();
    private JSONObject mPurchaseData = null;
    /**
     * The string "null" means no milestone key, the same convention the requests use for no error.
     */
    private String mPurchaseMilestoneKey = "null";
    private final List<ProductSku> mUpsellSkus = new ArrayList<>();

    public static PurchaseManager getInstance() {
        return DralavoApplication.getInstance().getPurchaseManager();
    }

    public String getGooglePlayKey() {
        return GOOGLE_PLAY_KEY;
    }

    /** Loads the states: [{"code","name","available"}]. */
    public void requestStates(final AceCallback<Boolean> callback) {
        new ApiRequestStates((retval, error) -> {
            if (retval != null) {
                // A failed request keeps the states loaded earlier.
                mStates = retval;
            }
            callback.invoke(retval != null, AceApiError.messageOf(error));
        }).execute();
    }

    /** @return the states of the last requestStates, or null */
    public JSONArray getStates() {
        return mStates;
    }

    /** Loads the product courses of a state (code, e.g. "TX"). */
    public void requestProductCourses(String state, final AceCallback<Boolean> callback) {
        new ApiRequestProductCourses(state, (retval, error) -> {
            if (retval != null) {
                // The list is replaced only on success. After a failure it still holds the courses
                // of the previously loaded state.
                mProductCourses.clear();
                for (int i = 0; i < retval.length(); i++) {
                    mProductCourses.add(new ProductCourse(JSONUtil.getJSONObject(retval, i)));
                }
            }
            callback.invoke(retval != null, AceApiError.messageOf(error));
        }).execute();
    }

    public List<ProductCourse> getProductCourses() {
        return mProductCourses;
    }

    /** @return the loaded product course with that id, or null */
    public ProductCourse getProductCourseById(String id) {
        // The first match wins if ids repeat.
        for (ProductCourse productCourse : mProductCourses) {
            if (productCourse.getId().equals(id)) {
                return productCourse;
            }
        }
        return null;
    }

    /** @return the loaded product course with that key, or null */
    public ProductCourse getProductCourseByKey(String key) {
        for (ProductCourse productCourse : mProductCourses) {
            if (productCourse.getKey().equals(key)) {
                return productCourse;
            }
        }
        return null;
    }

    /** @return the SKU of the first loaded product course of that type, or "null" when none */
    public String getSkuForType(String productType) {
        for (ProductCourse productCourse : mProductCourses) {
            if (productCourse.getType().equals(productType)) {
                return productCourse.getSku();
            }
        }
        // The result is the string "null", not a null reference, so callers must compare it with
        // equals.
        return "null";
    }

    /** Keeps the purchase (upsell) check's data; its "skus" become getUpsellSkus(). */
    public void setPurchaseData(JSONObject purchaseData) {
        mPurchaseData = purchaseData;
        // The upsell list is rebuilt on every call. With no "skus" array it stays empty.
        mUpsellSkus.clear();
        JSONArray skus = JSONUtil.getArray(purchaseData, "skus");
        for (int i = 0; skus != null && i < skus.length(); i++) {
            JSONObject sku = JSONUtil.getJSONObject(skus, i);
            // The price is narrowed from double to float to fit ProductSku.
            mUpsellSkus.add(new ProductSku(JSONUtil.getString(sku, "id"), JSONUtil.getString(sku, "name"),
                    JSONUtil.getString(sku, "description"), (float) JSONUtil.getDouble(sku, "price"),
                    JSONUtil.getString(sku, "extraTag"), JSONUtil.getJSONObject(sku, "isObj")));
        }
    }

    public void setPurchaseMilestoneKey(String milestoneKey) {
        mPurchaseMilestoneKey = milestoneKey;
    }

    public List<ProductSku> getUpsellSkus() {
        return mUpsellSkus;
    }

    /** Buys upsell SKUs with a card token ("" when the total is zero). */
    public void requestUpsellPurchase(String token, List<ProductSku> skus, final AceCallback<Boolean> callback) {
        // Success means the server returned any response at all.
        new ApiRequestUpsellPurchase(CourseManager.getInstance().getSessionToken(), token, skus,
                (retval, error) -> callback.invoke(retval != null, AceApiError.messageOf(error))).execute();
    }

    /** Reports a store purchase (its purchase data) of a product type to the server. */
    public void requestInAppPurchase(JSONObject purchaseData, String productType, final AceCallback<Boolean> callback) {
        new ApiRequestInAppPurchase(CourseManager.getInstance().getSessionToken(), purchaseData, productType,
                (retval, error) -> callback.invoke(retval != null, AceApiError.messageOf(error))).execute();
    }

    /**
     * These are the same values a new instance starts with.
     */
    public void clearData() {
        mStates = null;
        mProductCourses.clear();
        mPurchaseData = null;
        mPurchaseMilestoneKey = "null";
        mUpsellSkus.clear();
    }
}
