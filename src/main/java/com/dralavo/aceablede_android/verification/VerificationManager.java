/*
 * Keeps the identity verification state of the signed-in session: the current sign-in question,
 * the page ids already answered correctly, and the outcome of the last grading. Loading stores a
 * fresh question. Grading and timing out share onGraded, which records the outcome, marks the
 * current question's page verified on success, swaps in any reissued question and attaches the
 * penalty summary. Each request reads the session token from CourseManager when it is made, so it
 * needs the session that sign-in sets. clearData resets everything.
 */
package com.dralavo.aceablede_android.verification;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestVerificationGrade;
import com.dralavo.aceablede_android.database.ApiRequestVerificationInfo;
import com.dralavo.aceablede_android.database.ApiRequestVerificationTimeout;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.core.AceCallback;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Identity verification: the question asked at sign-in (the only location), grading and
 * timeouts. After a grade / timeout, getLastErrorType() and getLastMenuType() hold its outcome and
 * the sign-in info is the reissued question (if any) carrying the penalty summary.
 */
public class VerificationManager {
    private IdentityVerificationInfo mSignInVerificationInfo = null;
    /**
     * This set grows with each successful grade and is emptied only by clearData, so a page stays
     * verified until then.
     */
    private final Set<String> mVerifiedPageIds = new HashSet<>();
    private EVerificationErrorType mLastErrorType = EVerificationErrorType.NONE;
    private String mLastMenuType = null;

    public static VerificationManager getInstance() {
        return DralavoApplication.getInstance().getVerificationManager();
    }

    public IdentityVerificationInfo getSignInVerificationInfo() {
        return mSignInVerificationInfo;
    }

    /** @return true once a question of that page was answered right */
    public boolean isPageVerified(String pageId) {
        return mVerifiedPageIds.contains(pageId);
    }

    public EVerificationErrorType getLastErrorType() {
        return mLastErrorType;
    }

    /** @return the menu type of the last grading, or null */
    public String getLastMenuType() {
        return mLastMenuType;
    }

    public void requestLoadVerificationInfo(EVerificationLocation location, final AceCallback<Boolean> callback) {
        // The location is sent by its enum name, e.g. "SIGN_IN". A successful answer replaces any
        // earlier question; a failed load keeps the old one.
        new ApiRequestVerificationInfo(getSessionToken(), location.name(), (retval, error) -> {
            if (retval != null) {
                mSignInVerificationInfo = new IdentityVerificationInfo(retval);
            }
            callback.invoke(retval != null, AceApiError.messageOf(error));
        }).execute();
    }

    /** Grades an answer (for SMS the answer id is the code received). */
    public void requestGradeVerificationAnswer(EVerificationLocation location, String infoId, String answerId, final AceCallback<Boolean> callback) {
        new ApiRequestVerificationGrade(getSessionToken(), infoId, answerId, (retval, error) -> onGraded(retval, error, callback)).execute();
    }

    public void requestTimeoutVerificationQuestion(EVerificationLocation location, String infoId, final AceCallback<Boolean> callback) {
        new ApiRequestVerificationTimeout(getSessionToken(), infoId, (retval, error) -> onGraded(retval, error, callback)).execute();
    }

    private void onGraded(JSONObject retval, AceApiError error, AceCallback<Boolean> callback) {
        if (retval != null) {
            // The result text is matched by exact constant name, e.g. "QUESTION_REISSUED" gives
            // that constant.
            mLastErrorType = EVerificationErrorType.valueOf(JSONUtil.getString(retval, "result"));
            String menuType = JSONUtil.getString(retval, "menuType");
            // JSONUtil turns a missing menuType into the text "null"; it is mapped back to Java
            // null so getLastMenuType reports none.
            mLastMenuType = menuType.equals("null") ? null : menuType;
            // The page is marked before the question is replaced below, so the page that counts as
            // verified is the one just answered, not the reissued one.
            if (mLastErrorType == EVerificationErrorType.NONE && mSignInVerificationInfo != null) {
                mVerifiedPageIds.add(mSignInVerificationInfo.getPageId());
            }
            JSONObject info = JSONUtil.getJSONObject(retval, "info");
            if (info != null) {
                mSignInVerificationInfo = new IdentityVerificationInfo(info);
            }
            // The summary is set even when no new info came, so the current question carries this
            // grading's summary; a missing summary resets an older one to null.
            if (mSignInVerificationInfo != null) {
                mSignInVerificationInfo.setPenaltySummary(JSONUtil.getJSONObject(retval, "penaltySummary"));
            }
        }
        callback.invoke(retval != null, AceApiError.messageOf(error));
    }

    public void clearData() {
        mSignInVerificationInfo = null;
        mVerifiedPageIds.clear();
        mLastErrorType = EVerificationErrorType.NONE;
        mLastMenuType = null;
    }

    private static String getSessionToken() {
        return CourseManager.getInstance().getSessionToken();
    }
}
