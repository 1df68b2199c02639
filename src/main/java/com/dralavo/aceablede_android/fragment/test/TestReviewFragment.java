package com.dralavo.aceablede_android.fragment.test;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.course.CourseQuestion;
import com.dralavo.aceablede_android.test.ProgressTest;
import com.dralavo.aceablede_android.test.TestDataManager;
import com.dralavo.aceablede_android.ui.DralavoTextView;
import com.dralavo.aceablede_android.ui.QuestionButton;
import com.dralavo.aceablede_android.ui.UIManager;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.aceablede_android.util.LogUtil;
import com.dralavo.aceablede_android.util.StringUtil;
import com.dralavo.core.ui.DesignSystemButtonComponent;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one answered question from a test's results, with the chosen answer, the correct answer
 * and the explanation. Moving between questions works by changing the shared static index and
 * asking the host to rebuild the page. The host must implement ITestReviewFragmentListener.
 */
public class TestReviewFragment extends Fragment implements View.OnTouchListener {

    private static final String TEST_ID = "testId";
    private static final String TEST_TYPE = "testType";

    private ITestReviewFragmentListener mListener = null;

    private LinearLayout mAnswerLayout = null;

    private RelativeLayout mScreenLayout = null;

    private RelativeLayout mResultContainer = null;

    private RelativeLayout mResultTopBar = null;

    private DralavoTextView mResultStatus = null;

    private DralavoTextView mResultExplanation = null;

    private ScrollView mScrollView = null;

    private View mPageView = null;

    /**
     * The string "null", not a Java null, is the marker for "not supplied". It is also the
     * fallback used when reading the arguments.
     */
    private String mTestId = "null";
    private String mTestType = "null";

    private List<CourseQuestion> mResultList = new ArrayList<>();

    private ImageView mQuestionImage = null;

    /**
     * Matches a '<' and a '>' with any run of double-quoted, single-quoted or other non-quote,
     * non-'>' characters between them. A quoted '>' inside an attribute does not end the tag
     * early. For example, "<a title='x>y'>" matches as one tag. Text with no '<' never matches.
     */
    private static final String HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";

    private WebView mQuestionWebView = null;

    private DralavoTextView mQuestionText = null;

    private List<QuestionButton> mQuestionButtons = new ArrayList<>();

    private RelativeLayout mButtonLayout = null;

    private VelocityTracker mVelocityTracker = null;

    /**
     * Touch X positions in pixels. x1 is recorded on ACTION_DOWN and x2 on ACTION_UP, so deltaX =
     * x2 - x1. For example, 500 - 100 = 400 is a right swipe past the 300 minimum.
     */
    private float x1, x2;

    /**
     * Minimum horizontal travel, in raw pixels, between ACTION_DOWN and ACTION_UP before a touch
     * counts as a swipe.
     */
    static final int MIN_DISTANCE = 300;

    private Pattern pattern = null;

    /**
     * Static, so the position is shared by every instance and outlives this fragment. The
     * navigation handlers change it first and then ask the listener to reload, and the next
     * instance reads it in onCreateView. It must stay within 0 to mResultList.size() - 1, because
     * onCreateView indexes the results with it directly.
     */
    public static int mQuestionIdx = 0;

    /**
     * Creates a fragment with no arguments, so mTestId and mTestType keep their "null" string
     * values.
     */
    public static TestReviewFragment newInstance() {
        return new TestReviewFragment();
    }

    /**
     * Create a new instance of TestReviewFragment with test type and test UID (to load test).
     * <p>
     * Call this to create a new TestReviewFragment.
     *
     * @param testType test type
     * @param testId test UID
     * @return A new instance of TestReviewFragment with questions specific to the given test type and UID
     */
    public static TestReviewFragment newInstance(String testType, String testId) {
        //Create Bundle to store test id and type set as arguments
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateView.
        args.putString(TEST_ID, testId);
        args.putString(TEST_TYPE, testType);

        //Assign arguments to a new instance of the fragment
        TestReviewFragment fragment = new TestReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The pattern is compiled once per instance here so hasHTMLTags can reuse it. The empty
     * constructor is what the framework uses to recreate the fragment, and the test id and type
     * then come back through the arguments.
     */
    public TestReviewFragment() {
        // Required empty public constructor
        this.pattern = Pattern.compile(HTML_PATTERN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Assign view, inflated from the fragments XML layout
        View viewReference = inflater.inflate(R.layout.fragment_test_review, container, false);
        // Kept so the answer icons can later be found by tag anywhere in the page.
        mPageView = viewReference;

        //If there are arguments - test ID & test type
        if (getArguments() != null) {
            // Arguments are read on every view creation, so a recreated fragment gets the same
            // test back.
            mTestId = getArguments().getString(TEST_ID, "null");
            mTestType = getArguments().getString(TEST_TYPE, "null");
        }

        //Get reference to close button and add event listener for onClick
        ImageButton closeButton = viewReference.findViewById(R.id.closeButton);
        if(closeButton!= null){
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.onTestReviewCloseClicked();
                    }
                }
            });
        }


        /* ===================================================================================== */
        /* MOVE TO PREVIOUS QUESTION - GET REFERENCE TO BUTTON AND ADD ACTION LISTENER           */
        /* ===================================================================================== */
        //Get reference to the previous question button and the button layout section
        DesignSystemButtonComponent buttonPrevQuestion = viewReference.findViewById(R.id.previousQuestionButton);
        // Buttons are added to this layout, and its position is set later, depending on whether
        // the question is shown as text or HTML.
        mButtonLayout = viewReference.findViewById(R.id.buttonLayout);
        if(buttonPrevQuestion != null ) {
            //Add OnClick event listener to back button and go to the prev question if not at start
            buttonPrevQuestion.setOnClickListener(new View.OnClickListener() {
                // 1 tells the listener to go to the previous question. The index is lowered before
                // the call so the rebuilt page shows it.
                @Override
                public void onClick(View v) {
                    //If not at beginning
                    if (mQuestionIdx > 0) {
                        //Go back to previous question in list
                        mQuestionIdx--;
                        //Reload in previous question mode (like swipe motion)
                        mListener.onSwipeMotionCompleted(1);
                    }
                }
            });
        }
        //If at beginning of questions (can not go any further back)
        if(mQuestionIdx == 0){
            //Hide back button
            buttonPrevQuestion.setVisibility(View.GONE);
        } else {//Else show back button
            // The back button is visible only when there is an earlier question to go to.
            buttonPrevQuestion.setVisibility(View.VISIBLE);
        }
        /* ===================================================================================== */
        /* MOVE TO NEXT QUESTION OR EXIT - GET REFERENCE TO BUTTON AND ADD ACTION LISTENER   */
        /* ===================================================================================== */
        //Get reference to the next question button
        DesignSystemButtonComponent buttonNextQuestion = viewReference.findViewById(R.id.nextQuestionButton);
        if(buttonNextQuestion != null ) {
            //Add OnClick event listener to next button and check whether to go to the next question or close if at end
            buttonNextQuestion.setOnClickListener(new View.OnClickListener() {
                // During an active serial test this button moves the test on instead of paging
                // through the review. Otherwise it goes to the next result, or closes the review
                // on the last one.
                @Override
                public void onClick(View v) {
                    //If test is serial and active, continue the test instead of reviewing
                    if(TestDataManager.getInstance().getTest(mTestType) != null && TestDataManager.getInstance().getTest(mTestType).isSerial() && TestDataManager.getInstance().getTest(mTestType).isActive()) {
                        //Call onAnswerContinue to continue test and display a new question
                        if(mListener != null){
                            mListener.onAnswerContinue();
                        }
                    } else if(mQuestionIdx < mResultList.size() -1){//Not at end of questions go to next
                        //Advance to next question in list
                        mQuestionIdx++;
                        //Reload in next question mode (like swipe motion)
                        mListener.onSwipeMotionCompleted(-1);
                    }
                    else{//Else close
                        // Reached on the last question, or when the results list is empty, because
                        // size() - 1 is then -1.
                        mListener.onTestReviewCloseClicked();
                    }
                }
            });
        }
        //Get reference to the screen layout and add touch listener
        mScreenLayout = viewReference.findViewById(R.id.screenLayout);
        if(mScreenLayout != null){
            // Swipes are detected on the screen layout and the scroll view, which both share the
            // onTouch handler.
            mScreenLayout.setOnTouchListener(this);
        }
        this.mQuestionWebView = viewReference.findViewById(R.id.questionWebView);
        if(this.mQuestionWebView != null)
        {
            this.mQuestionWebView.setOnTouchListener(this);
        }

        //Get reference to question result container
        this.mResultContainer = viewReference.findViewById( R.id.questionResultContainer);
        //Get reference to question result top bar (style dependent on if answer is correct / incorrect)
        this.mResultTopBar = this.mResultContainer.findViewById(R.id.questionResultTopBar);
        //Get reference to result status title and explanation
        this.mResultStatus = this.mResultContainer.findViewById(R.id.resultStatus);
        this.mResultExplanation = this.mResultContainer.findViewById(R.id.resultExplanation);

        //Get reference to scroll view and add touch
        this.mScrollView = viewReference.findViewById(R.id.fragmentScrollView);
        if(this.mScrollView != null)
        {
            this.mScrollView.setOnTouchListener(this);
        }

        this.mQuestionImage = viewReference.findViewById(R.id.questionImage);
        this.mQuestionText = viewReference.findViewById(R.id.questionText);

        //Get reference to current test type
        ProgressTest testRef = TestDataManager.getInstance().getTest(mTestType);
        //If test exists and test has results
        if(testRef != null && (this.mResultList = testRef.getResults()).size() > 0) {
            //Current question to use
            CourseQuestion displayedQuestion = this.mResultList.get(mQuestionIdx);

            //Serial active test shows the last result
            if (testRef.isSerial() && TestDataManager.getInstance().getTest(mTestType).isActive()) {
                // In an active serial test the newest result is always shown, whatever the index
                // says.
                displayedQuestion = this.mResultList.get(mResultList.size() - 1);
            }

            //Create relative layout parameters for the button layout
            RelativeLayout.LayoutParams webViewButtonLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Questions that contain markup go to the WebView. Plain text goes to the text view.
            // The button layout is then placed below whichever of the two is visible.
            if (hasHTMLTags(displayedQuestion.getQuestion())) {
                //Show the web view instead of the plain text view
                this.mQuestionText.setVisibility(View.GONE);
                this.mQuestionWebView.setVisibility(View.VISIBLE);

                //Set question button layout to match webView, instead of text
                webViewButtonLayoutParams.addRule(RelativeLayout.BELOW, R.id.questionWebView);
                // 20dp is converted to pixels for the current density. For example, at density 2.0
                // the margin is 40px.
                webViewButtonLayoutParams.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics()),
                        0,
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics()),
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics()));
                mButtonLayout.setLayoutParams(webViewButtonLayoutParams);

                //Replace the name tag with the user's preferred name and apply styling
                String updatedText = StringUtil.replaceTagWithValue(displayedQuestion.getQuestion(), "[name]", UserManager.getInstance().getUser().getPreferredName());
                String css = UIManager.applyCssToContentHtml(getActivity(), updatedText);

                // The asset base URL lets the styled HTML refer to files bundled in the app's
                // assets.
                this.mQuestionWebView.loadDataWithBaseURL("file:///android_asset/", css, "text/html", "utf-8", null);

                // setNestedScrollingEnabled exists only from API 21. With it off, the outer
                // ScrollView does the scrolling.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mQuestionWebView.setNestedScrollingEnabled(false);
                }

                // For an answered question, both views scroll to the bottom once the HTML has
                // loaded, so the result panel can be seen. The first scrollTo runs straight away.
                // The posted fullScroll runs after layout, when the final height is known.
                if(displayedQuestion.isAnswered()) {
                    this.mQuestionWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            view.scrollTo(0, view.getContentHeight());
                            if(mScrollView != null)
                            {
                                mScrollView.scrollTo(0,mScrollView.getBottom());
                                mScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                //Show the plain text view instead of the web view
                this.mQuestionWebView.setVisibility(View.GONE);
                this.mQuestionText.setVisibility(View.VISIBLE);

                //Create relative layout to be positioned 'below' the question text
                RelativeLayout.LayoutParams buttonLayoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                //Add Rule to set new layout to be positioned under the question text
                buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.questionText);
                buttonLayoutParams.setMargins(
                        //left margin
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics()),
                        //top margin
                        0,
                        //right margin
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics()),
                        //bottom margin
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics())
                );
                //Set button layout params
                mButtonLayout.setLayoutParams(buttonLayoutParams);

                //Set question text
                if(this.mQuestionText != null) {
                    this.mQuestionText.setText(displayedQuestion.getQuestion());
                }
                // Resets any scroll left over in the text view so the question starts at the top.
                this.mQuestionText.scrollTo(0, 0);
            }



            //Hide image if there is no image url, otherwise load it with Glide
            if(displayedQuestion.getImageUrl() == null || displayedQuestion.getImageUrl().equals(null) || displayedQuestion.getImageUrl().equals("null") || displayedQuestion.getImageUrl().equals("")){

                this.mQuestionImage.setVisibility(View.GONE);
            }
            else
            {
                if(this.mQuestionImage != null) {
                    // Glide loads the image into the view. The empty, null and "null" string
                    // checks above hide the view instead.
                    Glide.with(getActivity()).load(displayedQuestion.getImageUrl()).into(this.mQuestionImage);
                }
            }
            // A rebuilt view brings new buttons, so the old ones are dropped.
            mQuestionButtons.clear();
            //For the number of possible answers
            for(int i = 0; i < displayedQuestion.getAnswerCount(); i++){
                //Create new button for each option containing text
                QuestionButton aButton = new QuestionButton(getContext(), null);
                //Set button tag for later lookup
                aButton.setTag("questionButton" + i);
                //Assign ID to the question button
                aButton.setId(getResources().getIdentifier("questionButton" + (i + 1), "id", getContext().getPackageName()));
                //Create new layout parameters for button (width and height)
                RelativeLayout.LayoutParams aButtonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,//Width
                        RelativeLayout.LayoutParams.WRAP_CONTENT);//Height
                aButtonParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                aButton.setBackgroundResource(R.drawable.button_question_updated);
                //Create new type face
                Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/MuseoSans-700.otf");
                //Set button type face
                aButton.setTypeface(type);
                //Set text size for question button option
                aButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                //Assign left, right and bottom margin to add spacing
                aButtonParams.bottomMargin = 20;
                // These margins are raw pixels, not dp, unlike the 20dp margins used for the
                // button layout.
                aButtonParams.leftMargin = 80;
                aButtonParams.rightMargin = 80;

                aButton.setAllCaps(false);
                aButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                aButton.setPadding(40,40,40,40);

                //The checkbox next to the question
                ImageView questionButtonImage = new ImageView(getContext());
                questionButtonImage.setId(View.generateViewId());
                questionButtonImage.setTag("questionButtonImage" + i);
                questionButtonImage.setBackground(getResources().getDrawable(R.drawable.design_system_answer_correct_icon_small));
                questionButtonImage.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.positive));
                // The icon is 60 by 60 raw pixels. It sits RIGHT_OF its button, and the -110 left
                // margin pulls it back so it overlaps the button's right edge.
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(60,60);
                imageParams.leftMargin = -110;
                imageParams.topMargin = 30;

                // The previous button is looked up by tag. This works only because it was added to
                // mButtonLayout in the earlier loop pass.
                if(i > 0){
                    //Set so that new button is placed below previous
                    QuestionButton previousButton = mButtonLayout.findViewWithTag("questionButton" + (i-1));
                    aButtonParams.addRule(RelativeLayout.BELOW, previousButton.getId());
                    imageParams.addRule(RelativeLayout.BELOW, previousButton.getId());
                    imageParams.addRule(RelativeLayout.RIGHT_OF, aButton.getId());
                }
                else{
                    imageParams.addRule(RelativeLayout.RIGHT_OF, aButton.getId());
                }

                // Icons start hidden. The answer-marking loop below shows only the ones for the
                // chosen answer and the revealed correct answer.
                questionButtonImage.setVisibility(View.GONE);

                aButton.setLayoutParams(aButtonParams);
                questionButtonImage.setLayoutParams(imageParams);

                mButtonLayout.addView(aButton);
                mButtonLayout.addView(questionButtonImage);
                //Assign unanswered, unselected state
                aButton.setQuestionButtonState(QuestionButton.EQuestionButtonState.UNANSWERED);
                aButton.setSelected(false);
                //Assign answer text as the button text
                aButton.setText(displayedQuestion.getAnswerAtIndex(i).getAnswerText());
                // No click listener is set, so buttons in review mode cannot be answered again.
                aButton.setOnClickListener(null);
                //Add button to internal list
                mQuestionButtons.add(aButton);
            }
            Resources res = getContext().getResources();
            //Assign drawable to background of container and style to question result top bar
            if(displayedQuestion.isCorrect()){
                //Set background of result container
                mResultContainer.setBackground(res.getDrawable( R.drawable.gradient_question_correct));
                //Assign colour to result top bar
                mResultTopBar.setBackgroundColor(res.getColor(R.color.dralavo_aquamarine));
                //Assign correct icon drawable to the result top bar
                mResultContainer.findViewById(R.id.resultIcon).setBackground(res.getDrawable(R.drawable.icon_correct));
                //Assign correct result status title
                mResultStatus.setText("Correct");
                // A correct result sets the course-flow passed flag. An incorrect result leaves it
                // unchanged.
                CourseManager.getInstance().setCourseflowIsPassed(true);
            }
            else{
                //Assign incorrect gradient background
                mResultContainer.setBackground(res.getDrawable(R.drawable.gradient_question_incorrect));
                //Assign colour to result top bar
                mResultTopBar.setBackgroundColor(res.getColor(R.color.dralavo_watermelon));
                //Assign incorrect icon drawable to the result top bar
                mResultContainer.findViewById(R.id.resultIcon).setBackground(res.getDrawable(R.drawable.icon_incorrect_white));
                //Assign incorrect result status title
                mResultStatus.setText("Incorrect");
                CourseManager.getInstance();
            }
            mResultExplanation.setText(displayedQuestion.getExplanation());
            if (mTestType != null
                    && TestDataManager.getInstance().getTest(mTestType) != null
                    && TestDataManager.getInstance().getTest(mTestType).isSerial()
                    && TestDataManager.getInstance().getTest(mTestType).isActive()) {
                // In an active serial test the result panel slides in from the bottom and the page
                // scrolls down to it. Otherwise the panel just appears.
                Animation resultAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_enter_bottom);
                this.mResultContainer.startAnimation(resultAnimation);
                this.mResultContainer.setVisibility(View.VISIBLE);
                if(this.mScrollView != null)
                {
                    this.mScrollView.scrollTo(0,this.mScrollView.getBottom());
                    this.mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            } else {
                this.mResultContainer.setVisibility(View.VISIBLE);
            }


            //For buttons in given questions button View
            for (int i = 0; i < mQuestionButtons.size(); i++) {
                // The chosen answer is found by comparing button text with the stored answer text.
                // Two answers with the same text would both match.
                if (mQuestionButtons.get(i).getText().equals(displayedQuestion.getAnswer())) {
                    mQuestionButtons.get(i).setSelected(true);
                    if(displayedQuestion.isCorrect()) {
                        ImageView icon = mPageView.findViewWithTag("questionButtonImage" + i);
                        if(icon != null){
                            icon.setBackground(getResources().getDrawable(R.drawable.design_system_answer_correct_icon_small));
                            icon.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.positive));
                            icon.setVisibility(View.VISIBLE);
                        }

                        mQuestionButtons.get(i).setQuestionButtonState(QuestionButton.EQuestionButtonState.CORRECT);
                    } else {
                        ImageView icon = mPageView.findViewWithTag("questionButtonImage" + i);
                        if(icon != null){
                            icon.setBackground(getResources().getDrawable(R.drawable.design_system_answer_incorrect_icon_small));
                            icon.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.negative));
                            icon.setVisibility(View.VISIBLE);
                        }

                        mQuestionButtons.get(i).setQuestionButtonState(QuestionButton.EQuestionButtonState.INCORRECT);
                    }
                } else{
                    mQuestionButtons.get(i).setSelected(false);
                    //Show the correct answer unless the test hides it
                    if(testRef.getCorrectType() != null
                            && !testRef.getCorrectType().equalsIgnoreCase("NO")
                            && mQuestionButtons.get(i).getText().equals(displayedQuestion.getCorrectAnswer())){
                        mQuestionButtons.get(i).setQuestionButtonState(QuestionButton.EQuestionButtonState.CORRECT);

                        ImageView icon = mPageView.findViewWithTag("questionButtonImage" + i);
                        if(icon != null){
                            icon.setBackground(getResources().getDrawable(R.drawable.design_system_answer_correct_icon_small));
                            icon.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.positive));
                            icon.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Buttons that are not selected get a fully opaque background.
                if (!mQuestionButtons.get(i).isSelected()) {
                    mQuestionButtons.get(i).getBackground().setAlpha(255);
                }
            }
        }

        if (!TestDataManager.getInstance().isTestLoaded(mTestId, mTestType)) {
        }

        return viewReference;
    }

    /**
     * The host activity must implement ITestReviewFragmentListener. If it does not, the cast
     * failure is logged and mListener stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mListener = (ITestReviewFragmentListener) context;
        } catch (ClassCastException e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The listener is dropped on detach, so the handlers no longer call back into the old
        // activity.
        mListener = null;

        if (mAnswerLayout != null) {
            mAnswerLayout.removeAllViews();
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Detects horizontal swipes to move between questions. It always returns false so the views'
     * own handling, such as scrolling, still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event != null) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    if (mVelocityTracker == null) {
                        // Retrieve a new VelocityTracker object to track the swipe.
                        mVelocityTracker = VelocityTracker.obtain();
                    }
                    else
                    {
                        // Reset the velocity tracker back to its initial state.
                        mVelocityTracker.clear();
                    }
                    // The tracker is created or reset on each ACTION_DOWN, so its velocity
                    // reflects only the current gesture.
                    mVelocityTracker.addMovement(event);
                    break;
                // Swipes are ignored during an active serial test, so the user stays on the
                // current question.
                case MotionEvent.ACTION_UP: {
                    //No swipe navigation while a serial test is active
                    if(mTestType != null
                            && TestDataManager.getInstance().getTest(mTestType) != null
                            && TestDataManager.getInstance().getTest(mTestType).isSerial()
                            && TestDataManager.getInstance().getTest(mTestType).isActive()) {
                        //Do nothing
                    }
                    else {

                        x2 = event.getX();
                        float deltaX = x2 - x1;
                        if (mVelocityTracker == null) {
                            // Retrieve a new VelocityTracker object to track the swipe.
                            mVelocityTracker = VelocityTracker.obtain();
                        }
                        // Navigation needs both more than 300px of travel and an X velocity above
                        // 1000px per second. The velocity comes from the most recent
                        // computeCurrentVelocity call, made on ACTION_MOVE.
                        mVelocityTracker.addMovement(event);
                        //If distance in motion is greater than minimum
                        if (Math.abs(deltaX) > MIN_DISTANCE) {
                            //if velocity is sufficient
                            if(mVelocityTracker != null && (Math.abs(mVelocityTracker.getXVelocity()) > 1000))
                            {
                               //If current question is below the last question
                               if(mQuestionIdx < mResultList.size() -1){

                                   //Swipe to the right - go back a question if not at start
                                   if (deltaX > 0 && mQuestionIdx > 0){
                                       //Go back to previous question in list
                                       mQuestionIdx--;
                                       // A right swipe (positive deltaX) goes back. A left swipe
                                       // goes forward. On the first question a right swipe does
                                       // nothing.
                                       mListener.onSwipeMotionCompleted(1);
                                   }
                                   else
                                   {
                                       if (deltaX < 0) //Swipe to the left - next question
                                       {
                                           //Advance to next question in list
                                           mQuestionIdx++;
                                           mListener.onSwipeMotionCompleted(-1);
                                       }
                                   }
                               } else if (mQuestionIdx >= mResultList.size() -1) {
                                    // On the last question, a right swipe goes back and any other
                                    // qualifying swipe closes the review.
                                    if (deltaX > 0 && mQuestionIdx > 0){ //Swipe to the right - go back a question
                                        //Go back to previous question in list
                                        mQuestionIdx--;
                                        mListener.onSwipeMotionCompleted(1);
                                    }
                                    else {
                                        //At the last question - close
                                        mListener.onTestReviewCloseClicked();
                                    }

                                }
                            }
                        }
                    }
                } break;
                case MotionEvent.ACTION_MOVE:
                    if (mVelocityTracker == null) {
                        // Retrieve a new VelocityTracker object to track the swipe.
                        mVelocityTracker = VelocityTracker.obtain();
                    }
                    mVelocityTracker.addMovement(event);
                    // Compute the current velocity in pixels per second
                    mVelocityTracker.computeCurrentVelocity(1000);
                    break;
            }
        }
        return false;

    }

    /**
     * Returns true when the text contains at least one tag-like match of HTML_PATTERN. For
     * example, "Is <b>this</b> right?" returns true and "Plain text" returns false.
     */
    public boolean hasHTMLTags(String text){
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Callbacks to the host. In onSwipeMotionCompleted, 1 means the previous question and -1 means
     * the next. The static index has already been changed when it is called.
     */
    public interface ITestReviewFragmentListener {
        void onAnswerContinue();
        void onTestReviewCloseClicked();
        void onSwipeMotionCompleted(int swipeDirection);
    }

}
