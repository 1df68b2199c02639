package com.dralavo.aceablede_android.sts;

import com.dralavo.aceablede_android.DralavoApplication;

/** STS exam data; nothing is loaded into it yet, so clearData() has nothing to drop. */
public class StsManager {

    public static StsManager getInstance() {
        return DralavoApplication.getInstance().getStsManager();
    }

    public void clearData() {
    }
}
