/*
 * Keeps the "parentFirstName" field of a course's parent JSON, read once. CourseManager builds one
 * only when the course response has "parentInformation".
 */
package com.dralavo.aceablede_android.course;

import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONObject;

/** The parent named on the loaded course. */
public class ParentInformation {
    private final String mParentFirstName;

    public ParentInformation(JSONObject data) {
        mParentFirstName = JSONUtil.getString(data, "parentFirstName");
    }

    public String getParentFirstName() {
        return mParentFirstName;
    }
}
