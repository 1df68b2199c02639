package com.dralavo.aceablede_android.journey;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestCompleteStep;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.core.AceCallback;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The journey steps of the dashcard (CourseManager.requestLoadDashcard fills them). */
public class JourneyManager {
    /**
     * The same list instance is refilled on every update, so earlier getStep results are not
     * updated with it.
     */
    private final List<JourneyStep> mSteps = new ArrayList<>();

    public static JourneyManager getInstance() {
        return DralavoApplication.getInstance().getJourneyManager();
    }

    /** Replaces the steps with the server's STEP objects (none when steps is null). */
    public void setSteps(JSONArray steps) {
        // The old steps are dropped first, so a null or empty array leaves no steps at all.
        mSteps.clear();
        for (int i = 0; steps != null && i < steps.length(); i++) {
            mSteps.add(new JourneyStep(JSONUtil.getJSONObject(steps, i)));
        }
    }

    public int getStepCount() {
        return mSteps.size();
    }

    /** @return the step at index, or null when there is none */
    public JourneyStep getStep(int index) {
        // An index out of range gives null rather than throwing.
        return (index >= 0 && index < mSteps.size()) ? mSteps.get(index) : null;
    }

    /** Completes a step; the server answers the updated steps (an error for a locked step). */
    public void requestCompleteStep(int stepIndex, final AceCallback<Boolean> callback) {
        JourneyStep step = getStep(stepIndex);
        // An invalid index fails at once, without a request, and the callback runs on the caller's
        // thread.
        if (step == null) {
            callback.invoke(false, "No step " + stepIndex);
            return;
        }
        new ApiRequestCompleteStep(CourseManager.getInstance().getSessionToken(), step.getId(), (retval, error) -> {
            // On failure the current steps are kept unchanged.
            if (retval != null) {
                setSteps(JSONUtil.getArray(retval, "steps"));
            }
            // Success means the server returned a response; AceApiError.messageOf gives the error
            // text passed on.
            callback.invoke(retval != null, AceApiError.messageOf(error));
        }).execute();
    }

    public void clearData() {
        mSteps.clear();
    }
}
