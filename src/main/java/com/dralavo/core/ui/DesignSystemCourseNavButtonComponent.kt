package com.dralavo.core.ui

import android.content.Context
import android.util.AttributeSet

/**
 * Forward or back navigation button of a course screen, as DesignSystemQuizResultComponent holds.
 */
class DesignSystemCourseNavButtonComponent : DesignSystemButtonComponent {

    /**
     * Only inflation builds it: there is no code-only constructor, so it cannot be created with
     * just a context.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
