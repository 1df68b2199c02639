package com.dralavo.aceablede_android.bucketivity;

import com.dralavo.aceablede_android.DralavoApplication;

/** Bucketivity activity data; nothing is loaded into it yet, so clearData() has nothing to drop. */
public class BucketivityDataManager {

    public static BucketivityDataManager getInstance() {
        return DralavoApplication.getInstance().getBucketivityDataManager();
    }

    public void clearData() {
    }
}
