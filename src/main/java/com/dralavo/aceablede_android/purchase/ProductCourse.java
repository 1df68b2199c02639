/*
 * Holds one product course, read once from a server JSON object in the constructor; every field is
 * final and exposed through a plain getter. PurchaseManager builds these from a state's product
 * course list, finds them by id or key, and its getSkuForType returns getSku of the first course
 * whose type matches.
 */
package com.dralavo.aceablede_android.purchase;

import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONObject;

/** A course product on sale in a state. */
public class ProductCourse {
    private final String mId;
    private final String mCourseId;
    private final String mKey;
    private final String mName;
    private final String mSku;
    private final String mPrice;
    private final boolean mFree;
    private final int mMinAge;
    private final String mType;
    private final String mState;
    private final String mCourseType;

    public ProductCourse(JSONObject data) {
        // "id" and "courseId" are separate keys kept in separate fields; PurchaseManager looks
        // products up by the former.
        mId = JSONUtil.getString(data, "id");
        mCourseId = JSONUtil.getString(data, "courseId");
        mKey = JSONUtil.getString(data, "key");
        mName = JSONUtil.getString(data, "name");
        mSku = JSONUtil.getString(data, "sku");
        mPrice = JSONUtil.getString(data, "price");
        mFree = JSONUtil.getBoolean(data, "free");
        // Read as an int, so getMinAge gives 0 when no minimum age applies.
        mMinAge = JSONUtil.getInt(data, "minAge");
        mType = JSONUtil.getString(data, "type");
        mState = JSONUtil.getString(data, "state");
        mCourseType = JSONUtil.getString(data, "courseType");
    }

    public String getId() {
        return mId;
    }

    public String getCourseId() {
        return mCourseId;
    }

    /**
     * PurchaseManager.getProductCourseByKey compares this value with equals and returns the first
     * match.
     */
    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    /** @return the store SKU, "null" for none */
    public String getSku() {
        return mSku;
    }

    /** @return the display price, e.g. "$49.99" */
    public String getPrice() {
        return mPrice;
    }

    public boolean isFree() {
        return mFree;
    }

    /** @return the minimum age, 0 for none */
    public int getMinAge() {
        return mMinAge;
    }

    /** @return "COURSE", "EXAM" or "STUDY_TESTS" */
    public String getType() {
        // PurchaseManager.getSkuForType matches on this value.
        return mType;
    }

    public String getState() {
        return mState;
    }

    public String getCourseType() {
        return mCourseType;
    }
}
