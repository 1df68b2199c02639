package com.dralavo.core.ui

import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.dralavo.aceablede_android.R
import com.dralavo.aceablede_android.util.FontUtil

/**
 * Button of the design system. It takes no theme button style: its look is its own background and
 * text colour. XML may name its font (`app:customFont`, a res/font name) and its touch animation
 * (`app:design_state_list_anim`, a state list animator).
 */
open class DesignSystemButtonComponent : AppCompatButton {

    /**
     * Passing 0 as the default style attribute keeps the theme's button style out, so only the
     * view's own background and colours apply.
     */
    constructor(context: Context) : super(context, null, 0)

    /**
     * Only XML-built buttons read attributes; the code-only constructor gets neither a custom font
     * nor an animator.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        parseAttributes(context, attrs)
    }

    private fun parseAttributes(context: Context, attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.DesignSystemButtonComponent)

        val customFont = array.getString(R.styleable.DesignSystemButtonComponent_customFont)
        // The font is skipped in edit mode (the layout preview). A name that yields no typeface
        // keeps the current one.
        if (customFont != null && customFont.isNotEmpty() && !isInEditMode) {
            FontUtil.getInstance().getTypeface(customFont)?.let {
                typeface = it
            }
        }

        // 0 means the attribute is absent, and the view's default animator stays.
        val resListAnim = array.getResourceId(R.styleable.DesignSystemButtonComponent_design_state_list_anim, 0)
        if (resListAnim != 0) {
            stateListAnimator = AnimatorInflater.loadStateListAnimator(getContext(), resListAnim)
        }

        // The typed array is recycled only after both values are read; it must not be used after
        // this.
        array.recycle()
    }
}
