package com.dralavo.core.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dralavo.aceablede_android.R

/**
 * Affirmative button showing its text, or its done text once done. The "INLINE" type draws the
 * text in the link colour, for use beside a field.
 */
class DesignSystemAffirmativeButtonComponent : RelativeLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var mText = ""
    private var mDoneText = ""

    /**
     * Must run after the layout holding R.id.buttonText is inflated, because setDone looks the
     * view up at once.
     */
    fun init(text: String, doneText: String, isDone: Boolean) {
        mText = text
        mDoneText = doneText
        setDone(isDone)
    }

    /**
     * Before init both texts are empty, so calling setDone then blanks the label.
     */
    fun setDone(isDone: Boolean) {
        findViewById<TextView>(R.id.buttonText).text = if (isDone) mDoneText else mText
    }

    fun setType(type: String) {
        // Every type but "INLINE" gives white text.
        val color = if (type == "INLINE") R.color.confident else R.color.dralavo_white
        findViewById<TextView>(R.id.buttonText).setTextColor(ContextCompat.getColor(context, color))
    }
}
