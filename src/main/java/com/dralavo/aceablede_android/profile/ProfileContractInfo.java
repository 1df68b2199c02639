package com.dralavo.aceablede_android.profile;

import org.json.JSONObject;

/** One contract of the signed-in account (an entry of the session's "contracts"). */
public class ProfileContractInfo {
    private final JSONObject mData;

    public ProfileContractInfo(JSONObject data) {
        // The JSON object is held as given, not copied.
        mData = data;
    }
}
