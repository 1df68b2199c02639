package com.dralavo.aceablede_android.sts;

/** STS exam data; nothing is loaded into it yet, so clearData() has nothing to drop. */
public class StsManager {
    public void clearData() {
    }
}
