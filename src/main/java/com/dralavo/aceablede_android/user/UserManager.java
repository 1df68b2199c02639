package com.dralavo.aceablede_android.user;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestOnboardUser;
import com.dralavo.aceablede_android.database.ApiRequestParentEmail;
import com.dralavo.aceablede_android.database.ApiRequestProfileActions;
import com.dralavo.aceablede_android.database.ApiRequestProfileSave;
import com.dralavo.aceablede_android.database.ApiRequestSetCourse;
import com.dralavo.aceablede_android.database.ApiRequestSignin;
import com.dralavo.aceablede_android.database.ApiRequestSignup;
import com.dralavo.aceablede_android.database.ApiRequestStudents;
import com.dralavo.aceablede_android.profile.ProfileContractInfo;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.core.AceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: sign-up / sign-in (the session goes to CourseManager), course assignment,
 * parent email, a parent's students and the blocking profile actions.
 * Every request calls back on the main thread with "null" as the error when there is none.
 */
public class UserManager {
    /**
     * null while signed out. Only a successful sign-in, sign-up, course set or onboarding replaces
     * it, and clearData empties it.
     */
    private User mUser = null;
    private final List<ProfileContractInfo> mContractInfoList = new ArrayList<>();
    private JSONArray mStudents = null;
    private JSONArray mBlockingProfileActions = null;

    public static UserManager getInstance() {
        return DralavoApplication.getInstance().getUserManager();
    }

    /** @return the signed-in user, or null when signed out */
    public User getUser() {
        return mUser;
    }

    /**
     * When signed out these return the text "null", the same marker User uses for a missing field,
     * so callers test against "null", not null.
     */
    public String getUserId() {
        return mUser == null ? "null" : mUser.getUserId();
    }

    public String getCourseId() {
        return mUser == null ? "null" : mUser.getCourseId();
    }

    public String getProgressId() {
        return mUser == null ? "null" : mUser.getProgressId();
    }

    public String getPreferredName() {
        return mUser == null ? "null" : mUser.getPreferredName();
    }

    /**
     * This is the live list, not a copy. onSession and clearData empty it in place, so a held
     * reference sees those changes.
     */
    public List<ProfileContractInfo> getContractInfoList() {
        return mContractInfoList;
    }

    /** @return the blocking profile actions of the last requestBlockingProfileActions, or null */
    public JSONArray getBlockingProfileActions() {
        return mBlockingProfileActions;
    }

    public void clearData() {
        mUser = null;
        mContractInfoList.clear();
        mStudents = null;
        mBlockingProfileActions = null;
    }

    /**
     * Creates the account and signs it in. The two trailing texts are passed as "null" by
     * onboarding and are not sent. A taken email fails with the server's "User Already Exists".
     */
    public void requestSignup(String email, String password, String name, String phone, String unused1, String unused2, final AceCallback<Boolean> callback) {
        new ApiRequestSignup(email, password, name, phone, (retval, error) -> onSession(retval, error, callback)).execute();
    }

    public void requestSignin(String email, String password, final AceCallback<Boolean> callback) {
        new ApiRequestSignin(email, password, (retval, error) -> onSession(retval, error, callback)).execute();
    }

    /**
     * Shared by sign-up and sign-in. On failure the previous user, contracts and session stay as
     * they were.
     */
    private void onSession(JSONObject session, AceApiError error, AceCallback<Boolean> callback) {
        if (session != null) {
            // CourseManager keeps the session, and every request here takes its token from
            // CourseManager.
            CourseManager.getInstance().setSession(session);
            // A session without a "user" object still yields a User, with every field "null".
            mUser = new User(JSONUtil.getJSONObject(session, "user"));
            // Contracts are replaced, not merged; a missing "contracts" array leaves the list
            // empty.
            mContractInfoList.clear();
            JSONArray contracts = JSONUtil.getArray(session, "contracts");
            for (int i = 0; contracts != null && i < contracts.length(); i++) {
                mContractInfoList.add(new ProfileContractInfo(JSONUtil.getJSONObject(contracts, i)));
            }
        }
        // Success means only that a session arrived; the error text is passed along either way.
        callback.invoke(session != null, AceApiError.messageOf(error));
    }

    /** Loads a parent account's students. */
    public void requestStudents(final AceCallback<Boolean> callback) {
        // The token is read when the request is made, not when it answers.
        new ApiRequestStudents(getSessionToken(), (retval, error) -> {
            if (retval != null) {
                // A failed load keeps the previous students.
                mStudents = retval;
            }
            callback.invoke(retval != null, AceApiError.messageOf(error));
        }).execute();
    }

    /** Puts the user on courseId as role ("student" or "parent"); referral is "null" when none. */
    public void requestSetCourse(String courseId, String role, String referral, final AceCallback<Boolean> callback) {
        new ApiRequestSetCourse(getSessionToken(), courseId, role, referral, (retval, error) -> onUser(retval, error, callback)).execute();
    }

    /** Sends the parent's details; emailId names the email to send ("ONBOARD" or "PROMO_3"). */
    public void requestParentEmail(String emailId, String parentEmail, String parentName, String parentPhone, final AceCallback<Boolean> callback) {
        new ApiRequestParentEmail(getSessionToken(), emailId, parentEmail, parentName, parentPhone,
                (retval, error) -> callback.invoke(retval != null, AceApiError.messageOf(error))).execute();
    }

    /** Puts the user on a course bought in the store (purchaseOriginalJson is the store's purchase). */
    public void requestOnboardUser(String courseId, String productCourseId, String purchaseOriginalJson, float price, final AceCallback<Boolean> callback) {
        new ApiRequestOnboardUser(getSessionToken(), courseId, productCourseId, purchaseOriginalJson, price,
                (retval, error) -> onUser(retval, error, callback)).execute();
    }

    /**
     * Used by set-course and onboarding. A reply without a "user" object still counts as success
     * but leaves the current user unchanged; a failed reply changes nothing.
     */
    private void onUser(JSONObject retval, AceApiError error, AceCallback<Boolean> callback) {
        JSONObject user = JSONUtil.getJSONObject(retval, "user");
        if (user != null) {
            mUser = new User(user);
        }
        callback.invoke(retval != null, AceApiError.messageOf(error));
    }

    public void requestBlockingProfileActions(final AceCallback<Boolean> callback) {
        new ApiRequestProfileActions(getSessionToken(), (retval, error) -> {
            if (retval != null) {
                // A failed load keeps the previous list, so getBlockingProfileActions may return
                // an older answer.
                mBlockingProfileActions = retval;
            }
            callback.invoke(retval != null, AceApiError.messageOf(error));
        }).execute();
    }

    /** Saves a profile action's form data; false with the server's message when it refuses them. */
    public void requestSaveProfileAction(String actionId, JSONObject formData, final AceCallback<Boolean> callback) {
        new ApiRequestProfileSave(getSessionToken(), actionId, formData,
                (retval, error) -> callback.invoke(retval != null, AceApiError.messageOf(error))).execute();
    }

    private static String getSessionToken() {
        return CourseManager.getInstance().getSessionToken();
    }
}
