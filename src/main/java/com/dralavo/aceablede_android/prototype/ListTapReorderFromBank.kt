/*
 * Runs an ordering quiz screen: the user arranges phrases into numbered answer slots, pulling
 * replacements from a bank of extra phrases, then submits them for grading. populateQuestionView
 * builds both lists from the in-class arrays and points every row button at onClick. onClick works
 * as a two-tap state machine around mSelectedButton: the first tap highlights a button, and the
 * second deselects it, swaps texts or moves a bank phrase into a slot. Rows are found again by
 * string tags, answer_i and bank_i on buttons with matching answerContainer_i and bankContainer_i
 * on their parents. gradeAnswers reads the slot texts top to bottom and compares them with
 * mCorrectOrderArray, and the submit and continue buttons slide the result panel in and out.
 */
package com.dralavo.aceablede_android.prototype

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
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
 * Acts as its own listener for the row buttons, the submit, clear and continue buttons and the
 * result panel, so onClick tells them apart by view id and then by tag.
 */
class ListTapReorderFromBank : Fragment(), View.OnClickListener, View.OnTouchListener {

    companion object {
        /**
         * Tag used to find and replace the toolbar child fragment, so recreating the view does not
         * stack a second toolbar.
         */
        private var TAG_TOOLBAR_FRAGMENT = "toolbarFragmentTag"
    }

    /**
     * Root inflated in onCreateView; populateQuestionView looks up every view through it, so it
     * must be set before that method runs.
     */
    private var mView: View? = null
    private var mToolbarFragment: DralavoToolbarFragment? = null
    private var mScreenLayout: RelativeLayout? = null
    private var mQuestionText: DralavoTextView? = null
    private var mQuestionWebView: WebView? = null
    private var mQuestionImageView: ImageView? = null
    private var mButtonLayout: LinearLayout? = null
    private var mAnswerBankAreaLayout: LinearLayout? = null
    private var mResultContainer: RelativeLayout? = null
    private var mResultTopBar: RelativeLayout? = null
    private var mResultStatus: DralavoTextView? = null
    private var mResultExplanation: DralavoTextView? = null
    private var mSubmitAnswerButton: DesignSystemButtonComponent? = null
    private var mClearAnswerButton: DesignSystemButtonComponent? = null
    private var mContinueProgressButton: DesignSystemButtonComponent? = null
    private var mScrollView: ScrollView? = null

    /**
     * Matches one tag: a < followed by any run of double-quoted text, single-quoted text or
     * characters other than quotes and >, then a closing >. Quoted parts may contain >, so <a
     * title="x>y"> matches as a single tag.
     */
    private val HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>"
    private val pattern = Pattern.compile(HTML_PATTERN)


    //////////////START TEST DATA///////////
    private var mQuestionImageUrl: String = ""
    private var mQuestionString = "Steps to Performing an Appraisal"

    /**
     * Phrases in display order: the first size minus mDistractorCount entries fill the numbered
     * slots and the rest start in the bank. With ten phrases and mDistractorCount 2, indices 0 to
     * 7 become answer_0 to answer_7, and indices 8 and 9 become bank_0 and bank_1.
     */
    private var mCarStartArray = arrayOf(
        "List the data needed",
        "Determine the highest and best use",
        "Estimate property value using applicable approaches",
        "Complete and present the value report",
        "Consult with broker on fair market value",
        "State the objective",
        "Gather and record data",
        "Estimate the land value",
        "Reconcile the final value estimate",
        "Create a survey of the land")

    /**
     * Expected slot texts from top to bottom; gradeAnswers reports correct only when the slots
     * hold exactly these eight strings in this order.
     */
    private var mCorrectOrderArray = arrayListOf(
        "State the objective",
        "List the data needed",
        "Gather and record data",
        "Determine the highest and best use",
        "Estimate the land value",
        "Estimate property value using applicable approaches",
        "Reconcile the final value estimate",
        "Complete and present the value report")

    /**
     * Slot texts collected by gradeAnswers, cleared at the start of each grading and on every
     * rebuild.
     */
    private var mUserSelection = ArrayList<String>()

    /**
     * Button highlighted by the first tap of a pair; while it is null, the next row tap selects
     * instead of acting.
     */
    private var mSelectedButton: DesignSystemButtonComponent? = null
    /**
     * Row container looked up so a bank row can be removed; set back to null after each completed
     * action.
     */
    private var mSelectedView : View? = null
    private var mSelectedItem = ""
    /**
     * Starts at the full phrase count and drops by one each time a bank row is removed because its
     * phrase went into a slot.
     */
    private var mRemainingBankCount = mCarStartArray.size
    /**
     * Starts at the phrase count, which is above every suffix populateQuestionView hands out (0 up
     * to mDistractorCount minus 1), and it is not reset on rebuild, so returned rows never collide
     * with the initial bank rows.
     */
    private var mNextBankIndex = mCarStartArray.size // index of the next row returned to the bank; never reused
    /**
     * Number of trailing phrases in mCarStartArray that start in the bank instead of a slot.
     */
    private var mDistractorCount = 2

    ////////////END TEST DATA///////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and so its fields, across configuration changes; onCreateView still
        // rebuilds the rows from the arrays each time.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_list_reorder_from_bank, container, false)

        // Add transaction for toolbar
        var fm = fragmentManager
        // fragmentManager is null when the fragment isn't attached, and then no toolbar is added.
        if (fm != null) {
            mToolbarFragment = fm.findFragmentByTag(TAG_TOOLBAR_FRAGMENT) as DralavoToolbarFragment?

            var newTransaction = fm.beginTransaction()
            // Removing any toolbar already under the tag in the same transaction that adds the new
            // one leaves a single toolbar in toolbarLayout.
            if (mToolbarFragment != null) {
                newTransaction.remove(mToolbarFragment!!)
                mToolbarFragment = null
            }

            mToolbarFragment = DralavoToolbarFragment.newInstance(DralavoToolbarFragment.EToolbarNavigationType.DASH, "")
            newTransaction.add(R.id.toolbarLayout, mToolbarFragment!!, TAG_TOOLBAR_FRAGMENT)
            // commit is asynchronous, so the toolbar is attached after this method returns.
            newTransaction.commit()
        }

        mScreenLayout = mView!!.findViewById(R.id.screenLayout)

        // Must follow inflation, since every lookup in it goes through mView.
        populateQuestionView()

        return mView
    }

    /**
     * Binds all views and rebuilds both lists from the arrays, so it serves both the first display
     * and the clear button's reset. Removing the old children first keeps repeated calls from
     * appending duplicate rows.
     */
    private fun populateQuestionView() {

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


        // Drops any graded selection and highlighted button so a rebuilt screen starts ungraded.
        mUserSelection.clear()
        mSelectedButton = null

        mResultContainer = mView!!.findViewById(R.id.questionResultContainer)
        // The result panel takes clicks and touches; onTouch returns false, so touches never block
        // the click handling.
        mResultContainer!!.setOnClickListener(this)
        mResultContainer!!.setOnTouchListener(this)
        mResultTopBar = mResultContainer!!.findViewById(R.id.questionResultTopBar)
        mResultStatus = mResultContainer!!.findViewById(R.id.resultStatus)
        mResultExplanation = mResultContainer!!.findViewById(R.id.resultExplanation)

        mSubmitAnswerButton = mView!!.findViewById(R.id.submitAnswerButton)
        mSubmitAnswerButton!!.setOnClickListener(this)

        mClearAnswerButton = mView!!.findViewById(R.id.clearAnswerButton)
        mClearAnswerButton!!.setOnClickListener(this)

        mContinueProgressButton = mView!!.findViewById(R.id.continueProgressButton)
        mContinueProgressButton!!.setOnClickListener(this)

        mScrollView = mView!!.findViewById(R.id.questionScrollview)

        // Check for Image
        if (mQuestionImageView != null && mQuestionImageUrl != "" && mQuestionImageUrl != "null") {
            Glide.with(this).load(mQuestionImageUrl).into(mQuestionImageView!!)
        } else {
            mQuestionImageView?.visibility = View.GONE
        }

        //Check for embedded HTML Tags
        if (hasHTMLTags(mQuestionString)) {
            mQuestionText!!.visibility = View.GONE
            mQuestionWebView!!.visibility = View.VISIBLE
        } else { //DO THE NORMAL THING -- INFLATE(BIND) IT TO THE TEXT VIEW
            mQuestionText!!.visibility = View.VISIBLE
            mQuestionWebView!!.visibility = View.GONE
            mQuestionText!!.text = mQuestionString
        }


        TypedValue()

        // Each phrase becomes one inflated ordered_list_entry row. The two conditions below are
        // complementary, so every index lands in exactly one of the two lists.
        for (i in 0 until mCarStartArray.size) {

            // Slot rows show a 1-based number and use the phrase index in their tags; index 0 gets
            // answerContainer_0, answer_0 and the label 1.
            if (i < mCarStartArray.size - mDistractorCount) {
                val inflatedLayout = LayoutInflater.from(context).inflate(R.layout.ordered_list_entry, null, false)
                val designSystemUIButton = inflatedLayout.findViewById<DesignSystemButtonComponent>(R.id.designSystemTextButtonComponent)
                val numberEntry = inflatedLayout.findViewById<DralavoTextView>(R.id.numberEntry)
                numberEntry.visibility = View.VISIBLE
                numberEntry.text = "${i + 1}."
                inflatedLayout.tag = "answerContainer_${i}"
                designSystemUIButton.tag = "answer_${i}"
                designSystemUIButton.text = mCarStartArray[i]
                designSystemUIButton.setOnClickListener(this)
                mButtonLayout!!.addView(inflatedLayout)
            }

            // Bank suffixes restart at zero by subtracting the slot count: with ten phrases and
            // two distractors, index 8 gives bank_0 and index 9 gives bank_1. onClick rebuilds
            // bankContainer_ plus a button's suffix to find and remove that row.
            if (i >= mCarStartArray.size - mDistractorCount) {
                val inflatedLayout = LayoutInflater.from(context).inflate(R.layout.ordered_list_entry, null, false)
                val designSystemUIButton = inflatedLayout.findViewById<DesignSystemButtonComponent>(R.id.designSystemTextButtonComponent)
                inflatedLayout.tag = "bankContainer_${i - (mCarStartArray.size - mDistractorCount)}"
                designSystemUIButton.tag = "bank_${i - (mCarStartArray.size - mDistractorCount)}"
                designSystemUIButton.text = mCarStartArray[i]
                designSystemUIButton.setOnClickListener(this)
                mAnswerBankAreaLayout!!.addView(inflatedLayout)
            }
        }
    }

    /**
     * Row buttons all share the id designSystemTextButtonComponent, so they are told apart by tag
     * prefix, while the other buttons are told apart by id. Each row branch that acts on a second
     * tap ends by setting mSelectedButton back to null, so the next tap starts a new pair.
     */
    override fun onClick(view: View?) {
        if (view != null && view.id == R.id.designSystemTextButtonComponent) {

            //Initialize Button
            val clickedButton = view as DesignSystemButtonComponent

            //Nothing selected yet: select the clicked button
            if (mSelectedButton == null) {

                mSelectedButton = view
                //TEST SELECTED COLOR
                mSelectedButton!!.setTextColor(this.resources.getColor(R.color.confident))
                mSelectedButton!!.setBackgroundDrawable(this.resources.getDrawable(R.drawable.design_system_button_prototype_stretch_selected))

            } else {

                // Tags are compared as strings; the part after the underscore is the row's index
                // suffix.
                val selectedButtonTagString = mSelectedButton!!.tag.toString()
                val clickedButtonTagString = view.tag.toString()

                //If clicked button is an item from the ANSWER BANKAREA add neighboring array item and remove from answer bank
                if (clickedButtonTagString.contains("bank_")) {
                    // Tapping the highlighted bank row again cancels the selection and restores
                    // the default look.
                    if (view.tag == "${mSelectedButton!!.tag}") {
                        mSelectedButton!!.setTextColor(this.resources.getColor(R.color.defaultD))
                        mSelectedButton!!.setBackgroundDrawable(this.resources.getDrawable(R.drawable.design_system_button_prototype_stretch))
                        mSelectedButton = null
                        mSelectedView = null
                        return
                    } else {
                        // Suffix of the tapped bank row, for example 1 for bank_1, used to find
                        // its bankContainer_1 parent.
                        val bankSelectionClickedIndexString = view.tag.toString().split("_")[1]

                        // An empty highlighted button takes the bank phrase, and the bank row is
                        // removed instead of receiving anything back.
                        if (mSelectedButton!!.text == null || mSelectedButton!!.text == "") {
                            mSelectedButton?.text = view.text
                            mSelectedView = mAnswerBankAreaLayout?.findViewWithTag("bankContainer_${bankSelectionClickedIndexString}")
                            mAnswerBankAreaLayout?.removeView(mSelectedView)
                            mRemainingBankCount = mRemainingBankCount - 1
                            mSelectedButton!!.setTextColor(this.resources.getColor(R.color.defaultD))
                            mSelectedButton!!.setBackgroundDrawable(this.resources.getDrawable(R.drawable.design_system_button_prototype_stretch))
                            mSelectedButton = null
                            mSelectedView = null
                            return
                        }
                        else if (mSelectedButton!!.text != null && mSelectedButton!!.text != "") {
                            val tempText = view.text
                            view.text = mSelectedButton?.text
                            mSelectedButton?.text = tempText
                            mSelectedButton!!.setTextColor(this.resources.getColor(R.color.defaultD))
                            mSelectedButton!!.setBackgroundDrawable(this.resources.getDrawable(R.drawable.design_system_button_prototype_stretch))
                            mSelectedButton= null
                            mSelectedView = null
                            return
                        }

                    }
                }
                //If clicked button is an item from the ANSWER ARRAY swap position of neighboring array item
                else if (clickedButtonTagString.contains("answer_")) {

                    // Suffix of the highlighted button, used only when it is a bank row, to find
                    // that row for removal.
                    val selectedIndexString = selectedButtonTagString.split("_")[1]
                    // Moving a bank phrase into a slot: its text is copied into the slot, then the
                    // highlighted bank row is removed, so the phrase is shown only in the slot.
                    if (selectedButtonTagString.contains("bank_")) {
                        // If the target slot already holds text, that text returns to the bank as
                        // a new row before it is overwritten. Its tag suffix is mNextBankIndex,
                        // an index no other row has.
                        if(view.text != null && view.text!! != ""){
                            val inflatedLayout = LayoutInflater.from(context).inflate(R.layout.ordered_list_entry, null, false)
                            val designSystemUIButton = inflatedLayout.findViewById<DesignSystemButtonComponent>(R.id.designSystemTextButtonComponent)
                            inflatedLayout.tag = "bankContainer_${mNextBankIndex}"
                            // The post-increment puts the current value in the button tag and then
                            // advances it, so container and button share a suffix, for example 10
                            // for the first returned row.
                            designSystemUIButton.tag = "bank_${mNextBankIndex++}"
                            designSystemUIButton.text = view.text
                            designSystemUIButton.setOnClickListener(this)
                            mAnswerBankAreaLayout!!.addView(inflatedLayout)
                        }

                        view.text = mSelectedButton?.text
                        mSelectedView = mAnswerBankAreaLayout?.findViewWithTag("bankContainer_${selectedIndexString}")
                        mAnswerBankAreaLayout?.removeView(mSelectedView)
                        mRemainingBankCount = mRemainingBankCount - 1
                        // No color reset is needed here, because the highlighted button left the
                        // screen together with its bank row.
                        mSelectedButton = null
                        mSelectedView = null

                    } else if (mSelectedButton!!.tag.toString().contains("answer_")) {
                        // Tapping the highlighted slot again only deselects it.
                        if (view.tag == mSelectedButton?.tag) {
                            mSelectedButton!!.setTextColor(this.resources.getColor(R.color.defaultD))
                            mSelectedButton!!.setBackgroundDrawable(this.resources.getDrawable(R.drawable.design_system_button_prototype_stretch))
                            mSelectedButton = null
                            mSelectedView = null
                        } else {

                            //Set tempText to the current button text value
                            val tempText = view.text
                            //Swap selected text with user selection
                            view.text = mSelectedButton?.text
                            //Set the clicked text to the temp var
                            mSelectedButton?.text = tempText

                            // Slot buttons keep their tags and only their texts move, so tags keep
                            // marking position while texts carry the user's order.
                            mSelectedButton!!.setTextColor(this.resources.getColor(R.color.defaultD))
                            mSelectedButton!!.setBackgroundDrawable(this.resources.getDrawable(R.drawable.design_system_button_prototype_stretch))
                            mSelectedButton= null
                            mSelectedView = null
                        }

                    }
                }
            }
        }
        else if (view != null && view.id == R.id.submitAnswerButton) {

            // Grading runs before the panel is shown, so the panel appears with the new status,
            // colors and icon.
            gradeAnswers()

            val anim = AnimationUtils.loadAnimation(this.context, R.anim.anim_enter_bottom)
            mResultContainer!!.startAnimation(anim)
            mResultContainer!!.visibility = View.VISIBLE
            mResultContainer!!.setOnTouchListener(this)

            // scrollTo jumps at once using the current bottom; the posted fullScroll runs later on
            // the main thread, giving the newly visible panel a chance to be laid out so the
            // scroll reaches its end.
            mScrollView?.let {
                it.scrollTo(0, it.bottom)
                it.post{
                    it.fullScroll(View.FOCUS_DOWN)
                }
            }
        }
        else if (view != null && view.id == R.id.continueProgressButton) {

            //Animate results out
            val anim = AnimationUtils.loadAnimation(this.context, R.anim.anim_exit_bottom)
            // The exit animation starts while the panel is still visible; it is hidden only in the
            // posted callback, after the scroll back to the top.
            mResultContainer!!.startAnimation(anim)
            mResultContainer!!.setOnTouchListener(this)

            mScrollView?.let {
                it.scrollTo(0, it.top)
                it.post{
                    it.fullScroll(View.FOCUS_UP)
                    mResultContainer!!.visibility = View.GONE
                }
            }

        }
        else if (view != null && view.id == R.id.clearAnswerButton) {
            // Clear rebuilds both lists from the arrays, undoing every move and swap;
            // mNextBankIndex keeps counting up.
            populateQuestionView()
        }

    }

    /**
     * Reads the slot buttons in layout order, skipping rows without a button or with empty text,
     * and reports correct only on an exact list match: equal length and equal text at every
     * position. Swapping two neighboring slots in an otherwise right order gives Incorrect. Writes
     * status text, colors and icon into the result panel, which the caller then shows.
     */
    fun gradeAnswers() {

        mUserSelection.clear()
        for (i in 0 until mButtonLayout!!.childCount) {

            val linearLayout = mButtonLayout!!.getChildAt(i)

            if (linearLayout is ViewGroup) {
                val designSystemButtonComponent = linearLayout.findViewById<DesignSystemButtonComponent>(R.id.designSystemTextButtonComponent)
                //If not an empty button
                if (designSystemButtonComponent != null && designSystemButtonComponent.text != null && designSystemButtonComponent.text.toString() != "") {
                    mUserSelection.add(i, designSystemButtonComponent.text.toString())
                }
            }
        }

        //If CORRECT
        if ( mUserSelection == mCorrectOrderArray ) {
            mResultContainer!!.background = resources.getDrawable(R.drawable.gradient_question_correct)
            mResultTopBar!!.setBackgroundColor(resources.getColor(R.color.dralavo_aquamarine))
            mResultContainer!!.findViewById<View>(R.id.resultIcon).background = resources.getDrawable(R.drawable.icon_correct)
            mResultStatus!!.text = "Correct"
            mResultExplanation!!.text = "That was the correct order."
        }
        //If INCORRECT
        else {
            mResultContainer!!.background = resources.getDrawable(R.drawable.gradient_question_incorrect)
            mResultTopBar!!.setBackgroundColor(resources.getColor(R.color.dralavo_watermelon))
            mResultContainer!!.findViewById<View>(R.id.resultIcon).background = resources.getDrawable(R.drawable.icon_incorrect_white)
            mResultStatus!!.text = "Incorrect"
            mResultExplanation!!.text = "Sorry. That was not the correct order."
        }

    }

    /**
     * True when any part of the text matches HTML_PATTERN, because find does not need the whole
     * string to match. The current question has no < and returns false, while "a <b>bold</b> word"
     * returns true.
     */
    fun hasHTMLTags(text: String): Boolean {
        val matcher = pattern.matcher(text)
        return matcher.find()

    }

    /**
     * Returning false leaves every touch unconsumed, so the result panel's click handling still
     * runs.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
    }

}
