package com.dralavo.aceablede_android.version;

import com.dralavo.aceablede_android.DralavoApplication;

/** App version checks; it holds no data yet. */
public class VersionManager {

    public static VersionManager getInstance() {
        return DralavoApplication.getInstance().getVersionManager();
    }
}
