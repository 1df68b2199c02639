package com.dralavo.aceablede_android.test;

import com.dralavo.aceablede_android.course.CourseQuestion;
import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A test of the user's progress with its answered questions. */
public class ProgressTest {
    private final String mId;
    private final boolean mSerial;
    private final boolean mActive;
    private final String mCorrectType;
    private final List<CourseQuestion> mResults = new ArrayList<>();

    public ProgressTest(JSONObject data) {
        mId = JSONUtil.getString(data, "id");
        mSerial = JSONUtil.getBoolean(data, "serial");
        mActive = JSONUtil.getBoolean(data, "active");
        mCorrectType = JSONUtil.getString(data, "correctType");
        JSONArray results = JSONUtil.getArray(data, "results");
        // A missing "results" array gives an empty list, never null.
        for (int i = 0; results != null && i < results.length(); i++) {
            mResults.add(new CourseQuestion(JSONUtil.getJSONObject(results, i)));
        }
    }

    public String getId() {
        return mId;
    }

    /** @return the questions answered so far, in order */
    public List<CourseQuestion> getResults() {
        // The list itself is returned, not a copy.
        return mResults;
    }

    /** @return true when the questions come one at a time */
    public boolean isSerial() {
        return mSerial;
    }

    /** @return true while the test is still being taken */
    public boolean isActive() {
        return mActive;
    }

    /** @return "NO" when the right answer must not be revealed */
    public String getCorrectType() {
        return mCorrectType;
    }
}
