/*
 * Holds one verification question parsed from the server's JSON. Every field except the penalty
 * summary is fixed at construction. VerificationManager builds these objects and, after a grade or
 * timeout, attaches the summary through the package-private setter.
 */
package com.dralavo.aceablede_android.verification;

import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/** An identity verification question ("QUESTION" with answers, or "SMS" code entry). */
public class IdentityVerificationInfo {
    private final String mId;
    private final String mQuestionType;
    private final String mQuestion;
    private final JSONArray mAnswers;
    private final int mTimeLimit;
    private final String mPageId;
    /**
     * This is the only mutable field; it stays null until VerificationManager sets it after a
     * grading.
     */
    private JSONObject mPenaltySummary = null;

    public IdentityVerificationInfo(JSONObject data) {
        mId = JSONUtil.getString(data, "id");
        mQuestionType = JSONUtil.getString(data, "questionType");
        mQuestion = JSONUtil.getString(data, "question");
        JSONArray answers = JSONUtil.getArray(data, "answers");
        // A missing answers array becomes an empty one, so getAnswers never returns null and
        // callers can loop over it without a check.
        mAnswers = answers == null ? new JSONArray() : answers;
        // This is 0 when timeLimit is absent or data is null.
        mTimeLimit = JSONUtil.getInt(data, "timeLimit");
        mPageId = JSONUtil.getString(data, "pageId");
    }

    public String getId() {
        return mId;
    }

    /** @return "SMS" or "QUESTION" */
    public String getQuestionType() {
        return mQuestionType;
    }

    public String getQuestion() {
        return mQuestion;
    }

    /** @return [{"id","text"}] */
    public JSONArray getAnswers() {
        return mAnswers;
    }

    /** @return seconds to answer in */
    public int getTimeLimit() {
        return mTimeLimit;
    }

    public String getPageId() {
        return mPageId;
    }

    /** @return {"message","isSignOut"} of the last grading, or null */
    public JSONObject getPenaltySummary() {
        return mPenaltySummary;
    }

    void setPenaltySummary(JSONObject penaltySummary) {
        mPenaltySummary = penaltySummary;
    }
}
