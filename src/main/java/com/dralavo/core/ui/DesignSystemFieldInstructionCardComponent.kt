/*
 * Fills an instruction card's three child views from strings and hides each part whose value is
 * unset. init() must run once the children exist and before any setter. Each setter works through
 * a reference that init() looked up, so before init() or without that child the setter does
 * nothing. A value counts as unset when it is empty or the literal text "null".
 */
package com.dralavo.core.ui

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dralavo.aceablede_android.R
import com.dralavo.aceablede_android.activity.WebViewActivity

/**
 * Card under a form field with instructions: a text, an optional image and an optional link that
 * opens its address in WebViewActivity. "null" (or empty) hides a part.
 */
class DesignSystemFieldInstructionCardComponent : LinearLayout {

    private var mTextView: TextView? = null

    private var mImageView: ImageView? = null

    private var mLinkView: TextView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun init() {
        mTextView = findViewById(R.id.fieldInstructionText)
        mImageView = findViewById(R.id.fieldInstructionImage)
        mLinkView = findViewById(R.id.fieldInstructionLink)
    }

    fun setFieldInstructionText(text: String) {
        mTextView?.text = text
        mTextView?.visibility = if (isSet(text)) View.VISIBLE else View.GONE
    }

    fun setImageViewUrl(url: String) {
        // With no image view the URL is ignored; for an unset URL the view is hidden and no load
        // is started.
        val imageView = mImageView ?: return
        imageView.visibility = if (isSet(url)) View.VISIBLE else View.GONE
        if (isSet(url)) {
            Glide.with(context).load(url).into(imageView)
        }
    }

    fun setFieldInstructionLink(linkText: String, linkUrl: String) {
        val linkView = mLinkView ?: return
        linkView.text = linkText
        // The link shows only when both its text and its address are set, but the click listener
        // is attached either way.
        linkView.visibility = if (isSet(linkText) && isSet(linkUrl)) View.VISIBLE else View.GONE
        linkView.setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            // The link text becomes the web screen's title; the two values travel as the extras
            // activityTitle and activityUrl.
            intent.putExtra("activityTitle", linkText)
            intent.putExtra("activityUrl", linkUrl)
            context.startActivity(intent)
        }
    }

    /**
     * Example: "" and "null" are unset, while " " and "x" count as set.
     */
    private fun isSet(value: String): Boolean = value.isNotEmpty() && value != "null"
}
