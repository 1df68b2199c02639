/*
 * Runs the post-sign-in loading sequence, then, when required, sign-in identity verification
 * before opening the next screen. Each resume shows a loading message and chains several requests:
 * course, purchase upsell check, course progress, dashcard, and for parent accounts the student
 * list. Each request is started from the previous one's callback. Verification goes through a
 * VerificationTaskFragment found by tag, whose loaded, graded and timeout callbacks return here to
 * show either an SMS code dialog or an embedded question fragment. mVerificationPending and
 * mInitSmsSent keep an answer from being submitted twice and the first SMS from being sent again
 * when the dialog is re-shown.
 */
package com.dralavo.aceablede_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.database.AceApiCallback;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestPurchaseUpsellCheck;
import com.dralavo.aceablede_android.database.ApiRequestSendSMSCode;
import com.dralavo.aceablede_android.fragment.IdentityVerificationFragment;
import com.dralavo.aceablede_android.fragment.LoadingMessageFragment;
import com.dralavo.aceablede_android.fragment.verifiation.VerificationTaskFragment;
import com.dralavo.aceablede_android.purchase.PurchaseManager;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.aceablede_android.util.Base64;
import com.dralavo.aceablede_android.util.Base64DecoderException;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.aceablede_android.util.LogUtil;
import com.dralavo.aceablede_android.verification.EVerificationErrorType;
import com.dralavo.aceablede_android.verification.EVerificationLocation;
import com.dralavo.aceablede_android.verification.IdentityVerificationInfo;
import com.dralavo.aceablede_android.verification.VerificationManager;
import com.dralavo.core.ui.DesignSystemFullScreenDialogFragment;

import org.json.JSONObject;

public class LoadingActivity extends DralavoFragmentActivity implements IdentityVerificationFragment.IIdentityVerificationFragmentListener, VerificationTaskFragment.IVerificationTaskFragmentListener, DesignSystemFullScreenDialogFragment.DesignSystemFullScreenDialogFragmentListener {

    /**
     * Intent extra key; when the extra is true, loadChapterProgress skips identity verification
     * and goes straight to the next screen.
     */
    public static final String SESSION_RESTORED = "sessionRestored";

    private RelativeLayout mIdentificationLayout = null;
    private IdentityVerificationFragment mIdentityFragment = null;

    private LoadingMessageFragment mLoadingFragment = null;
    private VerificationTaskFragment mVerificationTaskFragment = null;

    /**
     * Tags let onCreate find fragments that already exist after the activity is recreated.
     */
    private static final String TAG_IDENTITY_FRAGMENT = "identityFragmentTag";
    private static final String TAG_VERIFICATION_TASK_FRAGMENT = "verificationTaskFragmentTag";

    /**
     * Read once from the launching intent in onCreate; stays false when the intent has no extras.
     */
    private boolean mSessionRestored = false;
    /**
     * Set when an answer is sent for grading and cleared by the graded and timeout result
     * handlers, so a second submit before the result arrives is dropped.
     */
    private boolean mVerificationPending = false;

    /**
     * Set after the first SMS dialog display, so a reissue that shows the dialog again sends no
     * new code; the resend button calls requestSmsVerification directly instead.
     */
    private boolean mInitSmsSent = false;
    /**
     * Replaced by the verificationKey from each successful SMS send and passed along with the next
     * send request.
     */
    private String mVerificationKeyEncoded = "";
    private String mVerificationKeyDecoded = "";
    /**
     * Id of the sign-in verification task, captured each time an SMS is requested.
     */
    private String mProgressVerifyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        if ( getIntent().getExtras() != null )
        {
            mSessionRestored = getIntent().getExtras().getBoolean( SESSION_RESTORED, false );
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if ( fragmentManager != null )
        {
            // Looked up by tag first so a recreated activity reuses the existing task fragment
            // instead of adding a second one.
            mVerificationTaskFragment = (VerificationTaskFragment) fragmentManager.findFragmentByTag(TAG_VERIFICATION_TASK_FRAGMENT);
            if ( mVerificationTaskFragment == null )
            {
                mVerificationTaskFragment = VerificationTaskFragment.newInstance();
                addTaskFragment(mVerificationTaskFragment, TAG_VERIFICATION_TASK_FRAGMENT);
            }
            // A question restored with the activity is kept, so no second one is added over it.
            mIdentityFragment = (IdentityVerificationFragment) fragmentManager.findFragmentByTag(TAG_IDENTITY_FRAGMENT);
        }

        mIdentificationLayout = findViewById(R.id.identificationLayout);
        if ( mIdentificationLayout != null )
        {
            // Hidden until a non-SMS question must be shown (a restored one shows at once); the
            // graded and timeout handlers hide it again.
            mIdentificationLayout.setVisibility((mIdentityFragment == null) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed on every pause, but the field keeps its reference, so onResumeSuccess only
        // creates and adds one while the field is still null.
        removeFragment(mLoadingFragment);
    }

    @Override
    protected void onResumeSuccess() {

        if ( mLoadingFragment == null ) {
            mLoadingFragment = LoadingMessageFragment.newInstance();
            addFragment( mLoadingFragment, R.id.fragmentLayout );
        }

        // Starts the chain loadCourse, loadPurchaseRecord, loadCourseProgress, loadLevelProgress,
        // loadChapterProgress, each run from the previous step's callback; a false result from the
        // course, course progress or student list request stops the chain, leaving the loading
        // message shown.
        loadCourse();
    }

    /**
     * Last loading step; decides between identity verification and leaving for the next screen.
     */
    private void loadChapterProgress()
    {
        String accountType = CourseManager.getInstance().getAccountType();
        // Parent accounts load the student list first, and a failed load stops here.
        if ( accountType.equalsIgnoreCase("parent") )
        {
            UserManager.getInstance().requestStudents(new AceActivityCallback<Boolean>(LoadingActivity.this) {
                @Override
                protected void onInvoke(Boolean retval, String errorMessage, int activityId) {
                    if ( activityId == activityId ) {
                        if ( retval ) {
                            // after student list is loaded

                            String idClaimant = CourseManager.getInstance().getIdentityClaimantId();

                            // Verification runs only when sign-in verification is on, a claimant
                            // id exists (the literal string "null" counts as none) and the session
                            // was not restored.
                            if ( CourseManager.getInstance().isVerifySignin() && !idClaimant.equals("null") && !mSessionRestored ) {
                                startIdentityVerification();
                            }
                            else {
                                transitionToDashboard();
                            }
                        }
                    }
                }
            });
        }
        else
        {
            String idClaimant = CourseManager.getInstance().getIdentityClaimantId();

            if ( CourseManager.getInstance().isVerifySignin() && !idClaimant.equals("null") && !mSessionRestored ) {
                startIdentityVerification();
            }
            else {
                transitionToDashboard();
            }
        }
    }

    private void loadCourseProgress() {

        CourseManager.getInstance().requestLoadCourseProgress( new AceActivityCallback<Boolean>(this) {
            @Override
            protected void onInvoke(Boolean retval, String errorMessage, int activityId) {

                if ( activityId == activityId ) {
                    if ( retval ) {
                        // after courseProgress is loaded...
                        CourseManager.getInstance().resetCurrentKeyToProgress();

                        loadLevelProgress();
                    }
                }
            }
        });
    }

    private void loadLevelProgress() {

        String studentProgressId = UserManager.getInstance().getProgressId();

        // The dashcard result is not checked; loading continues whether or not the request
        // succeeded.
        CourseManager.getInstance().requestLoadDashcard( studentProgressId, new AceActivityCallback<Boolean>(this) {
            @Override
            protected void onInvoke(Boolean retval, String errorMessage, int activityId) {
                // after getDashcard refresh is loaded... (retval declaration not needed for this dashcard API call)
                loadChapterProgress();
            }
        });
    }

    private void loadCourse() {

        // Without a signed-in user nothing is requested and the loading screen stays.
        if ( UserManager.getInstance().getUser() != null ) {

            CourseManager.getInstance().requestLoadCourse(UserManager.getInstance().getUser().getCourseId(), new AceActivityCallback<Boolean>(LoadingActivity.this) {
                @Override
                protected void onInvoke(Boolean retval, String errorMessage, int activityId) {
                    if (retval) {

                        loadPurchaseRecord();
                    }
                }
            });
        }
    }

    private void loadPurchaseRecord() {

        String sessionToken = CourseManager.getInstance().getSessionToken();
        String studentKey = UserManager.getInstance().getProgressId();

        // On error retval is null and the stored purchase data is left unchanged, but loading
        // continues either way.
        ApiRequestPurchaseUpsellCheck api = new ApiRequestPurchaseUpsellCheck(sessionToken, studentKey, "DASHBOARD", new AceApiCallback<JSONObject>() {
            @Override
            public void callback(JSONObject retval, AceApiError error) {

                if ( retval != null ) {

                    PurchaseManager.getInstance().setPurchaseData( retval );
                    PurchaseManager.getInstance().setPurchaseMilestoneKey( JSONUtil.getString(retval, "milestoneKey") );
                }

                loadCourseProgress();
            }
        });
        api.execute();
    }

    private void transitionToDashboard() {
        // Default start uses COURSE_SWITCH with the literal "null" as dialog content.
        transitionToDashboard(DashboardActivity.EStartType.COURSE_SWITCH, "null");
    }

    private void transitionToDashboard(DashboardActivity.EStartType startType, String menuType) {
        DralavoApplication.getInstance().setApplicationState(DralavoApplication.EApplicationState.SIGNED_IN);

        Intent intent;

        // Parent accounts are logged out and sent to onboarding with parentTools set; startType
        // and menuType only reach DashboardActivity, as extras, for other accounts.
        if(CourseManager.getInstance().getAccountType().equalsIgnoreCase("parent")){

            intent = new Intent(this, OnboardingActivity.class);
            intent.putExtra("parentTools",true);
            DralavoApplication.getInstance().logout();
        }  else {

            intent = new Intent(this, DashboardActivity.class);
            intent.putExtra("startType", startType);
            intent.putExtra("identityDialogContent", menuType);
        }

        startActivity(intent);
    }

    private void showIdentityFragment()
    {
        // SMS questions use a full-screen dialog rather than the embedded fragment, and the code
        // is sent only on the first display; for example a QUESTION_REISSUED timeout re-displays
        // the dialog without a new SMS.
        if(VerificationManager.getInstance().getSignInVerificationInfo().getQuestionType().equals("SMS")){
            DesignSystemFullScreenDialogFragment.Companion.display(getSupportFragmentManager(), "null", null, "SMS", "SIGN_IN");

            if(!mInitSmsSent){
                requestSmsVerification();
            }

            mInitSmsSent = true;
        }
        else{
            // Skipped when a question fragment already exists, such as one restored in onCreate,
            // so questions are not stacked.
            if (mIdentityFragment == null && mIdentificationLayout != null) {
                mIdentityFragment = IdentityVerificationFragment.newInstance(EVerificationLocation.SIGN_IN, "null", -1);
                addFragment(mIdentityFragment, R.id.identificationFragmentLayout, TAG_IDENTITY_FRAGMENT);
                mIdentificationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestSmsVerification(){
        // Uses the signed-in user's phone number, and sends the sign-in task id and the key from
        // the previous send with the request.
        String smsPhoneNumber = UserManager.getInstance().getUser().getPhoneNumber();
        String progressId = UserManager.getInstance().getProgressId();
        String sessionToken = CourseManager.getInstance().getSessionToken();
        IdentityVerificationInfo verificaitonTask = VerificationManager.getInstance().getSignInVerificationInfo();

        mProgressVerifyId = verificaitonTask.getId();

        ApiRequestSendSMSCode api = new ApiRequestSendSMSCode(progressId, sessionToken, smsPhoneNumber, mVerificationKeyEncoded, mProgressVerifyId, new AceApiCallback<JSONObject>() {
            @Override
            public void callback(JSONObject retval, AceApiError error) {

                // A null retval leaves both key fields as they were.
                if ( retval != null ) {
                    mVerificationKeyEncoded = JSONUtil.getString(retval, "verificationKey");
                    try {
                        mVerificationKeyDecoded = new String(Base64.decode(mVerificationKeyEncoded));
                    } catch (Base64DecoderException ex) {
                        // A key that fails to decode is only logged, and the decoded field keeps
                        // its previous value.
                        ex.printStackTrace();
                    }
                }
            }
        });
        api.execute();
    }

    private void startIdentityVerification() {
        if ( mVerificationTaskFragment != null )
        {
            // The result arrives in onIdentityVerificationInfoLoaded.
            mVerificationTaskFragment.requestLoadIdentityVerificationInfo( EVerificationLocation.SIGN_IN );
        }
    }

    @Override
    public void onTestVerificationInfoLoaded(final String modeType, final String questionId, final String pseudoId) {

    }

    @Override
    public void onSubmitIdentityVerificationAnswer(final String verificationInfoId, final String answerId, final String pageId, int testVerificationIdx) {
        // Drops the answer while a grade is pending or when no task fragment exists.
        if ( mVerificationTaskFragment == null || mVerificationPending ) return;
        mVerificationPending = true;
        mVerificationTaskFragment.requestGradeIdentityVerificationAnswer( EVerificationLocation.SIGN_IN, verificationInfoId, answerId );


    }

    @Override
    public void onIdentityVerificationTimeout( final String verificationInfoId, final String pageId, int testVerificationIdx) {
        if ( mVerificationTaskFragment == null ) return;
        // The outcome comes back through the onIdentityVerificationTimeout overload that takes an
        // EVerificationErrorType.
        mVerificationTaskFragment.requestTimeoutIdentityVerificationQuestion(EVerificationLocation.SIGN_IN, verificationInfoId);
    }

    @Override
    public void onIdentityVerificationGraded(EVerificationLocation eLocation, EVerificationErrorType eType, String menuType) {

        // Whatever the outcome, the embedded question is removed and its layout hidden; a reissued
        // non-SMS question then gets a fresh fragment from showIdentityFragment.
        mVerificationPending = false;

        if ( mIdentityFragment != null ) {
            removeFragment( mIdentityFragment );
            mIdentityFragment = null;
        }

        if ( mIdentificationLayout != null ) {
            mIdentificationLayout.setVisibility(View.INVISIBLE);
        }

        IdentityVerificationInfo info = VerificationManager.getInstance().getSignInVerificationInfo();
        boolean onFailureDialog = false;

        // SMS results read the penalty summary: its message becomes the dialog text and isSignOut
        // decides sign-out. Without a summary a fixed retry message is used; for example
        // QUESTION_REISSUED with no summary shows that message in the dialog's error layout.
        if(info.getQuestionType().equals("SMS")){
            JSONObject penaltySummary = info.getPenaltySummary();
            String dialogContent = "";
            if(penaltySummary != null){
                dialogContent = JSONUtil.getString(penaltySummary, "message");
                onFailureDialog = JSONUtil.getBoolean(penaltySummary, "isSignOut");
            }else{
                dialogContent = "Please check the code and try again. You have one remaining attempt to enter a correct code.";
            }

            if(onFailureDialog){
                // Sign-out happens only when menuType is not null; with a null menuType nothing
                // further is done.
                if(menuType != null){
                    showIdentityErrorDialog(dialogContent);
                    DralavoApplication.getInstance().logout();
                    startActivity(new Intent(this, OnboardingActivity.class));
                }

            }else{
                switch (eType) {

                    case NONE:
                        transitionToDashboard();
                        break;
                    case COURSE_LOCKED:
                    case PROGRESS_RESET:

                        // The dialog is closed before leaving, and the dashboard receives the
                        // penalty message rather than menuType.
                        DesignSystemFullScreenDialogFragment.Companion.dismissDialog(getSupportFragmentManager());
                        transitionToDashboard( DashboardActivity.EStartType.IDENTITY_FAILURE_DIALOG, dialogContent );
                        break;
                    case QUESTION_REISSUED:
                        DesignSystemFullScreenDialogFragment.Companion.handleErrorLayout(getSupportFragmentManager(), dialogContent);
                        break;
                    default:
                        LogUtil.logDebug( "LoadingActivity unsupported EVerificationErrorType");
                        break;
                }
            }
        }else {

            switch (eType) {
                case NONE:
                    transitionToDashboard();
                    break;
                case COURSE_LOCKED:
                case PROGRESS_RESET:
                    // Non-SMS failures pass menuType to the dashboard as the dialog content.
                    transitionToDashboard(DashboardActivity.EStartType.IDENTITY_FAILURE_DIALOG, menuType);
                    break;
                case QUESTION_REISSUED:
                    showIdentityFragment();
                    break;
                default:
                    LogUtil.logDebug("LoadingActivity unsupported EVerificationErrorType");
                    break;
            }
        }
    }

    @Override
    public void onIdentityVerificationInfoLoaded(EVerificationLocation eLocation, final String pageId, int testVerificationIdx) {
        // A question is shown only for a page not yet verified; a verified page leaves the loading
        // screen as it is.
        if ( !VerificationManager.getInstance().isPageVerified( pageId ) ) {
            showIdentityFragment();
        }
    }

    @Override
    public void onIdentityVerificationTimeout(EVerificationLocation eLocation, EVerificationErrorType eType, String menuType){

        // Handles every question type like the non-SMS branch of the graded handler; for an SMS
        // question, QUESTION_REISSUED re-displays the dialog without sending another code.
        mVerificationPending = false;

        if ( mIdentityFragment != null ) {
            removeFragment( mIdentityFragment );
            mIdentityFragment = null;
        }

        if ( mIdentificationLayout != null ) {
            mIdentificationLayout.setVisibility(View.INVISIBLE);
        }

        switch ( eType ) {
            case NONE:
                transitionToDashboard();
                break;
            case COURSE_LOCKED:
            case PROGRESS_RESET:
                transitionToDashboard( DashboardActivity.EStartType.IDENTITY_FAILURE_DIALOG, menuType );
                break;
            case QUESTION_REISSUED:
                showIdentityFragment();
                break;
            default:
                LogUtil.logDebug( "LoadingActivity unsupported EVerificationErrorType");
                break;
        }
    }

    @Override
    public void onVerificationErrorReceived(final String message) {
        showToast(message);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onContinueButtonClicked(String inputText) {
        // Empty input is ignored; other input is submitted against the current sign-in task with
        // an empty page id and index -1.
        if(!"".equals(inputText)){
            onSubmitIdentityVerificationAnswer(VerificationManager.getInstance().getSignInVerificationInfo().getId(), inputText, "", -1);
        }
    }

    @Override
    public void onSecondaryButtonClicked() {
        // Resend button: sends a new SMS regardless of mInitSmsSent, carrying the latest
        // verification key.
        requestSmsVerification();
    }
}
