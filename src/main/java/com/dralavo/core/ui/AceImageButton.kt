package com.dralavo.core.ui

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton

/**
 * The app's image button, built in code (themed with the AceImageButton style) or from XML.
 */
class AceImageButton : AppCompatImageButton {

    /**
     * Built in code it gets only the superclass's default image button style.
     */
    constructor(context: Context) : super(context)

    /**
     * The XML constructor is the one layout inflation calls; without it the button cannot be
     * declared in a layout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
