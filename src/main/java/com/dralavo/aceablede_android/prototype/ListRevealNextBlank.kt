/*
 * Runs an ordering question as a fragment: the user builds an ordered answer list by moving
 * phrases from a word bank into numbered slots, then submits it for grading. populateQuestionView
 * builds one empty slot plus one bank row per phrase and resets the selection. onClick works in
 * two taps: the first tap highlights a button and stores it in mSelectedButton, and the second
 * places, swaps, returns or deselects. Every list button shares one view id, so rows are found
 * again through string tags of the form bank_n, bankContainer_n, answer_n and answerContainer_n.
 * gradeAnswers compares the filled slot texts, in order, against the expected list and colors the
 * result panel, which the submit and continue buttons slide in and out.
 */
package com.dralavo.aceablede_android.prototype

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.fragment.app.Fragment

import com.dralavo.aceablede_android.R
import com.dralavo.aceablede_android.fragment.DralavoToolbarFragment
import com.dralavo.aceablede_android.ui.DralavoTextView
import com.dralavo.core.ui.DesignSystemButtonComponent
import com.bumptech.glide.Glide

import java.util.regex.Pattern

/**
 * Acts as the click listener for every list button and for the panel buttons, and as the touch
 * listener for the result panel.
 */
class ListRevealNextBlank : Fragment(), View.OnClickListener, View.OnTouchListener {
    private var mView: View? = null
    private var mToolbarFragment: DralavoToolbarFragment? = null

    private var mScreenLayout: RelativeLayout? = null
    private var mScrollView: ScrollView? = null

    private var mQuestionImageView: ImageView? = null
    private var mQuestionText: DralavoTextView? = null
    private var mQuestionWebView: WebView? = null

    private var mButtonLayout: LinearLayout? = null
    private var mSubmitAnswerButton: DesignSystemButtonComponent? = null
    private var mClearAnswerButton: DesignSystemButtonComponent? = null
    private var mContinueProgressButton: DesignSystemButtonComponent? = null

    private var mResultContainer: RelativeLayout? = null
    private var mResultTopBar: RelativeLayout? = null
    private var mResultExplanation: DralavoTextView? = null
    private var mResultStatus: DralavoTextView? = null

    private var mAnswerBankAreaLayout: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so fields such as mNextBankIndex
        // survive while onCreateView rebuilds the views through populateQuestionView.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_list_reveal_next_blank, container, false)

        // Control the toolbar
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            // Any toolbar already registered under the tag is removed and a new one is added in
            // the same transaction, so after the commit only the fresh toolbar holds that tag.
            mToolbarFragment = fragmentManager.findFragmentByTag(TAG_TOOLBAR_FRAGMENT) as DralavoToolbarFragment?
            val fragmentTransaction = fragmentManager.beginTransaction()
            if (mToolbarFragment != null) {
                fragmentTransaction.remove(mToolbarFragment!!)
                mToolbarFragment = null
            }

            // Add a fresh toolbar
            mToolbarFragment = DralavoToolbarFragment.newInstance(DralavoToolbarFragment.EToolbarNavigationType.DASH, "")

            fragmentTransaction.add(R.id.toolbarLayout, mToolbarFragment as Fragment, TAG_TOOLBAR_FRAGMENT)
            fragmentTransaction.commit()
        }

        // Main screen layout
        mScreenLayout = mView!!.findViewById<RelativeLayout>(R.id.screenLayout)

        // Load the view's question
        populateQuestionView()

        return mView
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // #Member variables - Test data
    ///////////////////////////////////////////////////////////////////////////////////////
    private val TEST_QUESTION_IMAGE = ""
    private val TEST_QUESTION_TEXT = "Steps to Performing an Appraisal"
    /**
     * Ten phrases; two of them appear nowhere in TEST_CORRECT_ORDER_ARRAY, so placing either one
     * makes the answer wrong.
     */
    private val TEST_BANK_ARRAY = arrayOf("List the data needed", "Determine the highest and best use", "Estimate property value using applicable approaches", "Complete and present the value report", "Consult with broker on fair market value", "State the objective", "Gather and record data", "Estimate the land value", "Reconcile the final value estimate", "Create a survey of the land")
    /**
     * Grading compares against this list element by element, so only these eight texts in exactly
     * this order count as correct.
     */
    private val TEST_CORRECT_ORDER_ARRAY = arrayListOf("State the objective", "List the data needed", "Gather and record data", "Determine the highest and best use", "Estimate the land value", "Estimate property value using applicable approaches", "Reconcile the final value estimate", "Complete and present the value report")

    /**
     * Filled slot texts in layout order, rebuilt by gradeAnswers on every submit.
     */
    private var mUserSelection = ArrayList<String>()
    /**
     * The first tapped button, bank or slot, waiting for a second tap; null means nothing is
     * highlighted.
     */
    private var mSelectedButton: DesignSystemButtonComponent? = null
    private var mSelectedItem = ""
    /**
     * Holds the bank row just looked up for removal; it is cleared right after each move.
     */
    private var mSelectedView: View? = null
    /**
     * Number of filled slots so far, which also names the next slot: with 1 filled, the new slot
     * is tagged answer_1 and numbered 2.
     */
    private var mSelectedAnswerCount = 0
    /**
     * Drops by one each time a bank row is moved into a slot.
     */
    private var mRemainingBankCount = TEST_BANK_ARRAY.size
    /**
     * Starts at 10, above the 0..9 indices that populateQuestionView assigns; clearing does not
     * reset it, so returned rows stay distinct from rebuilt rows.
     */
    private var mNextBankIndex = TEST_BANK_ARRAY.size // index of the next row returned to the bank; never reused
    private var mDistractorCount = 2

    /**
     * Resets the screen to its starting state and wires the listeners. It runs on view creation
     * and on clear, so it empties both layouts and the selection before adding rows; otherwise
     * rows would pile up.
     */
    private fun populateQuestionView() {
        // Find the layouts and components
        mQuestionText = mView!!.findViewById(R.id.questionTextView)
        mQuestionWebView = mView!!.findViewById(R.id.questionWebView)
        mQuestionImageView = mView!!.findViewById(R.id.questionImageView)
        mButtonLayout = mView!!.findViewById(R.id.buttonLayout)
        mAnswerBankAreaLayout = mView!!.findViewById(R.id.answerBankAreaLayout)
        mButtonLayout!!.removeAllViews()
        mButtonLayout!!.invalidate()
        mAnswerBankAreaLayout!!.removeAllViews()
        mAnswerBankAreaLayout!!.invalidate()
        mView!!.invalidate()
        mUserSelection.clear()
        mSelectedAnswerCount = 0
        mSelectedButton = null

        // Setup the results layout
        mResultContainer = mView!!.findViewById(R.id.questionResultContainer)
        // A click listener makes the panel clickable, so taps on it are consumed and don't reach
        // the views beneath; onClick has no branch for its id, so such taps do nothing.
        mResultContainer!!.setOnClickListener(this)
        mResultContainer!!.setOnTouchListener(this)

        // Get the result top bar, status and explanation views
        mResultTopBar = mResultContainer!!.findViewById<RelativeLayout>(R.id.questionResultTopBar)
        mResultStatus = mResultContainer!!.findViewById<DralavoTextView>(R.id.resultStatus)
        mResultExplanation = mResultContainer!!.findViewById<DralavoTextView>(R.id.resultExplanation)
        mSubmitAnswerButton = mView!!.findViewById<DesignSystemButtonComponent>(R.id.submitAnswerButton)
        mSubmitAnswerButton!!.setOnClickListener(this)
        mClearAnswerButton = mView!!.findViewById<DesignSystemButtonComponent>(R.id.clearAnswerButton)
        mClearAnswerButton!!.setOnClickListener(this)
        mContinueProgressButton = mView!!.findViewById<DesignSystemButtonComponent>(R.id.continueProgressButton)
        mContinueProgressButton!!.setOnClickListener(this)

        mScrollView = mView!!.findViewById(R.id.questionScrollview)
        // The image is loaded only when the address is neither empty nor the literal text null;
        // otherwise the image view is removed from the layout.
        if (mQuestionImageView != null && TEST_QUESTION_IMAGE != "" && TEST_QUESTION_IMAGE != "null") {
            Glide.with(this).load(TEST_QUESTION_IMAGE).into(mQuestionImageView!!)
        } else {
            mQuestionImageView?.visibility = View.GONE
        }
        // Text containing tag-like markup goes to the web view and plain text to the text view;
        // only one of the two is made visible.
        if (hasHTMLTags(TEST_QUESTION_TEXT)) {
            mQuestionText!!.visibility = View.GONE
            mQuestionWebView!!.visibility = View.VISIBLE
        } else {
            mQuestionText!!.visibility = View.VISIBLE
            mQuestionWebView!!.visibility = View.GONE
            mQuestionText!!.text = TEST_QUESTION_TEXT
        }
        val typedValue = TypedValue()

        // Create the bank elements
        for (i in TEST_BANK_ARRAY.indices) {

            // Create the answer zone
            if (i == 0) {
                // Only one answer slot exists at first, tagged answer_0 and numbered 1.; later
                // slots are appended as slots get filled.
                val answerSubview = LayoutInflater.from(context).inflate(R.layout.ordered_list_entry, null, false)
                val answerButton = answerSubview.findViewById<DesignSystemButtonComponent>(R.id.designSystemTextButtonComponent)
                val answerNumber = answerSubview.findViewById<DralavoTextView>(R.id.numberEntry)
                answerNumber.setVisibility(View.VISIBLE)
                answerNumber.text = (i + 1).toString() + "."
                answerSubview.tag = "answerContainer_$i"
                answerButton.tag = "answer_$i"
                answerButton.setOnClickListener(this)
                mButtonLayout!!.addView(answerSubview)
            }

            // Create the bank zone
            val bankSubview = LayoutInflater.from(context).inflate(R.layout.ordered_list_entry, null, false)
            val bankButton = bankSubview.findViewById<DesignSystemButtonComponent>(R.id.designSystemTextButtonComponent)
            // The container and the button share the index i, which is how onClick gets from a
            // tapped bank button to the row to remove: bank_3 leads to bankContainer_3.
            bankSubview.tag = "bankContainer_$i"
            bankButton.tag = "bank_$i"
            bankButton.text = TEST_BANK_ARRAY[i]
            bankButton.setOnClickListener(this)
            mAnswerBankAreaLayout!!.addView(bankSubview)
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // #Click listener methods
    ///////////////////////////////////////////////////////////////////////////////////////
    override fun onClick(view: View?) {
        // Piece in either a word bank or the answer area
        if (view != null && view.id == R.id.designSystemTextButtonComponent) {
            // Every list button shares this id, so the tag prefix bank_ or answer_ decides whether
            // the tap hit the bank or a slot.
            val bankSelection = view as DesignSystemButtonComponent
            if (mSelectedButton == null) {
                // First tap: highlight and remember the button, whichever list it is in.
                mSelectedButton = bankSelection
                mSelectedButton!!.setTextColor(resources.getColor(R.color.confident))
                mSelectedButton!!.background = resources.getDrawable(R.drawable.design_system_button_prototype_stretch_selected)
            } else {
                val previousSelectionTag = mSelectedButton!!.tag.toString()
                if (bankSelection.tag.toString().contains("bank_")) {
                    // Tags are strings, so comparing against the selected tag string matches only
                    // the same button.
                    if (bankSelection.tag == mSelectedButton!!.tag.toString()) { // Clicking the highlighted item again de-selects it
                        mSelectedButton!!.setTextColor(resources.getColor(R.color.defaultD))
                        mSelectedButton!!.background = resources.getDrawable(R.drawable.design_system_button_prototype_stretch)
                        mSelectedButton = null
                        mSelectedView = null
                        return
                    } else { // Place the word bank text into the selected slot, or swap texts if it already has one
                        // Takes the index after the underscore, e.g. bank_7 gives 7.
                        val selectedContainerID = bankSelection.tag.toString().split("_".toRegex()).toTypedArray()[1]
                        // An empty selected button, such as an empty slot tapped first, gets the
                        // bank text, and that bank row leaves the bank.
                        if (mSelectedButton!!.text == null || mSelectedButton!!.text == "") {
                            mSelectedButton!!.text = bankSelection.text
                            mSelectedView = mAnswerBankAreaLayout?.findViewWithTag<View>("bankContainer_$selectedContainerID")
                            mAnswerBankAreaLayout?.removeView(mSelectedView)
                            mRemainingBankCount--
                            mSelectedAnswerCount++
                            mSelectedButton!!.setTextColor(resources.getColor(R.color.defaultD))
                            mSelectedButton!!.background = resources.getDrawable(R.drawable.design_system_button_prototype_stretch)
                            mSelectedButton = null
                            mSelectedView = null
                            // Create a new answer slot after the last one
                            val answerSubview = LayoutInflater.from(context).inflate(R.layout.ordered_list_entry, null, false)
                            val answerButton = answerSubview.findViewById<DesignSystemButtonComponent>(R.id.designSystemTextButtonComponent)
                            val answerNumber = answerSubview.findViewById<DralavoTextView>(R.id.numberEntry)
                            answerNumber.visibility = View.VISIBLE
                            answerNumber.text = (mSelectedAnswerCount + 1).toString() + "."
                            // A new slot is appended after all existing slots, whichever slot was
                            // just filled; e.g. the count going from 2 to 3 appends answer_3
                            // numbered 4.
                            answerSubview.tag = "answerContainer_" + mSelectedAnswerCount
                            answerButton.tag = "answer_" + mSelectedAnswerCount
                            answerButton.setOnClickListener(this)
                            mButtonLayout!!.addView(answerSubview)
                        } else {
                            // The selected button already has text, so the two texts trade places
                            // and both rows stay put, whether the selected one is a slot or
                            // another bank row.
                            val clickedButtonText = bankSelection.text
                            bankSelection.text = mSelectedButton?.text
                            mSelectedButton?.text = clickedButtonText
                            mSelectedButton!!.setTextColor(resources.getColor(R.color.defaultD))
                            mSelectedButton!!.background = resources.getDrawable(R.drawable.design_system_button_prototype_stretch)
                            mSelectedButton = null
                            mSelectedView = null
                            return
                        }
                    }
                } else if (bankSelection.tag.toString().contains("answer_")) {
                    // Bank row first, slot second: the bank text goes into the slot and its row
                    // leaves the bank.
                    if (previousSelectionTag.contains("bank_")) { //move from bank to answer
                        // Filling an empty slot keeps a spare empty slot available by appending
                        // another one, numbered one past the new count.
                        if (bankSelection.text == null || bankSelection.text == "") {
                            val answerSubview = LayoutInflater.from(context).inflate(R.layout.ordered_list_entry, null, false)
                            val answerButton = answerSubview.findViewById<DesignSystemButtonComponent>(R.id.designSystemTextButtonComponent)
                            val subviewNumber = answerSubview.findViewById<DralavoTextView>(R.id.numberEntry)
                            mSelectedAnswerCount++
                            subviewNumber.visibility = View.VISIBLE
                            subviewNumber.text = (mSelectedAnswerCount + 1).toString() + "."
                            answerSubview.tag = "answerContainer_" + mSelectedAnswerCount
                            answerButton.tag = "answer_" + mSelectedAnswerCount
                            answerButton.setOnClickListener(this)
                            mButtonLayout!!.addView(answerSubview)
                        } else if (bankSelection.text != null || bankSelection.text != "") {
                            // Return the replaced answer text to the word bank
                            val answerSubview = LayoutInflater.from(context)
                                    .inflate(R.layout.ordered_list_entry, null, false)
                            // The slot's current text goes back into the bank as a new row at the
                            // bottom, because its original row was removed when it was placed.
                            val answerButton: DesignSystemButtonComponent = answerSubview
                                    .findViewById<DesignSystemButtonComponent>(R.id.designSystemTextButtonComponent)
                            // The returned row gets a bank index no other row has, so later
                            // lookups by "bankContainer_" find this row and no other.
                            answerSubview.tag = "bankContainer_" + mNextBankIndex
                            // E.g. the first returned row is tagged bank_10, and the counter moves
                            // to 11.
                            answerButton.setTag("bank_" + mNextBankIndex++)
                            answerButton.text = bankSelection.text
                            answerButton.setOnClickListener(this)
                            mAnswerBankAreaLayout!!.addView(answerSubview)
                        }
                        // Runs for both empty and filled slots, after any replaced text has been
                        // saved to the bank.
                        bankSelection.text = mSelectedButton?.text
                        // The index comes from the remembered selected tag, not from the slot, so
                        // the bank row that was tapped first is the one removed; its highlight
                        // needs no reset because the row itself is gone.
                        val selectedContainerID = previousSelectionTag.split("_".toRegex()).toTypedArray()[1]
                        mSelectedView = mAnswerBankAreaLayout?.findViewWithTag<View>("bankContainer_$selectedContainerID")
                        mAnswerBankAreaLayout?.removeView(mSelectedView)
                        mRemainingBankCount--
                        mSelectedButton = null
                        mSelectedView = null
                    } else {
                        // Slot first, slot second: tapping the same slot deselects it; otherwise
                        // the two slots trade texts, which reorders the list without touching the
                        // bank.
                        if (mSelectedButton!!.tag.toString().contains("answer_")) {
                            if (bankSelection.tag == mSelectedButton!!.tag) {
                                mSelectedButton!!.setTextColor(resources.getColor(R.color.defaultD))
                                mSelectedButton!!.background = resources.getDrawable(R.drawable.design_system_button_prototype_stretch)
                                mSelectedButton = null
                                mSelectedView = null
                            } else {
                                val clickedButtonText = bankSelection.text
                                bankSelection.text = mSelectedButton!!.text
                                mSelectedButton!!.text = clickedButtonText
                                mSelectedButton!!.setTextColor(resources.getColor(R.color.defaultD))
                                mSelectedButton!!.background = resources.getDrawable(R.drawable.design_system_button_prototype_stretch)
                                mSelectedButton = null
                                mSelectedView = null
                            }
                        }
                    }
                }
            }
        } else if (view != null && view.id == R.id.submitAnswerButton) {
            // Grading runs first to set the panel's colors and texts, so the panel slides in
            // already showing the result.
            gradeAnswers()
            val resultPanelAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.anim_enter_bottom)
            mResultContainer!!.startAnimation(resultPanelAnimation)
            mResultContainer!!.visibility = View.VISIBLE
            mResultContainer!!.setOnTouchListener(this)
            if (mScrollView != null) {
                mScrollView!!.scrollTo(0, mScrollView!!.bottom)
                // The posted fullScroll runs after the pending layout, once the newly visible
                // panel has a size, so the scroll reaches the real bottom.
                mScrollView!!.post { mScrollView!!.fullScroll(View.FOCUS_DOWN) }
            }
        } else if (view != null && view.id == R.id.continueProgressButton) {
            val resultPanelAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.anim_exit_bottom)
            mResultContainer!!.startAnimation(resultPanelAnimation)
            mResultContainer!!.setOnTouchListener(this)
            if (mScrollView != null) {
                mScrollView!!.scrollTo(0, mScrollView!!.top)
                // The panel is hidden in the posted block, after the exit animation has started;
                // this happens only when the scroll view was found.
                mScrollView!!.post {
                    mScrollView!!.fullScroll(ScrollView.FOCUS_UP)
                    mResultContainer!!.visibility = View.GONE
                }
            }
        } else if (view != null && view.id == R.id.clearAnswerButton) {
            // Clearing rebuilds everything from the test data, dropping every placement and
            // selection.
            populateQuestionView()
        }
    }

    /**
     * Reads the answer slots top to bottom, so the grade depends on the on-screen order.
     */
    fun gradeAnswers() {
        // Collect the text of each filled answer slot
        mUserSelection.clear()
        for (j in 0 until mButtonLayout!!.childCount) {
            val row = mButtonLayout!!.getChildAt(j)
            if (row is ViewGroup) {
                val answerButton: DesignSystemButtonComponent? = row.findViewById(R.id.designSystemTextButtonComponent)
                // Empty slots, such as the trailing spare slot, are skipped, so a gap between
                // filled slots doesn't affect the result.
                if (answerButton != null && answerButton.getText() != null && answerButton.getText().toString() != "") {
                    mUserSelection.add(answerButton.getText().toString())
                }
            }
        }

        // Go through the users selection vs. the array of correct answers
        if (mUserSelection == TEST_CORRECT_ORDER_ARRAY) { // Green
            mResultContainer!!.background = resources.getDrawable(R.drawable.gradient_question_correct)
            mResultTopBar!!.setBackgroundColor(resources.getColor(R.color.dralavo_aquamarine))
            val resultIcon = mResultContainer!!.findViewById<View>(R.id.resultIcon)
            resultIcon.background = resources.getDrawable(R.drawable.icon_correct)
            mResultStatus!!.text = "Correct"
            mResultExplanation!!.text = "Good job! That was the correct order."

        } else {
            mResultContainer!!.background = resources.getDrawable(R.drawable.gradient_question_incorrect)
            mResultTopBar!!.setBackgroundColor(resources.getColor(R.color.dralavo_watermelon))
            val resultIcon = mResultContainer!!.findViewById<View>(R.id.resultIcon)
            resultIcon.background = resources.getDrawable(R.drawable.icon_incorrect_white)
            mResultStatus!!.text = "Incorrect"
            mResultExplanation!!.text = "Sorry. That was not the correct order."
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // #View methods
    ///////////////////////////////////////////////////////////////////////////////////////
    fun hasHTMLTags(text: String?): Boolean {
        // find searches for a match anywhere in the text, so one tag-like span is enough: a
        // <b>x</b> gives true, while 3 < 4 gives false because no > closes it.
        val matcher = pattern.matcher(text)
        return matcher.find()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning false leaves the event unconsumed, so the view's own handling, including its
        // click listener, still runs.
        return false
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // #Member variables
    ///////////////////////////////////////////////////////////////////////////////////////
    companion object {
        /**
         * Tag under which onCreateView finds and replaces the toolbar fragment.
         */
        private var TAG_TOOLBAR_FRAGMENT = "toolbarFragmentTag"
    }

    /**
     * Matches < followed by any run of double-quoted text, single-quoted text or characters other
     * than quotes and >, then >; a quoted part may contain >, so <a title='x>y'> is one match.
     */
    private val HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>"
    /**
     * Compiled once per instance and reused by hasHTMLTags.
     */
    private val pattern: Pattern = Pattern.compile(HTML_PATTERN)
}
