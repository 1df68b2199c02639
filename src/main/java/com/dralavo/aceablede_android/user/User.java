/*
 * Builds a read-only record of the signed-in user from the server's user JSON. Each field is read
 * once in the constructor through JSONUtil.getString, so a missing or JSON-null key gives the text
 * "null" rather than Java null.
 */
package com.dralavo.aceablede_android.user;

import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONObject;

/** The signed-in user, as the server sent it; absent values are "null". */
public class User {
    private final String mUserId;
    private final String mUsername;
    private final String mPreferredName;
    private final String mCourseId;
    private final String mProgressId;
    private final String mPhoneNumber;

    /**
     * data may be null, as when a session has no "user" object; every field then holds "null".
     */
    public User(JSONObject data) {
        mUserId = JSONUtil.getString(data, "userId");
        mUsername = JSONUtil.getString(data, "username");
        mPreferredName = JSONUtil.getString(data, "preferredName");
        mCourseId = JSONUtil.getString(data, "courseId");
        mProgressId = JSONUtil.getString(data, "progressId");
        mPhoneNumber = JSONUtil.getString(data, "phoneNumber");
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPreferredName() {
        return mPreferredName;
    }

    public String getCourseId() {
        return mCourseId;
    }

    public String getProgressId() {
        return mProgressId;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
