package com.dralavo.aceablede_android.bucketivity;

/** Bucketivity activity data; nothing is loaded into it yet, so clearData() has nothing to drop. */
public class BucketivityDataManager {
    /**
     * The body is empty because this class holds no fields to reset.
     */
    public void clearData() {
    }
}
