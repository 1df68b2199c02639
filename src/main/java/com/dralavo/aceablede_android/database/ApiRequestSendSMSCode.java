package com.dralavo.aceablede_android.database;

import org.json.JSONObject;

/** POST /sms/send: sends an SMS verification code to a phone: answers {"verificationKey": Base64 text}. */
public class ApiRequestSendSMSCode extends ApiRequest<JSONObject> {
    /**
     * progressId comes first here, before the session token, unlike the argument order of the
     * other requests.
     */
    public ApiRequestSendSMSCode(String progressId, String sessionToken, String phoneNumber, String verificationKey, String progressVerifyId, AceApiCallback<JSONObject> callback) {
        super("sms/send", sessionToken, JSONObject.class, callback);
        putParam("progressId", progressId);
        putParam("phoneNumber", phoneNumber);
        putParam("verificationKey", verificationKey);
        putParam("progressVerifyId", progressVerifyId);
    }
}
