package com.dralavo.core;

/**
 * Result callback handed to the managers' request methods. The managers call invoke() on the main
 * thread; "null" is the error text when there is no error.
 */
public abstract class AceCallback<T> {

    protected abstract void onInvoke(T retval, String error);

    public final void invoke(T retval, String error) {
        // invoke is final, so onInvoke never sees a null error, only "null".
        onInvoke(retval, error == null ? "null" : error);
    }
}
