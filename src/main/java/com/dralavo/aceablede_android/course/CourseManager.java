package com.dralavo.aceablede_android.course;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestCourse;
import com.dralavo.aceablede_android.database.ApiRequestCourseProgress;
import com.dralavo.aceablede_android.database.ApiRequestDashcard;
import com.dralavo.aceablede_android.journey.JourneyManager;
import com.dralavo.aceablede_android.test.TestDataManager;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.core.AceCallback;

import org.json.JSONObject;

/**
 * The session (token and account data, set at sign-in / sign-up) and the user's course: the course
 * itself, its progress and its dashcard (whose journey steps go to JourneyManager).
 * Absent texts are "null". Requests call back on the main thread with "null" as the error when
 * there is none.
 */
public class CourseManager {
    /**
     * Absent values are the text "null", never a null reference, so callers compare with
     * equals("null").
     */
    private String mSessionToken = "null";
    private String mAccountType = "null";
    private String mIdentityClaimantId = "null";
    private boolean mVerifySignin = false;
    private String mCourseKey = "null";
    /**
     * This is the course key whose progress was loaded last; resetCurrentKeyToProgress copies it
     * back into mCourseKey.
     */
    private String mProgressCourseKey = "null";
    private String mCourseState = "null";
    private String mCourseName = "null";
    private ParentInformation mParentInformation = null;
    private CourseProgressSummary mCourseProgressSummary = null;
    private JSONObject mCourseDeadline = null;
    private boolean mCourseflowIsPassed = false;

    public static CourseManager getInstance() {
        return DralavoApplication.getInstance().getCourseManager();
    }

    /** Keeps the session of a sign-in / sign-up response ({"sessionToken","account":{...}}). */
    public void setSession(JSONObject session) {
        // This overwrites only the session fields; course data loaded under an earlier session
        // stays until clearData.
        mSessionToken = JSONUtil.getString(session, "sessionToken");
        JSONObject account = JSONUtil.getJSONObject(session, "account");
        mAccountType = JSONUtil.getString(account, "accountType");
        mIdentityClaimantId = JSONUtil.getString(account, "identityClaimantId");
        mVerifySignin = JSONUtil.getBoolean(account, "verifySignin");
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    /** @return "student", "parent" or "null" when signed out */
    public String getAccountType() {
        return mAccountType;
    }

    /** @return the identity claimant id, "null" when the account has none */
    public String getIdentityClaimantId() {
        return mIdentityClaimantId;
    }

    public boolean isVerifySignin() {
        return mVerifySignin;
    }

    public String getCourseKey() {
        return mCourseKey;
    }

    public String getCourseState() {
        return mCourseState;
    }

    public String getCourseName() {
        return mCourseName;
    }

    /** @return the loaded course's parent, or null when it names none */
    public ParentInformation getParentInformation() {
        return mParentInformation;
    }

    public CourseProgressSummary getCourseProgressSummary() {
        return mCourseProgressSummary;
    }

    /** @return {"date":"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","label"} or null when the course has no deadline */
    public JSONObject getCourseDeadline() {
        return mCourseDeadline;
    }

    public void setCourseflowIsPassed(boolean passed) {
        mCourseflowIsPassed = passed;
    }

    public void requestLoadCourse(String courseId, final AceCallback<Boolean> callback) {
        // The token current at call time is sent; a later setSession does not change a request
        // already made.
        new ApiRequestCourse(mSessionToken, courseId, (retval, error) -> {
            // On failure the course fields keep their previous values, and the callback gets false
            // with the error message.
            if (retval != null) {
                mCourseKey = JSONUtil.getString(retval, "courseKey");
                mCourseState = JSONUtil.getString(retval, "courseState");
                mCourseName = JSONUtil.getString(retval, "name");
                JSONObject parent = JSONUtil.getJSONObject(retval, "parentInformation");
                // A course without "parentInformation" clears any parent kept from an earlier
                // course.
                mParentInformation = parent == null ? null : new ParentInformation(parent);
            }
            callback.invoke(retval != null, AceApiError.messageOf(error));
        }).execute();
    }

    public void requestLoadCourseProgress(final AceCallback<Boolean> callback) {
        new ApiRequestCourseProgress(mSessionToken, (retval, error) -> {
            if (retval != null) {
                mCourseProgressSummary = new CourseProgressSummary(JSONUtil.getJSONObject(retval, "summary"));
                mCourseDeadline = JSONUtil.getJSONObject(retval, "deadline");
                // This records which course this progress belongs to, so resetCurrentKeyToProgress
                // can return to it after another course loads.
                mProgressCourseKey = mCourseKey;
            }
            callback.invoke(retval != null, AceApiError.messageOf(error));
        }).execute();
    }

    /** Points the current course key back at the course whose progress was loaded last. */
    public void resetCurrentKeyToProgress() {
        // Before any progress has loaded, this sets the key to "null".
        mCourseKey = mProgressCourseKey;
    }

    /** Loads the dashcard of a progress id; its journey steps replace JourneyManager's. */
    public void requestLoadDashcard(String progressId, final AceCallback<Boolean> callback) {
        new ApiRequestDashcard(mSessionToken, progressId, (retval, error) -> {
            if (retval != null) {
                JourneyManager.getInstance().setSteps(JSONUtil.getArray(retval, "steps"));
            }
            callback.invoke(retval != null, AceApiError.messageOf(error));
        }).execute();
    }

    /** Ends the session and drops the course data, with the dashcard steps and tests loaded for it. */
    public void clearData() {
        // Every field returns to the value it is declared with above.
        mSessionToken = "null";
        mAccountType = "null";
        mIdentityClaimantId = "null";
        mVerifySignin = false;
        mCourseKey = "null";
        mProgressCourseKey = "null";
        mCourseState = "null";
        mCourseName = "null";
        mParentInformation = null;
        mCourseProgressSummary = null;
        mCourseDeadline = null;
        mCourseflowIsPassed = false;
        // This also drops the journey steps and test data that were loaded for this session's
        // course.
        JourneyManager.getInstance().clearData();
        TestDataManager.getInstance().clearData();
    }
}
