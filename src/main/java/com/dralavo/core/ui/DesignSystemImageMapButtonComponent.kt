/*
 * A bordered answer button whose look follows one of five answer states. setState stores the state
 * in mState and then calls handleButtonState right away. handleButtonState picks the border
 * drawable and, when a questionButtonImage child exists, sets that image's icon, tint and
 * visibility. init applies the state first and then writes the answer text into
 * questionButtonText, so that child must be in the layout before it runs. Constructors given XML
 * attributes may also attach a state list animator.
 */
package com.dralavo.core.ui

import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dralavo.aceablede_android.R
import com.dralavo.aceablede_android.ui.DralavoTextView

class DesignSystemImageMapButtonComponent : RelativeLayout {

    /**
     * Border per state: DEFAULT uses the plain border and SELECTED the selected border.
     * CORRECT_SELECTED and CORRECT_UNSELECTED share the correct border, and INCORRECT uses the
     * incorrect border.
     */
    enum class AnswerButtonStateEnum {
        DEFAULT,
        CORRECT_SELECTED,
        CORRECT_UNSELECTED,
        INCORRECT,
        SELECTED
    }

    private var mListener: DesignSystemImageMapButtonComponent? = null
    /**
     * Starts as DEFAULT, but no border is drawn until setState or handleButtonState runs.
     */
    private var mState: AnswerButtonStateEnum = AnswerButtonStateEnum.DEFAULT
    var mAffirmativeState: Boolean = false

    constructor (context: Context) : super(context) {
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

    fun init (itemText: String, state: AnswerButtonStateEnum) {
        // Vary visual appearance based on state.
        setState(state)

        // Set text.
        val text: DralavoTextView = findViewById(com.dralavo.aceabledd_android.R.id.questionButtonText)
        text.text = itemText
    }

    /**
     * Public, so callers can reapply the stored state without changing it. Each branch sets the
     * border unconditionally but touches the icon only when the image view is found.
     */
    fun handleButtonState() {
        var imageView: ImageView?
        when (mState) {
            AnswerButtonStateEnum.DEFAULT -> {
                setBackgroundResource(com.dralavo.aceabledd_android.R.drawable.button_border)
                imageView = findViewById(com.dralavo.aceabledd_android.R.id.questionButtonImage)
                if (imageView != null) {
                    imageView.visibility = View.GONE
                }
            }
            // SELECTED and CORRECT_SELECTED show the same check icon. They differ only in border
            // and tint, confident versus positive.
            AnswerButtonStateEnum.SELECTED -> {
                setBackgroundResource(com.dralavo.aceabledd_android.R.drawable.button_border_selected)
                imageView = findViewById(com.dralavo.aceabledd_android.R.id.questionButtonImage)
                if (imageView != null) {
                    imageView.background = resources.getDrawable(com.dralavo.aceablede_android.R.drawable.design_system_answer_correct_icon_small)
                    imageView.backgroundTintList = context.resources.getColorStateList(com.dralavo.aceabledd_android.R.color.confident)
                    imageView.visibility = View.VISIBLE
                }
            }
            AnswerButtonStateEnum.CORRECT_SELECTED -> {
                setBackgroundResource(com.dralavo.aceabledd_android.R.drawable.button_border_correct)
                imageView = findViewById(com.dralavo.aceabledd_android.R.id.questionButtonImage)
                if (imageView != null) {
                    imageView.background = resources.getDrawable(com.dralavo.aceablede_android.R.drawable.design_system_answer_correct_icon_small)
                    imageView.backgroundTintList = context.resources.getColorStateList(com.dralavo.aceabledd_android.R.color.positive)
                    imageView.visibility = View.VISIBLE
                }
            }
            // The icon and tint are still set here, but the image is hidden. This state therefore
            // shows only the correct border, without the check icon that CORRECT_SELECTED
            // displays.
            AnswerButtonStateEnum.CORRECT_UNSELECTED -> {
                setBackgroundResource(com.dralavo.aceabledd_android.R.drawable.button_border_correct)
                imageView = findViewById(com.dralavo.aceabledd_android.R.id.questionButtonImage)
                if (imageView != null) {
                    imageView.background = resources.getDrawable(com.dralavo.aceablede_android.R.drawable.design_system_answer_correct_icon_small)
                    imageView.backgroundTintList = context.resources.getColorStateList(com.dralavo.aceabledd_android.R.color.positive)
                    imageView.visibility = View.GONE
                }
            }
            // INCORRECT is the only state that uses the incorrect icon and the negative tint.
            AnswerButtonStateEnum.INCORRECT -> {
                setBackgroundResource(com.dralavo.aceabledd_android.R.drawable.button_border_incorrect)
                imageView = findViewById(com.dralavo.aceabledd_android.R.id.questionButtonImage)
                if (imageView != null) {
                    imageView.background = resources.getDrawable(com.dralavo.aceablede_android.R.drawable.design_system_answer_incorrect_icon_small)
                    imageView.backgroundTintList = context.resources.getColorStateList(com.dralavo.aceabledd_android.R.color.negative)
                    imageView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Redraws immediately, so calling it twice with the same state just reapplies the same
     * resources.
     */
    fun setState(state: AnswerButtonStateEnum) {
        mState = state
        handleButtonState()
    }

}
