/*
 * Holds the "text" field of one answer choice's JSON, read once in the constructor and never
 * changed afterwards.
 */
package com.dralavo.aceablede_android.course;

import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONObject;

/** One answer choice of a CourseQuestion. */
public class CourseAnswer {
    private final String mAnswerText;

    public CourseAnswer(JSONObject data) {
        mAnswerText = JSONUtil.getString(data, "text");
    }

    public String getAnswerText() {
        return mAnswerText;
    }
}
