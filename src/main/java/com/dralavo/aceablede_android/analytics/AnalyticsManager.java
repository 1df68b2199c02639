package com.dralavo.aceablede_android.analytics;

import android.content.Context;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.user.User;
import com.dralavo.aceablede_android.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Analytics. No analytics service (Segment, Adjust, Iterable) is available in this build, so every
 * event is written to the log through LogUtil and there is no attribution campaign.
 */
public class AnalyticsManager {

    /**
     * Returns the instance held by DralavoApplication, not a new one.
     */
    public static AnalyticsManager getInstance() {
        return DralavoApplication.getInstance().getAnalyticsManager();
    }

    /**
     * There is nothing to set up; this only logs that events go to the log.
     */
    public void initialize(Context context) {
        LogUtil.logDebug("Analytics: initialized, events go to the log");
    }

    /** Logs Segment-style events: [{"event","props"}] of a type such as "track". */
    public void logSegmentEvent(JSONArray events, String type) {
        // The whole array is logged through its toString, so all events and their props appear in
        // one line.
        LogUtil.logDebug("Analytics " + type + ": " + events);
    }

    /** Logs a typed event of a category ("CREATION", "PURCHASE", ...); props may be null. */
    public void logEvent(Context context, EAnalyticEvent event, String category, JSONObject props) {
        // A null props value is logged as "null".
        LogUtil.logDebug("Analytics event " + event + " [" + category + "]: " + props);
    }

    public void logout() {
        LogUtil.logDebug("Analytics: user signed out");
    }

    /** @return the attribution campaign id, "null" as there is no attribution service */
    public String getAdjustCampaign() {
        // This is the text "null", not a null reference, matching CourseManager's convention for
        // absent texts.
        return "null";
    }

    public void updateIterableUser(Context context, User user) {
        // user must not be null; getUserId is called without a check.
        LogUtil.logDebug("Analytics: user updated " + user.getUserId());
    }

    public void registerUser(User user) {
        LogUtil.logDebug("Analytics: user registered " + user.getUserId());
    }
}
