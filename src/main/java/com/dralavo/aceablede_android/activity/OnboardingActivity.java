/*
 * Runs the onboarding flow as a screen-mode state machine. setScreenMode swaps an onboarding
 * fragment into the fragment layout for each EScreenMode, and the fragments report user actions
 * back through the listener callbacks, which choose the next mode. Campaign, splash and purchase
 * first request a UI template from UIManager and only show their screen in the async callback.
 * Purchases run through a purchase task fragment whose state changes return in
 * onPurchaseStateChanged; a completed purchase or trial ends in ONBOARDING_COMPLETE, which opens
 * LoadingActivity. Flow state is kept in fields saved across recreation, and numeric dialog codes
 * route dialog button and input events back to this class.
 */
package com.dralavo.aceablede_android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.analytics.AnalyticsManager;
import com.dralavo.aceablede_android.analytics.EAnalyticEvent;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.fragment.OnboardingRecoveryFragment;
import com.dralavo.aceablede_android.fragment.onboarding.DralavoOnboardingFragment;
import com.dralavo.aceablede_android.fragment.onboarding.IOnboardingFragmentListener;
import com.dralavo.aceablede_android.fragment.onboarding.OnboardingCampaignFragment;
import com.dralavo.aceablede_android.fragment.onboarding.OnboardingCourseSelectFragment;
import com.dralavo.aceablede_android.fragment.onboarding.OnboardingPurchaseFragment;
import com.dralavo.aceablede_android.fragment.onboarding.OnboardingSignupFragment;
import com.dralavo.aceablede_android.fragment.onboarding.OnboardingSplashFragment;
import com.dralavo.aceablede_android.fragment.onboarding.OnboardingStateSelectFragment;
import com.dralavo.aceablede_android.fragment.purchase.PurchaseTaskFragment;
import com.dralavo.aceablede_android.purchase.ProductCourse;
import com.dralavo.aceablede_android.purchase.PurchaseManager;
import com.dralavo.aceablede_android.ui.DralavoDialogParams;
import com.dralavo.aceablede_android.ui.UIManager;
import com.dralavo.aceablede_android.user.User;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

//======================================================================================================================

public class OnboardingActivity extends DralavoFragmentActivity
    implements  IOnboardingFragmentListener,
                PurchaseTaskFragment.IPurchaseTaskFragmentListener {

    /**
     * Screen steps of the flow. INVALID means no step chosen yet, which onStart treats as a cue to
     * pick a start screen. ONBOARDING_COMPLETE has no case in setScreenMode's switch; it is
     * handled after the switch by leaving for LoadingActivity.
     */
    private enum EScreenMode {
        INVALID,
        CAMPAIGN,
        SPLASH,
        SIGNUP,
        RECOVERY,
        STATE_SELECT,
        COURSE_SELECT,
        COURSE_INFO,
        PARENT_INFO,
        PURCHASE,
        ONBOARDING_COMPLETE
    }

    //------------------------------------------------------------------------------------------------------------------

    private static final String SCREEN_MODE = "screenMode";
    /**
     * Bundle keys for the flow fields written in onSaveInstanceState and read back in onCreate.
     * The parent-tools flag uses a literal key rather than a constant.
     */
    private static final String COURSE_STATE = "courseState";
    private static final String COURSE_PARENT = "courseParent";

    /**
     * Key for the analytic name of the screen shown before the current one, so origin/destination
     * logging still works after recreation.
     */
    private static final String ORIGIN_SCREEN = "originScreen";


    /**
     * Keys for the parent details gathered by the parent-info step.
     */
    private static final String PARENT_NAME = "parentName";
    private static final String PARENT_EMAIL = "parentEmail";
    private static final String PARENT_PHONE = "parentPhone";

    /**
     * Despite its text, this key stores mProductCourseId; mCourseId is not saved at all.
     */
    private static final String PRODUCT_COURSE_ID = "courseId";

    /**
     * Tag for finding the existing purchase task fragment after recreation, so a second one is not
     * added next to it.
     */
    private static final String TAG_PURCHASE_FRAGMENT = "purchaseFragmentTag";

    private Fragment mCourseInfoFragment = null;
    /**
     * Fragment currently placed in R.id.fragmentLayout. setScreenMode reads its analytic name as
     * the origin of the next transition before replacing it.
     */
    private DralavoOnboardingFragment mCurrentScreen = null;

    private PurchaseTaskFragment mPurchaseTaskFragment = null;
    /**
     * Last mode passed to setScreenMode other than ONBOARDING_COMPLETE. It is set as soon as an
     * async mode is requested, before its screen is shown, and onStart re-enters it.
     */
    private EScreenMode mScreenMode = EScreenMode.INVALID;

    /**
     * These string fields use the literal text "null", not a Java null, as their "unset" value,
     * and every check compares against it with equals.
     */
    private String mCourseState = "null";
    private String mCourseId = "null";

    /**
     * Analytic name of the screen left in the latest transition; it stays "null" until a screen
     * has been shown, and logComponentShownEvent logs nothing while it does.
     */
    private String mOriginScreen = "null";

    /**
     * Set together by onSubmitParentInfoClicked. mParentEmail is also overwritten on each edit in
     * the parent-solicitation dialog, and it alone decides isParentInformationCollected.
     */
    private String mParentEmail = "null";
    private String mParentName = "null";
    private String mParentPhone = "null";

    /**
     * PurchaseManager id of the chosen product. onCourseSelected sets it only when the lookup
     * succeeds, and the purchase, trial and course-selected paths all look the product up again by
     * it.
     */
    private String mProductCourseId = "null";

    /**
     * True while an async screen is still loading. setScreenMode then skips its trailing
     * component-shown log, and the callback that finally shows the screen logs it once and clears
     * the flag.
     */
    private boolean mAnalyticDelayed = false;

    /**
     * Chooses the "parent" or "student" role sent with requestSetCourse. When true, trial
     * completion skips the parent-email request.
     */
    private boolean mIsParent = false;

    /**
     * Comes from the LOGIN_COMPLETE extra or saved state; with no saved mode it sends onStart to
     * RECOVERY instead of CAMPAIGN.
     */
    private boolean mLoginComplete = false;
    /**
     * Guards against a second signup request while one is in flight; it is set before
     * requestSignup and cleared when its callback runs.
     */
    private boolean mSignupPending = false;

    /**
     * First argument to requestParentEmail. The solicitation dialog sets it to "PROMO_3", and
     * completeOnboardingWithTrial falls back to "ONBOARD" when it is still unset.
     */
    private String mEmailId = "null";

    //------------------------------------------------------------------------------------------------------------------

    public static final String LOGIN_COMPLETE = "loginComplete";

    //------------------------------------------------------------------------------------------------------------------

    private static final int DIALOG_CODE_MISSING_PARENT_EMAIL = 3000;
    /**
     * Each dialog shown here carries one of these codes. onDialogButtonClicked asks the parent
     * class first, so a code the parent also handles would never reach this class's switch.
     */
    private static final int DIALOG_CODE_AGE_REQUIREMENT = 3001;
    private static final int DIALOG_CODE_PARENT_SOLICITATION = 3002;
    private static final int DIALOG_CODE_PARENT_TOOLS = 3003;
    private static final int DIALOG_CODE_EMAIL_USED = 3004;
    private static final int DIALOG_CODE_OPEN_WEB = 3005;
    private static final int DIALOG_CODE_INVALID_PASSWORD = 3006;
    private static final int DIALOG_CODE_NOTIFY = 3007;

    //------------------------------------------------------------------------------------------------------------------

    private boolean mParentTools = false;
    /**
     * Set from an intent extra and consumed once in onResumeSuccess. It is not written to saved
     * state.
     */
    private boolean mTimeoutLogout = false;

    //------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before any fragment is placed into R.id.fragmentLayout by
        // onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // Intent extras are read first, and saved state below overrides the login-complete and
        // parent-tools flags when the activity is recreated.
        if (getIntent().getExtras() != null) {

            mLoginComplete = getIntent().getExtras().getBoolean(LOGIN_COMPLETE, false);
            mParentTools = getIntent().getExtras().getBoolean("parentTools", false);
            mTimeoutLogout = getIntent().getExtras().getBoolean("timeoutLogout", false);

            // An error passed in by the launching code is shown as a toast as soon as the activity
            // is created.
            String errorMessage = getIntent().getExtras().getString("errorMessage");

            if (errorMessage != null) {
                showToast(errorMessage);
            }
        }

        // The restore happens only on recreation. mCourseId, mEmailId, mSignupPending and
        // mAnalyticDelayed are not restored and start from their defaults.
        if (savedInstanceState != null) {

            mIsParent = savedInstanceState.getBoolean(COURSE_PARENT, false);
            mCourseState = savedInstanceState.getString(COURSE_STATE, "null");

            mLoginComplete = savedInstanceState.getBoolean(LOGIN_COMPLETE, false);
            mOriginScreen = savedInstanceState.getString(ORIGIN_SCREEN, "null");

            mParentEmail = savedInstanceState.getString(PARENT_EMAIL, "null");
            mParentName = savedInstanceState.getString(PARENT_NAME, "null");
            mParentPhone = savedInstanceState.getString(PARENT_PHONE, "null");

            mProductCourseId = savedInstanceState.getString(PRODUCT_COURSE_ID, "null");

            // Enums are Serializable, so the saved mode comes back through getSerializable and is
            // cast to the enum.
            mScreenMode = (EScreenMode)(savedInstanceState.getSerializable(SCREEN_MODE));

            mParentTools = savedInstanceState.getBoolean("parentTools", false);
        }

        // Parent-tools requests get a notice dialog handled under DIALOG_CODE_OPEN_WEB: positive
        // opens the page in a browser, negative shares the link as plain text. The flag is saved
        // and not cleared here, so the dialog is requested again whenever the activity is
        // recreated.
        if (mParentTools == true) {

            DralavoDialogParams dialogParams = new DralavoDialogParams(this, DIALOG_CODE_OPEN_WEB);

            dialogParams.setType(DralavoDialogParams.EDialogType.BASIC);
            dialogParams.setMessage(R.string.string_parent_tools_moved);
            dialogParams.setTitle("Parent Tools have moved");
            dialogParams.setPositiveButton(R.string.string_open_browser, true);
            dialogParams.setNegativeButton(R.string.string_share_link, true);

            showDialog(dialogParams);
        }


        // The purchase task fragment is reused by tag when the fragment manager still holds it, so
        // an in-progress purchase keeps its state; otherwise a fresh one is created and added.
        // onStart relies on this field being non-null.
        mPurchaseTaskFragment = (PurchaseTaskFragment)getSupportFragmentManager().findFragmentByTag(TAG_PURCHASE_FRAGMENT);

        if (mPurchaseTaskFragment == null) {

            mPurchaseTaskFragment = PurchaseTaskFragment.newInstance();

            addTaskFragment(mPurchaseTaskFragment, TAG_PURCHASE_FRAGMENT);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // onDestroy removes mCourseInfoFragment only if it is set and then drops the reference.
        if (mCourseInfoFragment != null) {

            removeFragment(mCourseInfoFragment);
            mCourseInfoFragment = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // onStart chooses the screen each time the activity becomes visible. A completed purchase
        // goes straight to completion. Otherwise a restored mode is re-entered, a finished login
        // opens RECOVERY, and a fresh start opens CAMPAIGN. Re-entering a mode builds a new
        // fragment and repeats any template request; for example, coming back from LoginActivity
        // while on SIGNUP rebuilds the signup screen.
        PurchaseTaskFragment.EPurchaseState purchaseState = mPurchaseTaskFragment.getPurchaseState();

        if (purchaseState == PurchaseTaskFragment.EPurchaseState.PURCHASE_COMPLETED) {

            onPurchaseStateChanged(purchaseState);
        }
        else if (mScreenMode != EScreenMode.INVALID) {

            setScreenMode(mScreenMode);
        }
        else if (mLoginComplete) {

            setScreenMode(EScreenMode.RECOVERY);
        }
        else {

            setScreenMode(EScreenMode.CAMPAIGN);
        }
    }

    @Override
    public void onBackPressed() {

        // Back presses go only to the step map in onBackButtonClicked, with no call to super, so
        // the activity does not close itself through this handler.
        onBackButtonClicked();
    }

    @Override
    protected void onResumeSuccess() {

        if (mTimeoutLogout == true) {

            // The extra is removed from the activity's intent and the flag cleared, so this notice
            // is shown once for that flag.
            getIntent().removeExtra("timeoutLogout");
            mTimeoutLogout = false;

            // DIALOG_CODE_INACTIVITY_LOGOUT is not handled in onDialogButtonClicked here, so its
            // buttons are left to the parent class.
            DralavoDialogParams dialogParams = new DralavoDialogParams(this, DIALOG_CODE_INACTIVITY_LOGOUT);

            dialogParams.setType(DralavoDialogParams.EDialogType.BASIC);
            dialogParams.setMessage("State requirement requires us to log you out due to inactivty.");
            dialogParams.setPositiveButton(R.string.string_ok, true);

            showDialog(dialogParams);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Only these fields survive recreation; the purchase task keeps its own state through the
        // fragment manager.
        outState.putBoolean(COURSE_PARENT, mIsParent);
        outState.putString(COURSE_STATE, mCourseState);

        outState.putBoolean(LOGIN_COMPLETE, mLoginComplete);
        outState.putString(ORIGIN_SCREEN, mOriginScreen);

        outState.putString(PARENT_EMAIL, mParentEmail);
        outState.putString(PARENT_NAME, mParentName);
        outState.putString(PARENT_PHONE, mParentPhone);

        outState.putString(PRODUCT_COURSE_ID, mProductCourseId);
        outState.putSerializable(SCREEN_MODE, mScreenMode);
        outState.putBoolean("parentTools", mParentTools);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The purchase task gets the first chance to consume an activity result; the parent class
        // sees the result only when there is no task or the task does not handle it.
        if ((mPurchaseTaskFragment == null) || (!mPurchaseTaskFragment.handleActivityResult(requestCode, resultCode, data))) {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Assigns the chosen product's course to the user, then finishes onboarding. If the product id
     * is not found, nothing happens. Parents and students with no parent email finish right after
     * the set-course call; otherwise the parent email is logged and requested first.
     */
    private void completeOnboardingWithTrial() {

        ProductCourse productCourse = PurchaseManager.getInstance().getProductCourseById(mProductCourseId);

        if (productCourse != null) {

            String parentString = "student";

            if (mIsParent) {

                parentString = "parent";
            }

            // The third argument is the literal "null". The callback does not inspect result or
            // errorMessage, so completion follows whatever the set-course call returned.
            UserManager.getInstance().requestSetCourse(productCourse.getCourseId(), parentString,
                    "null", new AceActivityCallback<Boolean>(this) {

                @Override
                protected void onInvoke(Boolean result, String errorMessage, int callbackId) {

                    if (callbackId == callbackId) {

                        // A parent, or a student whose parent email is still the "null" sentinel,
                        // skips the parent-email request and goes straight to ONBOARDING_COMPLETE.
                        if ((mIsParent) || (mParentEmail.equals("null"))) {

                            setScreenMode(EScreenMode.ONBOARDING_COMPLETE);
                        }
                        else {

                            // The track payload is an array holding one object with an event name
                            // and a props object; course id and key come from UserManager and
                            // CourseManager after the set-course call.
                            JSONArray analyticsArray = new JSONArray();

                            JSONObject analyticsObject = new JSONObject();
                            JSONObject propsObject = new JSONObject();

                            JSONUtil.putValue(propsObject, "course_id", UserManager.getInstance().getCourseId());
                            JSONUtil.putValue(propsObject, "course_key", CourseManager.getInstance().getCourseKey());
                            JSONUtil.putValue(propsObject, "parent_email", mParentEmail);

                            // The parent first name is added only when CourseManager holds parent
                            // information.
                            if ((CourseManager.getInstance() != null) && (CourseManager.getInstance().getParentInformation() != null)) {

                                JSONUtil.putValue(propsObject, "parent_name", CourseManager.getInstance().getParentInformation().getParentFirstName());
                            }

                            JSONUtil.putValue(analyticsObject, "event", "Parent Info Collected");
                            JSONUtil.putValue(analyticsObject, "props", propsObject);
                            JSONUtil.putValue(analyticsArray, analyticsObject);

                            AnalyticsManager.getInstance().logSegmentEvent(analyticsArray, "track");

                            JSONObject debugProp = new JSONObject();

                            // The debug record uses a fixed screen id of -1, and the phone is
                            // logged as the "null" sentinel even when a phone was entered.
                            JSONUtil.putValueNotNull(debugProp, "ACTIVITY_NAME", OnboardingActivity.this.getAnalyticName());
                            JSONUtil.putValueNotNull(debugProp, "CURRENT_SCREEN_ID", -1);

                            JSONUtil.putValue(debugProp, "PARENT_EMAIL", mParentEmail);
                            JSONUtil.putValue(debugProp, "PARENT_PHONE", "null");

                            AnalyticsManager.getInstance().logEvent(OnboardingActivity.this, EAnalyticEvent.STUDENT_REQUEST_PURCHASE, "ON_BOARDING", debugProp);

                            // Falls back to the "ONBOARD" id when the solicitation dialog did not
                            // set one.
                            if (mEmailId == "null") {

                                mEmailId = "ONBOARD";
                            }

                            // Onboarding completes when this request answers, whether or not it
                            // succeeded.
                            UserManager.getInstance().requestParentEmail(mEmailId, mParentEmail,
                                    mParentName, mParentPhone, new AceActivityCallback<Boolean>(OnboardingActivity.this) {
                                @Override
                                protected void onInvoke(Boolean result, String errorMessage, int callbackId) {

                                    setScreenMode(EScreenMode.ONBOARDING_COMPLETE);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Logs the course choice, then routes paid courses to PURCHASE and free courses straight to
     * trial completion.
     */
    private void courseSelected() {

        // Tracks "Course Selected" using the course id and key currently held by UserManager and
        // CourseManager, not mProductCourseId.
        JSONArray analyticsArray = new JSONArray();

        JSONObject analyticsObject = new JSONObject();
        JSONObject propsObject = new JSONObject();

        JSONUtil.putValue(propsObject, "course_id", UserManager.getInstance().getCourseId());
        JSONUtil.putValue(propsObject, "course_key", CourseManager.getInstance().getCourseKey());

        JSONUtil.putValue(analyticsObject, "event", "Course Selected");
        JSONUtil.putValue(analyticsObject, "props", propsObject);
        JSONUtil.putValue(analyticsArray, analyticsObject);

        AnalyticsManager.getInstance().logSegmentEvent(analyticsArray, "track");

        // A product that cannot be found leaves the user on the course-select screen with only the
        // analytics sent.
        ProductCourse productCourse = PurchaseManager.getInstance().getProductCourseById(mProductCourseId);

        if (productCourse != null) {

            if (productCourse.isFree() == false) {

                setScreenMode(EScreenMode.PURCHASE);
            }
            else {

                // The age requirement was already checked in onCourseSelected.
                completeOnboardingWithTrial();
            }
        }
    }

    /**
     * Logs a component-shown event only when both names are set and differ. For example, the first
     * screen shown has origin "null" and is not logged, and re-showing the screen already on
     * display logs nothing because origin equals destination.
     */
    private void logComponentShownEvent(String destination, String additionalInfo) {

        if ((destination.equals("null") == false) && (mOriginScreen.equals("null") == false) && (destination.equals(mOriginScreen) == false)) {

            JSONObject debugObject = new JSONObject();

            JSONUtil.putValue(debugObject, "DESTINATION", destination);
            JSONUtil.putValue(debugObject, "ORIGIN", mOriginScreen);
            JSONUtil.putValueNotNull(debugObject, "ADDITIONAL_INFO", additionalInfo);

            JSONUtil.putValue(debugObject, "PLATFORM", "android");

            AnalyticsManager.getInstance().logEvent(this, EAnalyticEvent.COMPONENT_SHOWN, "CREATION", debugObject);
        }
    }

    /**
     * Changes the flow to screenMode in a fixed order: it captures the outgoing screen's name as
     * origin, builds or requests the new screen, logs the transition, and then either launches
     * LoadingActivity or records the mode.
     */
    private void setScreenMode(EScreenMode screenMode) {

        // The origin must be read before the switch replaces mCurrentScreen. Clearing with INVALID
        // leaves the last origin in place.
        if ((mCurrentScreen != null) && (screenMode != EScreenMode.INVALID)) {

            mOriginScreen = mCurrentScreen.getAnalyticName();
        }

        switch (screenMode) {

            // INVALID removes the shown fragment without showing another.
            case INVALID:
                {
                    if (mCurrentScreen != null) {

                        removeFragment(mCurrentScreen);
                        mCurrentScreen = null;
                    }
                }
                break;

            case CAMPAIGN:
                {
                    // Delays analytics until the campaign template answers. The callback clears
                    // the flag before branching, so the nested SPLASH call on failure is not
                    // suppressed by it.
                    mAnalyticDelayed = true;

                    final String campaignId = AnalyticsManager.getInstance().getAdjustCampaign();

                    // The campaign id from AnalyticsManager selects the template variant. On
                    // success the campaign screen slides in; on failure the flow falls back to
                    // SPLASH.
                    UIManager.getInstance().requestUITemplate("ONBOARD_CAMPAIGN", campaignId,
                            "null", new AceActivityCallback<Boolean>(this) {

                        @Override
                        protected void onInvoke(Boolean result, String errorMessage, int callbackId) {

                            if (callbackId == callbackId) {

                                JSONObject debugObject = new JSONObject();

                                JSONUtil.putValue(debugObject, "MODE", "onboarding.welcome");
                                JSONUtil.putValue(debugObject, "VARIANT", campaignId);

                                 AnalyticsManager.getInstance().logEvent(OnboardingActivity.this, EAnalyticEvent.DEBUG_API_REQUEST, "CREATION", debugObject);


                                mAnalyticDelayed = false;

                                if (result == true) {

                                    mCurrentScreen = OnboardingCampaignFragment.newInstance();
                                    replaceFragmentWithAnimation(mCurrentScreen, R.id.fragmentLayout, R.anim.anim_intro_right, R.anim.anim_exit_left);

                                    logComponentShownEvent(mCurrentScreen.getAnalyticName(), "null");
                                }
                                else {

                                    setScreenMode(EScreenMode.SPLASH);
                                }

                                // Callbacks pass the literal "null" when there is no error. This
                                // toast also shows after a successful template load if a message
                                // came with it.
                                if (errorMessage.equals("null") == false) {

                                    showToast(errorMessage);
                                }
                            }
                        }
                    });
                }
                break;

            case SPLASH:
                {
                    // The splash always asks for the "default" variant and has no fallback; on
                    // failure only the error toast appears and the previous screen stays.
                    UIManager.getInstance().requestUITemplate("ONBOARD_WELCOME", "default",
                            "null", new AceActivityCallback<Boolean>(this) {

                        @Override
                        protected void onInvoke(Boolean result, String errorMessage, int callbackId) {

                            if (callbackId == callbackId) {

                                if (result == true) {

                                    mCurrentScreen = OnboardingSplashFragment.newInstance();
                                    // An enter animation of 0 shows the splash with no intro
                                    // animation, only the exit animation for the old screen.
                                    replaceFragmentWithAnimation(mCurrentScreen, R.id.fragmentLayout, 0, R.anim.anim_exit_left);

                                    mAnalyticDelayed = false;

                                    logComponentShownEvent(mCurrentScreen.getAnalyticName(), "null");
                                }

                                if (errorMessage.equals("null") == false) {

                                    showToast(errorMessage);
                                }
                            }
                        }
                    });
                }
                break;

            case SIGNUP:
                {
                    // The synchronous modes build a fresh fragment on each call, so nothing
                    // entered on the old instance is carried over. Only COURSE_SELECT receives
                    // arguments.
                    mCurrentScreen = OnboardingSignupFragment.newInstance();
                    replaceFragmentWithAnimation(mCurrentScreen, R.id.fragmentLayout, R.anim.anim_intro_right, R.anim.anim_exit_left);
                }
                break;

            case STATE_SELECT:
                {
                    mCurrentScreen = OnboardingStateSelectFragment.newInstance();
                    replaceFragmentWithAnimation(mCurrentScreen, R.id.fragmentLayout, R.anim.anim_intro_right, R.anim.anim_exit_left);
                }
                break;

            case COURSE_SELECT:
                {
                    // The course-select screen receives the state from signup or state selection,
                    // plus mCourseId, which onCourseSelected resets to "null".
                    mCurrentScreen = OnboardingCourseSelectFragment.newInstance(mCourseState, mCourseId);
                    replaceFragmentWithAnimation(mCurrentScreen, R.id.fragmentLayout, R.anim.anim_intro_right, R.anim.anim_exit_left);
                }
                break;

            case RECOVERY:
                {
                    mCurrentScreen = OnboardingRecoveryFragment.newInstance();
                    replaceFragmentWithAnimation(mCurrentScreen, R.id.fragmentLayout, R.anim.anim_intro_right, R.anim.anim_exit_left);
                }
                break;

            case PURCHASE:
                {
                    // With no product found, nothing is shown, but mScreenMode still becomes
                    // PURCHASE below.
                    ProductCourse productCourse = PurchaseManager.getInstance().getProductCourseById(mProductCourseId);

                    if (productCourse != null) {

                        mAnalyticDelayed = true;

                        // The product id is passed as the template's third argument, so the upsell
                        // template is requested per product.
                        UIManager.getInstance().requestUITemplate("ONBOARD_UPSELL", "default",
                                productCourse.getId(), new AceActivityCallback<Boolean>(this) {

                            @Override
                            protected void onInvoke(Boolean result, String errorMessage, int callbackId) {

                                if (callbackId == callbackId) {

                                    // The product is first initialized in the purchase task when
                                    // it is in one of the listed states; for any other state the
                                    // purchase screen is built at once with the task's current
                                    // price.
                                    if ((result == true) && (mPurchaseTaskFragment != null)) {

                                        PurchaseTaskFragment.EPurchaseState purchaseState = mPurchaseTaskFragment.getPurchaseState();

                                        // A product not yet loaded into the purchase task (or
                                        // after a failed purchase) is initialized first; the
                                        // purchase screen is then shown from onPurchaseStateChanged
                                        // on PRODUCT_INITIALIZED instead of here.
                                        if ((purchaseState == PurchaseTaskFragment.EPurchaseState.INITIALIZED) || (purchaseState == PurchaseTaskFragment.EPurchaseState.PRODUCT_INITIALIZED) || (purchaseState == PurchaseTaskFragment.EPurchaseState.PURCHASE_ERROR)) {

                                            mPurchaseTaskFragment.initializeProduct(PurchaseTaskFragment.EPurchaseMode.ONBOARDING, productCourse.getType(), mProductCourseId, mIsParent);
                                        }
                                        else {

                                            mCurrentScreen = OnboardingPurchaseFragment.newInstance(mProductCourseId, mPurchaseTaskFragment.getPrice());
                                            replaceFragmentWithAnimation(mCurrentScreen, R.id.fragmentLayout, R.anim.anim_intro_right, R.anim.anim_exit_left);

                                            if ((mAnalyticDelayed == true) && (mCurrentScreen != null)) {

                                                mAnalyticDelayed = false;

                                                logComponentShownEvent(mCurrentScreen.getAnalyticName(), "null");
                                            }
                                        }
                                    }
                                    else {

                                        // When the template fails, or no task exists, and there is
                                        // no error text, the user continues through the trial
                                        // path. When error text is present, only the toast appears
                                        // and the screen stays.
                                        if (errorMessage.equals("null") == true) {

                                            completeOnboardingWithTrial();
                                        }
                                        else {

                                            showToast(errorMessage);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
                break;
        }

        // The trailing log names "dash" for completion, and otherwise the current screen. For
        // SPLASH, mCurrentScreen still holds the previous screen here, so its name equals the
        // origin captured above and nothing is logged; the splash callback logs it instead.
        String currentAnalyticName = "null";

        if (screenMode == EScreenMode.ONBOARDING_COMPLETE) {

            currentAnalyticName = "dash";
        }
        else if (mCurrentScreen != null) {

            currentAnalyticName = mCurrentScreen.getAnalyticName();
        }

        if ((mAnalyticDelayed == false) && (screenMode != EScreenMode.INVALID)) {

            logComponentShownEvent(currentAnalyticName, "null");
        }

        // Completion updates the user record in analytics when a user exists and starts
        // LoadingActivity. This activity is not finished, and mScreenMode keeps its previous
        // value, so onStart would re-show that step if the user returned.
        if (screenMode == EScreenMode.ONBOARDING_COMPLETE) {

            User user = UserManager.getInstance().getUser();

            if (user != null) {

                AnalyticsManager.getInstance().updateIterableUser(this, user);
            }

            Intent loadingIntent = new Intent(this, LoadingActivity.class);
            startActivity(loadingIntent);
        }
        else {

            mScreenMode = screenMode;
        }
    }

    /**
     * Basic notice raised when the parent-info form is submitted without an email; its only button
     * closes it.
     */
    private void showMissingParentEmailDialog() {

        DralavoDialogParams dialogParams = new DralavoDialogParams(this, DIALOG_CODE_MISSING_PARENT_EMAIL);

        dialogParams.setType(DralavoDialogParams.EDialogType.BASIC);
        dialogParams.setMessage(R.string.string_your_parents_email_is_required);
        dialogParams.setTitle(R.string.string_missing_info);
        dialogParams.setPositiveButton(R.string.string_ok, true);

        showDialog(dialogParams);
    }

    /**
     * The age is formatted into the message, so a course with minimum age 16 asks about 16.
     * Positive continues with courseSelected; negative or close leaves the user on course select.
     */
    private void showMinAgeDialog(int minAge) {

        DralavoDialogParams dialogParams = new DralavoDialogParams(this, DIALOG_CODE_AGE_REQUIREMENT);

        dialogParams.setType(DralavoDialogParams.EDialogType.BASIC);
        dialogParams.setMessage(getString(R.string.string_are_you_age, minAge));
        dialogParams.setTitle(R.string.string_age_requirement);
        dialogParams.setPositiveButton(R.string.string_review_adult_age, true);
        dialogParams.setNegativeButton(R.string.string_no, true);

        showDialog(dialogParams);
    }

    /**
     * Logs the move to login directly rather than through logComponentShownEvent, so it is
     * recorded even when the origin is "null". LoginActivity is started on top of this activity,
     * which stays alive.
     */
    private void startLoginActivity() {

        String analyticsAs = "null";

        if (mCurrentScreen != null) {

            analyticsAs = mCurrentScreen.getAnalyticName();
        }

        JSONObject debugObject = new JSONObject();

        JSONUtil.putValue(debugObject, "DESTINATION", "onboarding.login");
        JSONUtil.putValue(debugObject, "ORIGIN", analyticsAs);

        JSONUtil.putValue(debugObject, "PLATFORM", "android");

        AnalyticsManager.getInstance().logEvent(this, EAnalyticEvent.COMPONENT_SHOWN, "CREATION", debugObject);

        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackButtonClicked() {

        // A fixed map back to the previous step. CAMPAIGN, SPLASH, RECOVERY and the modes with no
        // case ignore back entirely.
        switch (mScreenMode) {

            case SIGNUP: {

                setScreenMode(EScreenMode.SPLASH);
            }
            break;

            case STATE_SELECT: {

                setScreenMode(EScreenMode.SIGNUP);
            }
            break;

            case COURSE_SELECT: {

                setScreenMode(EScreenMode.STATE_SELECT);
            }
            break;

            case PURCHASE:
                {
                    setScreenMode(EScreenMode.COURSE_SELECT);
                }
                break;
        }
    }

    @Override
    public void onCampaignContinueClicked() {

        // Leaving the campaign screen always leads to the splash step.
        setScreenMode(EScreenMode.SPLASH);
    }

    @Override
    public void onCourseSelected(final String productCourseId) {

        // mCourseId is reset before the lookup. An unknown product id is ignored and leaves
        // mProductCourseId as it was.
        mCourseId = "null";

        ProductCourse productCourse = PurchaseManager.getInstance().getProductCourseById(productCourseId);

        if (productCourse != null) {

            mProductCourseId = productCourseId;

            // A nonzero minimum age needs confirmation first, and the positive button of the age
            // dialog continues with courseSelected. A minimum of 0 goes on directly.
            if (productCourse.getMinAge() != 0) {

                showMinAgeDialog(productCourse.getMinAge());
            }
            else {

                courseSelected();
            }
        }
    }

    @Override
    public void onLoginButtonClicked() {

        startLoginActivity();
    }

    @Override
    public void onParentSolicitationClicked() {

        // The typed text reaches mParentEmail through onDialogInputTextChanged on each edit. The
        // positive button is built with false, and its handler dismisses the dialog only when the
        // text is a valid address.
        DralavoDialogParams dialogParams = new DralavoDialogParams(this, DIALOG_CODE_PARENT_SOLICITATION);

        dialogParams.setType(DralavoDialogParams.EDialogType.INPUT);
        dialogParams.setMessage(R.string.string_application_will_send_info);
        dialogParams.setTitle(R.string.string_what_is_their_email);
        dialogParams.setInputText(R.string.string_parent_email_address, R.string.string_parent_email_address, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        dialogParams.setPositiveButton(R.string.string_send_them_the_email, false);

        showDialog(dialogParams);
    }

    @Override
    public void onPurchaseButtonClicked() {

        // Starts the purchase; state changes come back through onPurchaseStateChanged, and billing
        // results are first offered to the task in onActivityResult.
        if (mPurchaseTaskFragment != null) {

            mPurchaseTaskFragment.initiatePurchaseTransaction();
        }
    }

    @Override
    public void onRecoveryButtonClicked() {

        setScreenMode(EScreenMode.STATE_SELECT);
    }

    @Override
    public void onSignoutButtonClicked() {

        // The screen switches to SIGNUP before the application-wide logout runs.
        setScreenMode(EScreenMode.SIGNUP);
        DralavoApplication.getInstance().logout();
    }

    @Override
    public void onSignupButtonClicked(final String name, final String email, final String password, final String state) {

        // The keyboard is hidden even when the request is then refused. A password under 8
        // characters gets a dialog and no request: 7 characters is rejected and 8 is sent.
        hideKeyboard(this);

        if (mSignupPending == true) {

            return;
        }

        if (password.length() < 8) {

            DralavoDialogParams dialogParams = new DralavoDialogParams(this, DIALOG_CODE_INVALID_PASSWORD);

            dialogParams.setType(DralavoDialogParams.EDialogType.BASIC);
            dialogParams.setTitle("Invalid Password");
            dialogParams.setMessage("Password needs to be at least 8 characters");
            dialogParams.setPositiveButton(R.string.string_ok_lower, true);

            showDialog(dialogParams);

            return;
        }

        mSignupPending = true;

        // The chosen state is stored before the request, so the course-select screen opened on
        // success receives it.
        mCourseState = state;

        // Credentials go to UserManager along with an empty string and two "null" literals; the
        // callback runs whether signup succeeded or failed.
        UserManager.getInstance().requestSignup(email, password, name, "", "null", "null", new AceActivityCallback<Boolean>(this) {
            @Override
            protected void onInvoke(Boolean result, String errorMessage, int callbackId) {

                if (callbackId == callbackId) {

                    // The pending guard is cleared on any answer, success or error, so the user
                    // can submit again.
                    mSignupPending = false;

                    if (result == true) {

                        User user = UserManager.getInstance().getUser();

                        if (user != null) {

                            AnalyticsManager.getInstance().registerUser(user);
                        }

                        {
                            JSONArray analyticsArray = new JSONArray();

                            JSONObject analyticsObject = new JSONObject();
                            JSONObject propsObject = new JSONObject();

                            JSONUtil.putValue(propsObject, "email", email);
                            JSONUtil.putValue(propsObject, "first_name", name);

                            JSONUtil.putValue(analyticsObject, "event", "Signed Up");
                            JSONUtil.putValue(analyticsObject, "props", propsObject);
                            JSONUtil.putValue(analyticsArray, analyticsObject);

                            AnalyticsManager.getInstance().logSegmentEvent(analyticsArray, "track");
                        }

                        // The session token held by CourseManager is written to private
                        // preferences right after signup.
                        SharedPreferences preferenceStorage = getSharedPreferences(getString(R.string.token_session_values), Context.MODE_PRIVATE);

                        if (preferenceStorage != null) {

                            SharedPreferences.Editor preferenceEditor = preferenceStorage.edit();
                            preferenceEditor.putString(getString(R.string.preference_sessionKey), CourseManager.getInstance().getSessionToken());
                            preferenceEditor.apply();
                        }

                        JSONObject debugObject = new JSONObject();
                        JSONUtil.putValue(debugObject, "PLATFORM", "android");

                        AnalyticsManager.getInstance().logEvent(OnboardingActivity.this, EAnalyticEvent.USER_SIGNUP, "CREATION", debugObject);

                        // Successful signup moves the flow straight to course selection.
                        setScreenMode(EScreenMode.COURSE_SELECT);
                    }

                    // Error text is handled even when result is true. "User Already Exists",
                    // matched without regard to case, opens a dialog offering sign-in; any other
                    // text becomes a toast.
                    if (errorMessage.equals("null") == false) {

                        if (errorMessage.equalsIgnoreCase("User Already Exists")) {

                            mSignupPending = false;

                            DralavoDialogParams dialogParams = new DralavoDialogParams(OnboardingActivity.this, DIALOG_CODE_EMAIL_USED);

                            dialogParams.setType(DralavoDialogParams.EDialogType.BASIC);
                            dialogParams.setMessage(R.string.string_the_email_is_already_taken);
                            dialogParams.setPositiveButton(R.string.string_sign_in, true);

                            showDialog(dialogParams);
                        } else {

                            showToast(errorMessage);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onNotifyButtonClicked(final String state, final String email) {

        // Records a request to be told when a course is available, then shows a thank-you dialog;
        // the screen does not change. getAppType must return a non-empty list, since its first
        // entry is read.
        hideKeyboard(this);

        JSONObject debugObject = new JSONObject();
        JSONUtil.putValue(debugObject, "APP_TYPE", DralavoApplication.getInstance().getAppType().get(0));

        JSONUtil.putValue(debugObject, "PLATFORM", "android");

        JSONUtil.putValueNotNull(debugObject, "STATE", state);
        JSONUtil.putValueNotNull(debugObject, "EMAIL", email);

        AnalyticsManager.getInstance().logEvent(this, EAnalyticEvent.NOTIFY_COURSE_AVAILABLE, "ON_BOARDING", debugObject);

        DralavoDialogParams dialogParams = new DralavoDialogParams(this, DIALOG_CODE_NOTIFY);

        dialogParams.setType(DralavoDialogParams.EDialogType.BASIC);
        dialogParams.setMessage(R.string.string_thanks_notify);
        dialogParams.setTitle("Thanks!");
        dialogParams.setPositiveButton(R.string.string_ok, true);

        showDialog(dialogParams);
    }

    @Override
    public void onSkipParentInfoClicked() {

        // Skipping leaves the parent fields as they were, so isParentInformationCollected keeps
        // its earlier answer.
        setScreenMode(EScreenMode.PURCHASE);
    }

    @Override
    public void onStartButtonClicked() {

        setScreenMode(EScreenMode.SIGNUP);
    }

    @Override
    public void onStateSelected(final String courseState) {

        // The state is stored before switching, because the new course-select fragment is built
        // from mCourseState.
        mCourseState = courseState;
        setScreenMode(EScreenMode.COURSE_SELECT);
    }

    @Override
    public void onSubmitParentInfoClicked(final String parentName, final String parentEmail, final String parentPhone) {

        // Only an empty or "null" email is rejected; name and phone are taken as given, and the
        // address format is not checked here.
        if ((parentEmail.isEmpty() == true) || (parentEmail.equals("null"))) {

            showMissingParentEmailDialog();
        }
        else {

            mParentName = parentName;
            mParentEmail = parentEmail;
            mParentPhone = parentPhone;

            setScreenMode(EScreenMode.PURCHASE);
        }
    }

    @Override
    public void onTrialButtonClicked() {

        completeOnboardingWithTrial();
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void onPurchaseStateChanged(PurchaseTaskFragment.EPurchaseState purchaseState) {

        // PRODUCT_INITIALIZED finishes the PURCHASE step started in setScreenMode by showing the
        // purchase screen with its price and logging any delayed event. PURCHASE_ERROR shows the
        // task's error as a toast and keeps the screen. PURCHASE_COMPLETED ends onboarding. Other
        // states are ignored.
        switch (purchaseState) {

            case PRODUCT_INITIALIZED:
                {
                    if (mPurchaseTaskFragment != null) {

                        mCurrentScreen = OnboardingPurchaseFragment.newInstance(mProductCourseId, mPurchaseTaskFragment.getPrice());
                        replaceFragmentWithAnimation(mCurrentScreen, R.id.fragmentLayout, R.anim.anim_intro_right, R.anim.anim_exit_left);
                    }

                    if (mAnalyticDelayed) {

                        if (mCurrentScreen != null) {

                            mAnalyticDelayed = false;

                            logComponentShownEvent(mCurrentScreen.getAnalyticName(), "null");
                        }
                    }
                }
                break;

            case PURCHASE_ERROR:
                {
                    if (mPurchaseTaskFragment != null) {

                        showToast(mPurchaseTaskFragment.getError());
                    }
                }
                break;

            case PURCHASE_COMPLETED: {

                setScreenMode(EScreenMode.ONBOARDING_COMPLETE);
            }
            break;
        }
    }

    @Override
    public boolean isParentInformationCollected() {

        // True as soon as mParentEmail holds anything but the sentinel, including unsent text
        // typed into the solicitation dialog.
        if (mParentEmail.equals("null") == true) {

            return false;
        }

        return true;
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onDialogButtonClicked(int dialogCode, DralavoDialogParams.EDialogType dialogType, DralavoDialogParams.EDialogButtonType buttonType) {

        // The parent class handles shared dialog codes first; when it claims the click, this class
        // does nothing.
        if (super.onDialogButtonClicked(dialogCode, dialogType, buttonType) == true) {

            return true;
        }

        // Any code listed below counts as handled even when its switch has no case for the button
        // pressed, so such clicks are not passed on.
        boolean output = true;

        switch (dialogCode) {

            case DIALOG_CODE_AGE_REQUIREMENT:
                {
                    switch (buttonType) {

                        case POSITIVE:
                            {
                                clearDialog();

                                // The age dialog is cleared before courseSelected, which may open
                                // the purchase screen or start trial completion.
                                courseSelected();
                            }
                            break;

                        case NEGATIVE:
                        case CLOSE:
                            {
                                clearDialog();
                            }
                            break;
                    }
                }
                break;

            case DIALOG_CODE_MISSING_PARENT_EMAIL:
                {
                    clearDialog();
                }
                break;

            case DIALOG_CODE_PARENT_SOLICITATION:
                {
                    switch (buttonType) {

                        case POSITIVE:
                            {
                                if ((mParentEmail.isEmpty() == false) && (mParentEmail.equals("null") == false) && (Patterns.EMAIL_ADDRESS.matcher(mParentEmail).matches() == true)) {

                                    hideKeyboard(this);

                                    clearDialog();
                                    // With mParentEmail now set, a student's trial completion also
                                    // sends the parent email under this id.
                                    mEmailId = "PROMO_3";
                                    completeOnboardingWithTrial();
                                }
                            }
                            break;

                        case CLOSE:
                            {
                                clearDialog();
                            }
                            break;
                    }
                }
                break;

            case DIALOG_CODE_PARENT_TOOLS:
                {
                    // Each button logs its own fixed origin and destination. Only positive goes on
                    // to trial completion; negative and close just dismiss the dialog.
                    JSONObject debugObject = new JSONObject();

                    switch (buttonType) {

                        case POSITIVE: {

                            JSONUtil.putValue(debugObject, "DESTINATION", "dash");
                            JSONUtil.putValue(debugObject, "ORIGIN", "onboarding.parentConfirm");
                            JSONUtil.putValue(debugObject, "PLATFORM", "android");

                            AnalyticsManager.getInstance().logEvent(this, EAnalyticEvent.COMPONENT_SHOWN, "CREATION", debugObject);

                            clearDialog();

                            completeOnboardingWithTrial();
                        }
                        break;

                        case NEGATIVE: {

                            JSONUtil.putValue(debugObject, "DESTINATION", "onboarding.accountSelection");
                            JSONUtil.putValue(debugObject, "ORIGIN", "onboarding.parentConfirm");
                            JSONUtil.putValue(debugObject, "PLATFORM", "android");

                            AnalyticsManager.getInstance().logEvent(this, EAnalyticEvent.COMPONENT_SHOWN, "CREATION", debugObject);

                            clearDialog();
                        }
                        break;

                        case CLOSE: {

                            JSONUtil.putValue(debugObject, "DESTINATION", "onboarding.accountSelection");
                            JSONUtil.putValue(debugObject, "ORIGIN", "onboarding.parentConfirm");
                            JSONUtil.putValue(debugObject, "PLATFORM", "android");

                            AnalyticsManager.getInstance().logEvent(this, EAnalyticEvent.COMPONENT_SHOWN, "CREATION", debugObject);

                            clearDialog();
                        }
                        break;
                    }
                }
                break;

                case DIALOG_CODE_EMAIL_USED:
                {
                    switch (buttonType) {

                        // For an address that is already taken, positive clears the dialog and
                        // opens the login screen.
                        case POSITIVE:
                            {
                                clearDialog();
                                startLoginActivity();
                            }
                            break;

                        case CLOSE:
                            {
                                clearDialog();
                            }
                            break;
                    }
                }
                break;

            case DIALOG_CODE_OPEN_WEB:
                {
                    switch (buttonType) {

                        case NEGATIVE:
                            {
                                // Negative sends the page link as plain text through an
                                // ACTION_SEND intent started directly, with no chooser built here.
                                clearDialog();

                                Intent shareIntent = new Intent();

                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://app.learning.example");
                                shareIntent.setType("text/plain");

                                startActivity(shareIntent);
                            }
                            break;

                        case POSITIVE:
                            {
                                // Positive opens the same link with ACTION_VIEW in whatever app
                                // handles it.
                                clearDialog();

                                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.learning.example"));
                                startActivity(webIntent);
                            }
                            break;

                        case CLOSE:
                            {
                                clearDialog();
                            }
                            break;
                    }
                }
                break;

            case DIALOG_CODE_NOTIFY:
                {
                    switch (buttonType) {

                        // The thank-you dialog only closes; the user stays on the current screen.
                        case POSITIVE:
                            {
                                clearDialog();
                            }
                            break;

                        case CLOSE:
                            {
                                clearDialog();
                            }
                            break;
                    }
                }
                break;

            default:
            {
                // Unknown codes return false so the caller can try other handlers.
                output = false;
            }
            break;
        }

        return output;
    }

    /**
     * Hides the soft keyboard for the activity's focused view. When nothing has focus, a new View
     * is created so the call still has a window token source.
     */
    public static void hideKeyboard(Activity activity) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View currentFocus = activity.getCurrentFocus();

        if (currentFocus == null) {

            currentFocus = new View(activity);
        }

        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    @Override
    public boolean onDialogInputTextChanged(int dialogCode, DralavoDialogParams.EDialogType dialogType, String inputText) {

        // The parent class handles input from shared dialogs first.
        if (super.onDialogInputTextChanged(dialogCode, dialogType, inputText) == true) {

            return true;
        }

        boolean output = true;

        switch (dialogCode) {

            case DIALOG_CODE_PARENT_SOLICITATION: {

                // Each edit replaces mParentEmail with the raw input. The text stays stored even
                // if the dialog is then closed without sending.
                mParentEmail = inputText;
            }
            break;

            default:
            {
                output = false;
            }
            break;
        }

        return output;
    }
}

//----------------------------------------------------------------------------------------------------------------------
