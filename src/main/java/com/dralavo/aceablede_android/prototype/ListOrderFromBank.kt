/*
 * Shows an ordering question in which step texts are picked from a bank of rows and placed into
 * numbered slots, then graded against a fixed correct sequence. onCreateView swaps in a fresh
 * toolbar fragment and calls populateQuestionView, which rebuilds the slots and the bank from
 * mCarStartArray and wires their buttons to onClick. onClick follows a two-tap pattern held in
 * mSelectedButton: the first tap highlights a button, and the second moves, swaps or returns text
 * between slot and bank rows, parsing the index from each button's tag to find its container. The
 * submit button calls gradeAnswers and animates the result panel in, continue animates it out, and
 * clear calls populateQuestionView again.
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
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dralavo.aceablede_android.R
import com.dralavo.aceablede_android.fragment.DralavoToolbarFragment
import com.dralavo.aceablede_android.ui.DralavoTextView
import com.dralavo.core.ui.DesignSystemButtonComponent
import com.bumptech.glide.Glide
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Acts as its own click and touch listener, so every slot, bank and action button shares one
 * onClick that branches on the view id and then on the tag prefix.
 */
class ListOrderFromBank : Fragment(), View.OnClickListener, View.OnTouchListener {
    private var mQuestionText: DralavoTextView? = null
    private var mQuestionWebView: WebView? = null
    private var mQuestionImageView: ImageView? = null
    /**
     * Matches a '<' followed by any run of double-quoted text, single-quoted text or characters
     * other than quotes and '>', then a closing '>'; "<b>" matches, while "a < b" has no closing
     * bracket and does not.
     */
    private val HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>"
    private val pattern: Pattern = Pattern.compile(HTML_PATTERN)
    private var mButtonLayout: LinearLayout? = null
    private var mContinueProgressButton: DesignSystemButtonComponent? = null
    private var mClearAnswerButton: DesignSystemButtonComponent? = null

    private var mResultContainer: RelativeLayout? = null
    private var mResultTopBar: RelativeLayout? = null
    private var mResultStatus: DralavoTextView? = null
    private var mResultExplanation: DralavoTextView? = null;
    private var mSubmitAnswerButton: DesignSystemButtonComponent? = null;
    private var mScrollView: ScrollView? = null
    private var mToolbarFragment: DralavoToolbarFragment? = null
    private var mScreenLayout: RelativeLayout? = null
    private var mView: View? = null
    private var mQuestionImageUrl = ""
    private var mQuestionString = "Steps to Performing an Appraisal";
    /**
     * Holds the first tapped button of a two-tap move and is null whenever no move is pending;
     * every branch that finishes a move resets it.
     */
    private var mSelectedButton: DesignSystemButtonComponent? = null
    /**
     * Briefly points at a bank row being removed and is cleared in the same branch.
     */
    private var mSelectedView: View? = null
    private var mAnswerBankAreaLayout: LinearLayout? = null;
    /**
     * Ten bank entries; the first ten minus mDistractorCount of them get a numbered slot, and the
     * two entries absent from mCorrectOrderArray are the ones that can never be right.
     */
    private var mCarStartArray = arrayOf<String?>(
        "List the data needed",
        "Determine the highest and best use",
        "Estimate property value using applicable approaches",
        "Complete and present the value report",
        "Consult with broker on fair market value",
        "State the objective",
        "Gather and record data",
        "Estimate the land value",
        "Reconcile the final value estimate",
        "Create a survey of the land",
    );

    /**
     * Expected slot texts from top to bottom; gradeAnswers compares against this with list
     * equality, so both the count and the order of entries must match.
     */
    private var mCorrectOrderArray: ArrayList<String> = arrayListOf<String>(
        "State the objective",
        "List the data needed",
        "Gather and record data",
        "Determine the highest and best use",
        "Estimate the land value",
        "Estimate property value using applicable approaches",
        "Reconcile the final value estimate",
        "Complete and present the value report",
    );

    /**
     * Rebuilt by each gradeAnswers call from the non-empty slot texts.
     */
    private var mUserSelection: ArrayList<String> = arrayListOf();

    private var mSelectedItem: String = "";

    /**
     * Decremented each time a bank row is moved into a slot.
     */
    private var mRemainingBankCount = mCarStartArray.size;
    private var mNextBankIndex = mCarStartArray.size // index of the next row returned to the bank; never reused
    /**
     * Number of bank rows without a slot: with 10 entries and 2 distractors, the slots are
     * numbered 1. to 8.
     */
    private var mDistractorCount = 2;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the fragment instance, and so these fields, across configuration changes, while
        // the view is still inflated again through onCreateView.
        setRetainInstance(true);
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_list_order_bank, container, false)

        // Any toolbar fragment left under the same tag is removed in the same transaction that
        // adds the new one, so only one is attached to toolbarLayout.
        val fragmentManager: FragmentManager? = this.fragmentManager
        fragmentManager?.let {
            mToolbarFragment =
                fragmentManager.findFragmentByTag(TAG_TOOLBAR_FRAGMENT) as DralavoToolbarFragment?
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            if (null != mToolbarFragment) {
                fragmentTransaction.remove(mToolbarFragment!!)
                mToolbarFragment = null
            }
            mToolbarFragment =
                DralavoToolbarFragment.newInstance(DralavoToolbarFragment.EToolbarNavigationType.DASH,
                    "")
            fragmentTransaction.add(R.id.toolbarLayout, mToolbarFragment!!, TAG_TOOLBAR_FRAGMENT)
            fragmentTransaction.commit()
        }

        mScreenLayout = mView!!.findViewById<RelativeLayout>(R.id.screenLayout)
        populateQuestionView()

        return mView
    }

    /**
     * Looks up all views and rebuilds both lists from scratch; it is called on first creation and
     * again by the clear button, so it must leave no rows from an earlier pass.
     */
    private fun populateQuestionView() {
        mQuestionText = mView!!.findViewById<DralavoTextView>(R.id.questionTextView)
        mQuestionWebView = mView!!.findViewById<WebView>(R.id.questionWebView)
        mQuestionImageView = mView!!.findViewById<ImageView>(R.id.questionImageView)
        mButtonLayout = mView!!.findViewById<LinearLayout>(R.id.buttonLayout)
        mAnswerBankAreaLayout = mView!!.findViewById<LinearLayout>(R.id.answerBankAreaLayout)
        // Both containers are emptied before rows are added again; otherwise a clear would append
        // a second set of slots and bank rows.
        mButtonLayout!!.removeAllViews()
        mButtonLayout!!.invalidate()
        mAnswerBankAreaLayout!!.removeAllViews()
        mAnswerBankAreaLayout!!.invalidate()
        mView!!.invalidate()
        // A clear rebuilds every slot and bank row from mCarStartArray. The previous selection
        // list is emptied here so grading starts fresh, and a highlighted button of the old rows
        // is dropped.
        mUserSelection.clear()
        mSelectedButton = null

        mResultContainer =
            mView!!.findViewById<RelativeLayout>(R.id.questionResultContainer)
        // This fragment's onClick matches none of its branches for the result container's id, so
        // taps on the panel itself change nothing.
        mResultContainer!!.setOnClickListener(this)
        mResultContainer!!.setOnTouchListener(this)

        mResultTopBar = mResultContainer!!.findViewById<RelativeLayout>(R.id.questionResultTopBar)
        mResultStatus = mResultContainer!!.findViewById<DralavoTextView>(R.id.resultStatus)
        mResultExplanation = mResultContainer!!.findViewById<DralavoTextView>(R.id.resultExplanation)

        mSubmitAnswerButton =
            mView!!.findViewById<DesignSystemButtonComponent>(R.id.submitAnswerButton)
        mSubmitAnswerButton!!.setOnClickListener(this);

        mClearAnswerButton =
            mView!!.findViewById<DesignSystemButtonComponent>(R.id.clearAnswerButton)
        mClearAnswerButton!!.setOnClickListener(this);

        mContinueProgressButton =
            mView!!.findViewById<DesignSystemButtonComponent>(R.id.continueProgressButton)
        mContinueProgressButton!!.setOnClickListener(this)

        mScrollView = mView!!.findViewById<ScrollView>(R.id.questionScrollview)

        // The image is loaded with Glide only for a non-empty URL that is not the literal text
        // "null"; otherwise the image view is hidden.
        if (mQuestionImageView != null
            && mQuestionImageUrl != ""
            && mQuestionImageUrl != "null"
        ) {
            Glide.with(this)
                .load(mQuestionImageUrl)
                .into(mQuestionImageView!!)
        } else {
            mQuestionImageView?.setVisibility(View.GONE);
        }

        // Text containing a tag-like sequence switches to the web view; plain text goes into the
        // text view.
        if (hasHTMLTags(mQuestionString)) {
            mQuestionText!!.visibility = View.GONE
            mQuestionWebView!!.setVisibility(View.VISIBLE)
        } else {
            mQuestionText!!.setVisibility(View.VISIBLE)
            mQuestionWebView!!.setVisibility(View.GONE)
            mQuestionText!!.setText(mQuestionString)
        }

        val outValue = TypedValue()

        // Each index gets a bank row, but only indices below size minus mDistractorCount also get
        // a slot, so 10 entries yield slots answer_0..answer_7 and rows bank_0..bank_9.
        for (i in mCarStartArray.indices) {
if(i < mCarStartArray.size - mDistractorCount){
            val vi = LayoutInflater.from(getContext())
            val v = vi.inflate(R.layout.ordered_list_entry, null, false);
            val radioButton: DesignSystemButtonComponent =
                v.findViewById(R.id.designSystemTextButtonComponent)
            val numberEntry: DralavoTextView =
                v.findViewById(R.id.numberEntry)
            numberEntry.visibility  = View.VISIBLE;
            // Slot labels are 1-based, so index 0 shows as "1.".
            numberEntry.setText("" + (i + 1) + ".")
            v.setTag("answerContainer_" + i);
            radioButton.setTag("answer_" + i);
            radioButton.setOnClickListener(this)

            mButtonLayout!!.addView(v);
            }
            //alocate data space and add a tag so we can isolate later
            val vi = LayoutInflater.from(getContext())
            val v = vi.inflate(R.layout.ordered_list_entry, null, false);
            val radioButton: DesignSystemButtonComponent =
                v.findViewById(R.id.designSystemTextButtonComponent)
            // The container tag and the button tag share index i, which lets onClick map a tapped
            // bank button back to the row it must remove.
            v.setTag("bankContainer_" + i);
            radioButton.setTag("bank_" + i);
            radioButton.text = mCarStartArray[i]
            radioButton.setOnClickListener(this)
            mAnswerBankAreaLayout!!.addView(v);
        }
    }

    /**
     * Slot and bank buttons share one view id and are told apart only by their "answer_" or
     * "bank_" tag prefixes.
     */
    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.designSystemTextButtonComponent) {
            var actualView: DesignSystemButtonComponent = v as DesignSystemButtonComponent

            // First tap of a move: highlight the button and wait; nothing moves until a second
            // button is tapped.
            if (mSelectedButton == null) {
                mSelectedButton = actualView
                mSelectedButton!!.setTextColor(requireContext().resources.getColor(R.color.confident))
                mSelectedButton!!.setBackgroundDrawable(
                    requireContext().resources.getDrawable(R.drawable.design_system_button_prototype_stretch_selected))
            } else {
                // The selected button's tag is read before any branch, because a slot tap parses
                // the bank index from it rather than from the tapped button.
                var selectedTag: String = mSelectedButton!!.getTag().toString()

                // Second tap on a bank button: tapping the same one again deselects it, and any
                // other bank button either swaps text with the selection or fills it.
                if(actualView.getTag().toString().contains("bank_")) {
                    if(actualView.getTag().equals(mSelectedButton?.getTag().toString())) {
                        mSelectedButton!!.setTextColor(requireContext().resources.getColor(R.color.defaultD))
                        mSelectedButton!!.setBackgroundDrawable(
                            requireContext().resources.getDrawable(R.drawable.design_system_button_prototype_stretch))
                        mSelectedButton = null
                        mSelectedView = null
                    } else {
                        // For "bank_7" the split gives ["bank", "7"], so the row looked up below
                        // is "bankContainer_7".
                        var splitStr = actualView.getTag().toString().split("_").toTypedArray()
                        var bankIndex: String = splitStr.get(1)

                        // A selection that already has text swaps texts with the tapped bank
                        // button, so no row is added or removed.
                        if(mSelectedButton!!.getText() != null && mSelectedButton!!.getText() != "") {
                            var clickedButtonText: CharSequence? = actualView.getText()

                            actualView.setText(mSelectedButton?.getText())
                            mSelectedButton?.setText(clickedButtonText)

                            mSelectedButton!!.setTextColor(requireContext().resources.getColor(R.color.defaultD))
                            mSelectedButton!!.setBackgroundDrawable(
                                requireContext().resources.getDrawable(R.drawable.design_system_button_prototype_stretch))
                            mSelectedButton = null
                            mSelectedView = null
                        } else {
                            // An empty selection, such as an empty slot, takes the bank text and
                            // the tapped bank row is removed, so each text sits in only one place.
                            mSelectedButton?.setText(actualView.getText())
                            mSelectedView =
                                mAnswerBankAreaLayout?.findViewWithTag("bankContainer_" + bankIndex)
                            mAnswerBankAreaLayout?.removeView(mSelectedView)

                            mRemainingBankCount--

                            mSelectedButton!!.setTextColor(requireContext().resources.getColor(R.color.defaultD))
                            mSelectedButton!!.setBackgroundDrawable(
                                requireContext().resources.getDrawable(R.drawable.design_system_button_prototype_stretch))
                            mSelectedButton = null
                            mSelectedView = null
                        }
                        return;


                     }
                }
                else
                if(actualView.getTag().toString().contains("answer_")) {
                    // Second tap on a slot: here the index comes from the selected button, since a
                    // bank selection is the row to remove.
                    var splitStr = selectedTag.split("_").toTypedArray()
                    var bankIndex: String = splitStr.get(1)

                    // A bank button followed by a slot moves that bank text into the slot; a slot
                    // followed by a slot swaps or deselects.
                    if (selectedTag.contains("bank_")) {
                        // Return the answer's previous text to the bank before filling it
                        if(actualView.getText() != null && actualView.getText() != "") {
                            val vi = LayoutInflater.from(getContext())
                            val v = vi.inflate(R.layout.ordered_list_entry, null, false);
                            val radioButton: DesignSystemButtonComponent =
                                v.findViewById(R.id.designSystemTextButtonComponent)
                            // The returned text gets a bank index no other row has, so a later
                            // lookup of "bankContainer_" plus the index parsed from its tag finds
                            // and removes this entry.
                            v.setTag("bankContainer_" + mNextBankIndex);
                            // The post-increment uses the current index for this row and advances
                            // the counter, so the first returned row is bank_10, the next bank_11.
                            radioButton.setTag("bank_" + mNextBankIndex++);
                            radioButton.text = actualView.getText()
                            radioButton.setOnClickListener(this)

                            mAnswerBankAreaLayout!!.addView(v);
                        }

                        // The slot takes the selected bank text, then the selected bank row, found
                        // through its own tag index, is removed; its highlight is not reset
                        // because its row is gone.
                        actualView.setText(mSelectedButton?.getText())
                        mSelectedView =
                            mAnswerBankAreaLayout?.findViewWithTag("bankContainer_" + bankIndex)
                        mAnswerBankAreaLayout?.removeView(mSelectedView)

                        mRemainingBankCount--


                        mSelectedButton = null
                        mSelectedView = null
                    } else {
                        // Tapping the same slot twice deselects it; two different slots exchange
                        // texts, empty text included.
                        if(mSelectedButton?.getTag()?.toString()?.contains("answer_")!!) {
                            if (actualView.getTag().equals(mSelectedButton?.getTag())) {
                                mSelectedButton!!.setTextColor(requireContext().resources.getColor(R.color.defaultD))
                                mSelectedButton!!.setBackgroundDrawable(
                                    requireContext().resources.getDrawable(R.drawable.design_system_button_prototype_stretch))
                                mSelectedButton = null
                                mSelectedView = null
                            } else {
                                var clickedButtonText: CharSequence? = actualView.getText()
                                actualView.setText(mSelectedButton?.getText())
                                mSelectedButton?.setText(clickedButtonText)

                                mSelectedButton!!.setTextColor(requireContext().resources.getColor(R.color.defaultD))
                                mSelectedButton!!.setBackgroundDrawable(
                                    requireContext().resources.getDrawable(R.drawable.design_system_button_prototype_stretch))
                                mSelectedButton = null
                                mSelectedView = null
                            }
                        }
                     }
                }
            }
        } else if (v != null && v.id == R.id.submitAnswerButton) {
            // Grading fills the result texts and colours before the panel becomes visible, so it
            // never shows stale content.
            gradeAnswers();

            val anim: Animation =
                AnimationUtils.loadAnimation(getContext(), R.anim.anim_enter_bottom)
            mResultContainer!!.startAnimation(anim)
            mResultContainer!!.setVisibility(View.VISIBLE)
            mResultContainer!!.setOnTouchListener(this)

            if (mScrollView != null) {
                // The direct scroll uses the current bottom, and the posted fullScroll runs after
                // the newly visible panel has been laid out so the view reaches its real end.
                mScrollView!!.scrollTo(0, mScrollView!!.bottom)
                    mScrollView!!.post(object : Runnable {
                        override fun run() {
                            mScrollView!!.fullScroll(ScrollView.FOCUS_DOWN)
                        }
                    })
            }
        } else if (v != null && v.id == R.id.continueProgressButton) {
            // The exit animation starts while the panel is still visible; it is hidden only in the
            // posted runnable, after the scroll to the top.
            val anim: Animation =
                AnimationUtils.loadAnimation(getContext(), R.anim.anim_exit_bottom)
            mResultContainer!!.startAnimation(anim)
            mResultContainer!!.setOnTouchListener(this)

            if (mScrollView != null) {
                mScrollView!!.scrollTo(0, mScrollView!!.top)
                mScrollView!!.post(object : Runnable {
                    override fun run() {
                        mScrollView!!.fullScroll(ScrollView.FOCUS_UP)
                        mResultContainer!!.visibility = View.GONE

                    }
                })
            }
        } else if (v != null && v.getId() == R.id.clearAnswerButton) {
            // Rebuilds every slot and bank row from the start array, dropping all placements made
            // so far.
            populateQuestionView()
        }
    }

    /**
     * Reads the slot texts from top to bottom, skipping empty slots, and shows a correct result
     * only when that list equals mCorrectOrderArray. Because empty slots are skipped, any unfilled
     * slot leaves fewer than eight entries and the answer is graded incorrect.
     */
    fun gradeAnswers() {
        mUserSelection.clear()

        for (i in 0 until mButtonLayout!!.childCount) {
            var v : View = mButtonLayout!!.getChildAt(i);

            // Each slot is an inflated ordered_list_entry container; the button is looked up
            // inside it.
            if(v is ViewGroup){
                var actualView: DesignSystemButtonComponent? =
                    v.findViewById(R.id.designSystemTextButtonComponent)

                if(actualView != null &&
                    actualView.getText() != null && actualView.getText().toString() != "" ) {

                        mUserSelection.add(actualView.getText().toString())
                    }
        }
        }

        //Check if equal
        if(mUserSelection == mCorrectOrderArray)
        {
            // Correct and incorrect results differ only in background, top-bar colour, icon and
            // the two texts.
            mResultContainer!!.setBackground(getResources().getDrawable(R.drawable.gradient_question_correct))
            mResultTopBar!!.setBackgroundColor(getResources().getColor(R.color.dralavo_aquamarine))
            val resultIcon = mResultContainer!!.findViewById<View>(R.id.resultIcon)
            resultIcon.setBackground(getResources().getDrawable(R.drawable.icon_correct))
            mResultStatus!!.setText("Correct")
            mResultExplanation!!.setText("That was the correct order.")
        }
        else{
            mResultContainer!!.setBackground(getResources().getDrawable(R.drawable.gradient_question_incorrect))
            mResultTopBar!!.setBackgroundColor(getResources().getColor(R.color.dralavo_watermelon))
            val resultIcon = mResultContainer!!.findViewById<View>(R.id.resultIcon)
            resultIcon.setBackground(getResources().getDrawable(R.drawable.icon_incorrect_white))
            mResultStatus!!.setText("Incorrect")
            mResultExplanation!!.setText("Sorry. That was not the correct order.")
        }
    }

    /**
     * Returns true when the pattern finds a tag-like sequence anywhere in the text, not only when
     * the whole text is markup.
     */
    fun hasHTMLTags(text: String?): Boolean {
        val matcher: Matcher = pattern.matcher(text)
        return matcher.find()
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Returning false leaves every touch unconsumed, so events continue to normal handling such as
     * clicks.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false;
    }

    companion object {
        /**
         * Tag used both to find an earlier toolbar fragment and to register the new one.
         */
        private val TAG_TOOLBAR_FRAGMENT = "toolbarFragmentTag"
    }
}
