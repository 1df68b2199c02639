package com.dralavo.aceablede_android.activity;

import android.app.Activity;

import com.dralavo.core.AceCallback;

/**
 * A callback owned by an activity: the result comes with the id the activity was given when the
 * callback was made.
 */
public abstract class AceActivityCallback<T> extends AceCallback<T> {

    private final int mActivityId;

    public AceActivityCallback(Activity activity) {
        // The identity hash of this activity object. A recreated activity is a different object,
        // so a result can be matched to the instance that asked for it.
        mActivityId = System.identityHashCode(activity);
    }

    protected abstract void onInvoke(T retval, String errorMessage, int activityId);

    @Override
    protected final void onInvoke(T retval, String error) {
        onInvoke(retval, error, mActivityId);
    }
}
