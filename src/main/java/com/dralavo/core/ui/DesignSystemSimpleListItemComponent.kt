/*
 * A list row with a tinted icon, body text and an optional title. init fills only the icon and
 * text, leaving the title as the layout defines it. initWithTitle also makes the title visible and
 * takes both strings from a JSON object. Both methods look up children by ID on each call, so the
 * row's layout must already be inflated.
 */
package com.dralavo.core.ui

import android.animation.AnimatorInflater
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dralavo.aceablede_android.R
import com.dralavo.aceablede_android.ui.DralavoTextView
import com.dralavo.aceablede_android.util.JSONUtil

import org.json.JSONObject

class DesignSystemSimpleListItemComponent : RelativeLayout {

    var mItemData: JSONObject? = null

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        parseAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        parseAttributes(context, attrs)
    }

    private fun parseAttributes(context: Context, attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.AceImageButton)

        if (array != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && array.hasValue(R.styleable.AceImageButton_state_list_anim)) {
                val resListAnim = array.getResourceId(R.styleable.AceImageButton_state_list_anim, 0)

                if (resListAnim != 0) {
                    setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), resListAnim))
                }
            }

            array.recycle()
        }
    }

    fun init (itemText: String, iconResource: Drawable, iconColor: ColorStateList) {
        // Set icon.
        val icon: ImageView = findViewById(com.dralavo.aceabledd_android.R.id.listIcon)
        icon.background = iconResource
        // The tint applies to the background drawable set just above, so the same icon can be
        // recolored per row.
        icon.backgroundTintList = iconColor

        // Set text.
        val text: DralavoTextView = findViewById(com.dralavo.aceabledd_android.R.id.listItemText)
        text.text = itemText
    }

    /**
     * The title comes from the "title" key and the body from "description", both read through
     * JSONUtil.getString.
     */
    fun initWithTitle (item: JSONObject, iconResource: Drawable, iconColor: ColorStateList) {
        // Set icon.
        val icon: ImageView = findViewById(com.dralavo.aceabledd_android.R.id.listIcon)
        icon.background = iconResource
        icon.backgroundTintList = iconColor

        // Set text.
        val title: DralavoTextView = findViewById(com.dralavo.aceabledd_android.R.id.listItemTitle)
        // Made visible here because init leaves the title as the layout sets it. A row once shown
        // with a title is not hidden again by a later init call.
        title.visibility = View.VISIBLE
        title.text = JSONUtil.getString(item, "title")
        val text: DralavoTextView = findViewById(com.dralavo.aceabledd_android.R.id.listItemText)
        text.text = JSONUtil.getString(item, "description")
    }
}
