/*
 * Reads "courseName" and "percentComplete" from a progress summary JSON once, in the constructor.
 * Both stay fixed, so CourseManager builds a new instance for each progress response.
 */
package com.dralavo.aceablede_android.course;

import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONObject;

/** The course progress overview: course name and percent complete. */
public class CourseProgressSummary {
    private final String mCourseName;
    private final int mPercentComplete;

    public CourseProgressSummary(JSONObject data) {
        mCourseName = JSONUtil.getString(data, "courseName");
        mPercentComplete = JSONUtil.getInt(data, "percentComplete");
    }

    public String getCourseName() {
        return mCourseName;
    }

    public int getPercentComplete() {
        return mPercentComplete;
    }
}
