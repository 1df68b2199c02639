/*
 * A toggle button that swaps its background drawable and tint between an on pair and an off pair
 * as its checked state changes. When inflated from XML, parseAttributes sets a default background
 * tint from a theme attribute, applies an optional custom font and state list animator, and then
 * installs the checked-change listener. Callers give setOnIcon and setOffIcon a drawable id and a
 * theme attribute id for its tint. The listener resolves that attribute and swaps both drawable
 * and tint on every later change. The one-argument constructor skips parseAttributes, so no
 * listener is installed.
 */
package com.dralavo.core.ui

import android.animation.AnimatorInflater
import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatToggleButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.dralavo.aceablede_android.DralavoApplication
import com.dralavo.aceablede_android.R
import com.dralavo.aceablede_android.util.FontUtil

class DesignSystemToggleButtonComponent : AppCompatToggleButton {
    private var mIconId = -1

    /**
     * Drawable resource id shown while unchecked; -1 until setOffIcon is called.
     */
    var mOffIcon = -1

    var mOnIcon = -1

    /**
     * Holds a theme attribute id, not a color value; the listener resolves it to the tint used
     * while unchecked.
     */
    var mOffIconColor = -1

    var mOnIconColor = -1

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        parseAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        parseAttributes(context, attrs)
    }


    private fun parseAttributes(context: Context, attrs: AttributeSet) {
        // The array is null-checked below and recycled only inside that branch.
        val array: TypedArray? = context.obtainStyledAttributes(attrs, R.styleable.DesignSystemButtonComponent)

        val typedValue = TypedValue()
        // The attribute is resolved to a resource id, which becomes the starting tint before any
        // on or off tint is applied.
        context.theme.resolveAttribute(com.dralavo.aceabledd_android.R.attr.defaultD, typedValue, true)
        backgroundTintList = ContextCompat.getColorStateList(context, typedValue.resourceId)


        if (array != null) {
            if (array.hasValue(R.styleable.DesignSystemButtonComponent_customFont)) {
                val customFont = array.getString(R.styleable.DesignSystemButtonComponent_customFont)
                // Font loading is skipped in the layout editor preview, and a null typeface from
                // FontUtil leaves the current one in place.
                if (customFont != null && customFont.isNotEmpty() && !isInEditMode) {
                    FontUtil.getInstance().getTypeface(customFont)?.let {
                        setTypeface(it)
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && array.hasValue(R.styleable.DesignSystemButtonComponent_design_state_list_anim)) {
                val resListAnim = array.getResourceId(R.styleable.DesignSystemButtonComponent_design_state_list_anim, 0)
                // A resource id of 0 means the attribute held no usable animator, so the default
                // is kept.
                if (resListAnim != 0) {
                    stateListAnimator = AnimatorInflater.loadStateListAnimator(getContext(), resListAnim)
                }
            }

            array.recycle()
        }

        // The listener is installed only after the attributes are applied.
        setOnCheckedChangeListener()

    }

    fun setOffIcon(iconId: Int, iconColor: Int) {
        mOffIcon = iconId
        mOffIconColor = iconColor
        // The drawable is shown now only if the button is already unchecked; the tint is not set
        // here and changes only through the listener on the next state change.
        if (!isChecked)
        setBackgroundDrawable(DralavoApplication.getInstance().getDrawable(mOffIcon))
    }

    fun setOnIcon(iconId: Int, iconColor: Int) {
        mOnIcon = iconId
        mOnIconColor = iconColor
        if (isChecked)
        setBackgroundDrawable(DralavoApplication.getInstance().getDrawable(mOnIcon))
    }

    // Swaps the background icon and tint to match the checked state
    private fun setOnCheckedChangeListener(){
        // One TypedValue is captured by the listener and reused for every state change.
        val typedValue = TypedValue()
        setOnCheckedChangeListener { compoundButton, isChecked ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isChecked){
                    // The stored attribute id is resolved against the theme, and its resourceId
                    // names the color state list.
                    context.theme.resolveAttribute(mOnIconColor, typedValue, true)

                    backgroundTintList = ContextCompat.getColorStateList(context, typedValue.resourceId)
                    setBackgroundDrawable(DralavoApplication.getInstance().getDrawable(mOnIcon))
                }else{
                    context.theme.resolveAttribute(mOffIconColor, typedValue, true)

                    backgroundTintList = ContextCompat.getColorStateList(context, typedValue.resourceId)
                    setBackgroundDrawable(DralavoApplication.getInstance().getDrawable(mOffIcon))
                }
            }else{
                // Below API 23 the tint is set through ViewCompat rather than the
                // backgroundTintList property.
                if (isChecked) {
                    context.theme.resolveAttribute(mOnIconColor, typedValue, true)
                    ViewCompat.setBackgroundTintList(this, ContextCompat.getColorStateList(context, typedValue.resourceId))
                    setBackgroundDrawable(DralavoApplication.getInstance().getDrawable(mOnIcon))
                } else {
                    context.theme.resolveAttribute(mOffIconColor, typedValue, true)
                    ViewCompat.setBackgroundTintList(this, ContextCompat.getColorStateList(context, typedValue.resourceId))
                    setBackgroundDrawable(DralavoApplication.getInstance().getDrawable(mOffIcon))
                }
            }
        }
    }
}
