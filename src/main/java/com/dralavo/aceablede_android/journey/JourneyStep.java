/*
 * Builds one journey step from its server JSON object in the constructor, reading the scalar
 * fields and turning the "fragments" and "links" arrays into nested entry objects in array order.
 * Every field is assigned once and only read afterwards through getters. The two lists are handed
 * out as the live instances, so a caller that edits them changes the step itself.
 */
package com.dralavo.aceablede_android.journey;

import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One step of the dashcard journey: its state, HTML fragments and link buttons. */
public class JourneyStep {
    private final String mId;
    private final String mType;
    private final boolean mLocked;
    private final boolean mComplete;
    private final String mTitle;
    private final String mStatus;
    /**
     * Filled only by the constructor, in the order of the server's "fragments" array.
     */
    private final List<StepFragmentEntry> mFragmentEntries = new ArrayList<>();
    private final List<StepLinkEntry> mLinkEntries = new ArrayList<>();

    public JourneyStep(JSONObject data) {
        mId = JSONUtil.getString(data, "id");
        mType = JSONUtil.getString(data, "type");
        mLocked = JSONUtil.getBoolean(data, "locked");
        mComplete = JSONUtil.getBoolean(data, "complete");
        mTitle = JSONUtil.getString(data, "title");
        mStatus = JSONUtil.getString(data, "status");
        JSONArray fragments = JSONUtil.getArray(data, "fragments");
        // When getArray yields null the loop body never runs, so a step without fragments keeps an
        // empty list rather than a null one.
        for (int i = 0; fragments != null && i < fragments.length(); i++) {
            mFragmentEntries.add(new StepFragmentEntry(JSONUtil.getJSONObject(fragments, i)));
        }
        JSONArray links = JSONUtil.getArray(data, "links");
        // Same pattern as the fragments: a null "links" array leaves the list empty.
        for (int i = 0; links != null && i < links.length(); i++) {
            mLinkEntries.add(new StepLinkEntry(JSONUtil.getJSONObject(links, i)));
        }
    }

    public String getId() {
        return mId;
    }

    /** @return the step type, "LOGIC" for a logic step */
    public String getType() {
        return mType;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public boolean isComplete() {
        return mComplete;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getStatus() {
        return mStatus;
    }

    /**
     * Returns the field itself, not a copy; changes made by a caller show in this step.
     */
    public List<StepFragmentEntry> getFragmentEntries() {
        return mFragmentEntries;
    }

    public List<StepLinkEntry> getLinkEntries() {
        return mLinkEntries;
    }

    /** HTML content of a step. */
    public static class StepFragmentEntry {
        private final String mContent;

        /**
         * Reads only the "content" key of one entry of the step's "fragments" array.
         */
        public StepFragmentEntry(JSONObject data) {
            mContent = JSONUtil.getString(data, "content");
        }

        public String getContent() {
            return mContent;
        }
    }

    /** A titled link of a step. */
    public static class StepLinkEntry {
        private final String mTitle;
        private final String mUrl;

        /**
         * Reads the "title" and "url" keys of one entry of the step's "links" array.
         */
        public StepLinkEntry(JSONObject data) {
            mTitle = JSONUtil.getString(data, "title");
            mUrl = JSONUtil.getString(data, "url");
        }

        public String getTitle() {
            return mTitle;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
