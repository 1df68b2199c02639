/*
 * Keeps at most one loaded ProgressTest per test type, in a map filled by requestLoadTest. That
 * request sends CourseManager's session token with the test id and type. A successful load
 * replaces any earlier test of that type, and a failed one leaves the map unchanged. The callback
 * reports success as a non-null reply.
 */
package com.dralavo.aceablede_android.test;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestTest;
import com.dralavo.core.AceCallback;

import java.util.HashMap;
import java.util.Map;

/** The loaded tests, one per test type (e.g. "CHAPTER_QUIZ"). */
public class TestDataManager {
    private final Map<String, ProgressTest> mTests = new HashMap<>();

    public static TestDataManager getInstance() {
        return DralavoApplication.getInstance().getTestDataManager();
    }

    public void requestLoadTest(String testId, final String testType, final AceCallback<Boolean> callback) {
        new ApiRequestTest(CourseManager.getInstance().getSessionToken(), testId, testType, (retval, error) -> {
            if (retval != null) {
                // Keyed by type, not by id: loading test B of a type drops test A of that type.
                mTests.put(testType, new ProgressTest(retval));
            }
            callback.invoke(retval != null, AceApiError.messageOf(error));
        }).execute();
    }

    /** @return the loaded test of testType, or null */
    public ProgressTest getTest(String testType) {
        return mTests.get(testType);
    }

    public boolean isTestLoaded(String testId, String testType) {
        ProgressTest test = mTests.get(testType);
        // Both must match, for example a CHAPTER_QUIZ slot holding test "a" gives false when asked
        // for "b".
        return test != null && test.getId().equals(testId);
    }

    public void clearData() {
        mTests.clear();
    }
}
