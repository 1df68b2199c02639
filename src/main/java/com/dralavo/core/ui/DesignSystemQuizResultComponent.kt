/*
 * Shows the outcome of a quiz answer, plus optional navigation buttons. setContent switches
 * between two fixed stylings, positive or negative, for the background, divider color, result icon
 * and status word. It then sets the explanation text in either case. setNavigation shows or hides
 * the forward and back nav buttons independently. Both methods look up children by ID and use them
 * without null checks, so the inflated layout must contain them. Instances built from XML may also
 * get a state list animator.
 */
package com.dralavo.core.ui

import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dralavo.aceabledd_android.R
import com.dralavo.aceablede_android.ui.DralavoTextView

class DesignSystemQuizResultComponent : RelativeLayout {

    /**
     * Built from code, no attributes are read, so no state list animator is applied.
     */
    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        parseAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        parseAttributes(context, attrs)
    }

    // region Content Setup

    fun setContent(successStatus: Boolean, content: String) {
        val statusText: DralavoTextView
        val statusIcon: ImageView
        if (successStatus) {
            // Correct styling
            background = context.resources.getDrawable(R.drawable.positive_gradient_floating)
            // The divider must be a RelativeLayout child, and only its background color changes.
            val dividerLine =  findViewById<RelativeLayout>(R.id.questionResultDivider)
            dividerLine.setBackgroundColor(context.resources.getColor(R.color.positiveBorderColor))
            statusIcon = findViewById(R.id.resultIcon)
            statusIcon.background = context.resources.getDrawable(com.dralavo.aceablede_android.R.drawable.design_system_success_icon_medium)
            statusText = findViewById(R.id.resultStatus)
            // The status word is a fixed literal, not a string resource.
            statusText.text = "Correct"
        } else {
            // Incorrect styling
            background = context.resources.getDrawable(R.drawable.negative_gradient_floating)
            val dividerLine = findViewById<RelativeLayout>(R.id.questionResultDivider)
            dividerLine.setBackgroundColor(context.resources.getColor(R.color.negativeBorderColor))
            statusIcon =  findViewById(R.id.resultIcon)
            statusIcon.background = context.resources.getDrawable(com.dralavo.aceablede_android.R.drawable.design_system_incorrect_icon_medium)
            statusText = findViewById(R.id.resultStatus)
            statusText.text = "Incorrect"
        }

        // Runs for both outcomes, so the explanation always replaces whatever was shown before.
        val contentElement = findViewById<DralavoTextView>(R.id.resultExplanation)
        contentElement.text = content
    }

    /**
     * Each flag is handled on its own: true makes that button VISIBLE, and false makes it GONE so
     * it takes no layout space. Any mix of the two is allowed, and a later call simply flips
     * visibility again.
     */
    fun setNavigation (forward: Boolean, back: Boolean){
        if (forward) {
            val nextBtn = findViewById<DesignSystemCourseNavButtonComponent>(R.id.designSystemCourseNavForwardComponent)
            nextBtn.visibility = View.VISIBLE
        } else {
            val nextBtn = findViewById<DesignSystemCourseNavButtonComponent>(R.id.designSystemCourseNavForwardComponent)
            nextBtn.visibility = View.GONE
        }

        if(back) {
            val backBtn = findViewById<DesignSystemCourseNavButtonComponent>(R.id.designSystemCourseNavBackComponent)
            backBtn.visibility = View.VISIBLE
        } else {
            val backBtn = findViewById<DesignSystemCourseNavButtonComponent>(R.id.designSystemCourseNavBackComponent)
            backBtn.visibility = View.GONE
        }
    }
    //end region

    private fun parseAttributes(context: Context, attrs: AttributeSet) {
        // Reads AceImageButton's state_list_anim as a state list animator, which works only on API
        // 21 and up. The array is recycled once read.
        val array = context.obtainStyledAttributes(attrs, com.dralavo.aceablede_android.R.styleable.AceImageButton)

        if (array != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && array.hasValue(com.dralavo.aceablede_android.R.styleable.AceImageButton_state_list_anim)) {
                val resListAnim = array.getResourceId(com.dralavo.aceablede_android.R.styleable.AceImageButton_state_list_anim, 0)

                if (resListAnim != 0) {
                    setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), resListAnim))
                }
            }

            array.recycle()
        }
    }

}
