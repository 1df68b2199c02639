package com.dralavo.core.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import com.google.android.material.textfield.TextInputLayout

/**
 * Text input layout that runs its validator on every change of its edit text, typed or set in
 * code. A non-null result is shown as the error, null clears it.
 */
class AceTextInputLayout : TextInputLayout {

    /**
     * Called after every change, so a validator should be quick and must accept empty text.
     */
    interface ITextInputValidator {
        /** Returns the error to show, or null when the text is fine. */
        fun validate(s: CharSequence): CharSequence?
    }

    private var mInputValidator: ITextInputValidator? = null

    private val mValidatorWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        // This runs after each edit, so the shown error always matches the current text.
        override fun afterTextChanged(s: Editable) {
            // With no validator, the error is left as it is; a later null validator does not clear
            // an old error.
            val validator = mInputValidator ?: return
            error = validator.validate(s)
        }
    }

    private var mWatching = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /** The edit text must be in place first; the validator replaces any earlier one. */
    fun setInputValidator(validator: ITextInputValidator?) {
        mInputValidator = validator
        // mWatching keeps the watcher from being added twice on repeated calls. It only turns true
        // once an edit text existed, so a call made before the edit text is in place can simply be
        // repeated.
        if (!mWatching) {
            editText?.addTextChangedListener(mValidatorWatcher)
            mWatching = editText != null
        }
    }
}
