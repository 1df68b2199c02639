/*
 * A ViewPager that ignores all touch input, so pages change only from code. Each page scroll eases
 * over a fixed 350 ms with a decelerating curve. Both constructors install the custom scroller by
 * reflection.
 */
package com.dralavo.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

import androidx.viewpager.widget.ViewPager

class DesignSystemViewPagerSticky : ViewPager {
    constructor(context: Context):super(context){
        setMyScroller()
    }

    constructor(context: Context, attrs: AttributeSet?):super(context, attrs){
        setMyScroller()
    }

    // Swiping is disabled; pages change only programmatically
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning false here lets touches reach child views, and returning false in onTouchEvent
        // means the pager never drags pages itself.
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    // Replaces ViewPager's private scroller so page changes use a fixed duration
    private fun setMyScroller() {
        try {
            val viewPagerClass = ViewPager::class.java
            // If the private mScroller field cannot be found or set, the exception is printed and
            // the default scroller stays in use.
            val scrollerField = viewPagerClass.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            scrollerField.set(this, MyScroller(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    inner class MyScroller(context: Context) : Scroller(context, DecelerateInterpolator()) {

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // The duration passed in is ignored, so every smooth page change takes 350 ms
            // regardless of distance.
            super.startScroll(startX, startY, dx, dy, 350)
        }
    }
}
