/*
 * Shows a course banner with a title and one progress line, which can also carry a formatted
 * deadline. Constructors that receive XML attributes may attach a state list animator, but the
 * code-only constructor does not. setData looks up its children by ID on every call and uses them
 * without a null check, so progressText and bannerTitleText must already be inside this view.
 */
package com.dralavo.core.ui

import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.dralavo.aceablede_android.R
import com.dralavo.aceablede_android.course.CourseProgressSummary
import com.dralavo.aceablede_android.ui.DralavoTextView
import com.dralavo.aceablede_android.util.JSONUtil

import java.text.SimpleDateFormat

import org.json.JSONObject

class DesignSystemCourseProgressOverviewComponent : FrameLayout {

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        parseAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        parseAttributes(context, attrs)
    }

    private fun parseAttributes(context: Context, attrs: AttributeSet) {
        // Reuses the AceImageButton styleable: its state_list_anim attribute is read as a state
        // list animator resource.
        val array = context.obtainStyledAttributes(attrs, R.styleable.AceImageButton)

        if (array != null) {
            // setStateListAnimator is only available from API 21. A resource ID of 0, the default
            // passed below, means there is no usable animator, so nothing is set in either case.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && array.hasValue(R.styleable.AceImageButton_state_list_anim)) {
                val resListAnim = array.getResourceId(R.styleable.AceImageButton_state_list_anim, 0)

                if (resListAnim != 0) {
                    setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), resListAnim))
                }
            }

            array.recycle()
        }
    }

    // region Data
    fun setData(title: String, progress: Int, deadline: JSONObject?, summary: CourseProgressSummary?) {
        val progressText = findViewById<DralavoTextView>(com.dralavo.aceabledd_android.R.id.progressText)
        val bannerTitleText = findViewById<DralavoTextView>(com.dralavo.aceabledd_android.R.id.bannerTitleText)
        bannerTitleText.text = title
        // The plain percent text is set first. It stays when the deadline is null, or when its
        // date is null, empty or the literal text "null".
        progressText.text = context.getString(com.dralavo.aceabledd_android.R.string.string_percent_complete, progress)
        if (deadline != null) {
            val dateString: String? = JSONUtil.getString(deadline, "date")
            val label: String? = JSONUtil.getString(deadline, "label")
            if (dateString != null && dateString != "" && dateString != "null") {
                // The date must match this pattern exactly, milliseconds and literal Z included.
                // Otherwise parse throws ParseException, which escapes setData after the plain
                // text is already shown.
                val inputFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                val dateFormatter = SimpleDateFormat("MM/dd/yyyy")
                val date = dateFormatter.format(inputFormatter.parse(dateString))
                var labelText = label
                if (labelText == null || labelText == "" || labelText == "null") {
                    labelText = "Complete by"
                }
                // Replaces the plain text entirely. With no usable label it reads as the percent
                // string, then " | Complete by: ", then the date as MM/dd/yyyy.
                progressText.text = context.getString(com.dralavo.aceabledd_android.R.string.string_percent_complete, progress) + " | " + labelText + ": " + date
            }
        }
    }
    // endregion
}
