/*
 * Walks the user through the server's blocking profile actions one at a time. A retained task
 * fragment fetches the list, and onBlockingProfileActionsUpdated shows its first entry through
 * showAction, or finishes the activity when the list is empty or the fetch fails. Save posts the
 * current page's form data, and a successful save triggers the same fetch again, so each accepted
 * action drops out of the list. The page enables Save through onProfileSaveStateChanged. The SMS
 * dialog's typed code is gathered in mSmsCode and checked when its positive button is pressed.
 */
package com.dralavo.aceablede_android.activity;

import android.os.Bundle;
import android.view.View;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.fragment.profile.ProfileFormBuilderFragment;
import com.dralavo.aceablede_android.fragment.profile.ProfileInfoPageFragment;
import com.dralavo.aceablede_android.fragment.profile.ProfilePageFragment;
import com.dralavo.aceablede_android.fragment.profile.ProfileTaskFragment;
import com.dralavo.aceablede_android.ui.DralavoDialogParams;
import com.dralavo.aceablede_android.ui.DralavoTextView;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.core.ui.DesignSystemAffirmativeButtonComponent;

import org.json.JSONObject;

/**
 * Shows the blocking profile actions one after another: a FORM_BUILDER action in
 * ProfileFormBuilderFragment, an INFO_PAGE action in ProfileInfoPageFragment. Save sends the page's
 * form data; once the server accepts it, the actions are fetched again and the first one left is
 * shown, or the activity finishes when none is left. The code typed in the form builder's SMS
 * dialog is checked against the key the code request answered.
 */
public class ProfileActivity extends DralavoFragmentActivity implements
        ProfilePageFragment.IProfilePageFragmentListener, ProfileTaskFragment.IProfileTaskFragmentListener {

    /**
     * This tag is how a rebuilt activity finds the task fragment added by an earlier instance.
     */
    private static final String TASK_FRAGMENT_TAG = "ProfileTaskFragment";
    /** The form builder's SMS verification code dialog. */
    public static final int DIALOG_CODE_SMS_VERIFY = 1009;

    private ProfileTaskFragment mTaskFragment = null;
    private ProfilePageFragment mPageFragment = null;
    private DralavoTextView mSaveButton = null;
    /**
     * Holds "null" until showAction reads the id of the action being shown; saveAction sends
     * whatever value it holds.
     */
    private String mActionId = "null";
    /**
     * The text last typed into the SMS dialog; it is cleared after any button or cancel.
     */
    private String mSmsCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mSaveButton = findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(v -> saveAction());
        // Save starts disabled and dims until a page reports that it can be saved.
        onProfileSaveStateChanged(false);

        // A task fragment restored from an earlier instance is reused, so only one exists and its
        // requests keep reporting here.
        mTaskFragment = (ProfileTaskFragment) getSupportFragmentManager().findFragmentByTag(TASK_FRAGMENT_TAG);
        if (mTaskFragment == null) {
            mTaskFragment = ProfileTaskFragment.newInstance(this);
            addTaskFragment(mTaskFragment, TASK_FRAGMENT_TAG);
        }
        // The actions are fetched on every create, including after rotation.
        mTaskFragment.requestUpdateBlockingProfileActions();
    }

    @Override
    public void onBlockingProfileActionsUpdated(boolean success, String errorMessage) {
        if (!success) {
            showToast(errorMessage);
            finish();
            return;
        }
        // Only the first entry is shown; null means no action is left, which ends the flow.
        JSONObject action = JSONUtil.getJSONObject(UserManager.getInstance().getBlockingProfileActions(), 0);
        if (action == null) {
            finish();
            return;
        }
        showAction(action);
    }

    private void showAction(JSONObject action) {
        mActionId = JSONUtil.getString(action, "id");
        String title = JSONUtil.getString(action, "title");
        JSONObject data = JSONUtil.getJSONObject(action, "data");
        // Any type other than "INFO_PAGE" is built as a form builder page.
        if (JSONUtil.getString(action, "type").equals("INFO_PAGE")) {
            mPageFragment = ProfileInfoPageFragment.newInstance(title, JSONUtil.getArray(data, "sections"));
        } else {
            mPageFragment = ProfileFormBuilderFragment.newInstance(title, JSONUtil.getArray(data, "groupData"),
                    JSONUtil.getString(data, "ctaText"), JSONUtil.getString(data, "bannerText"),
                    JSONUtil.getString(data, "bannerType"), JSONUtil.getBoolean(data, "isSatisfied"),
                    JSONUtil.getBoolean(data, "isBannerOnSatisfied"), JSONUtil.getBoolean(data, "sidebar"),
                    JSONUtil.getBoolean(data, "isAdvance"), JSONUtil.getBoolean(data, "isBannerButtonVisible"),
                    JSONUtil.getString(data, "bannerButtonText"));
        }
        // The form builder sets its own CTA and banner; an info page keeps these.
        mSaveButton.setText(R.string.profile_save);
        // The banner is hidden and Save reset for each new page. This also clears any state left
        // by the previous page.
        findViewById(R.id.bannerLayout).setVisibility(View.GONE);
        onProfileSaveStateChanged(false);
        replaceFragmentWithAnimation(mPageFragment, R.id.profileFragmentContainer, R.anim.anim_activity_enter, R.anim.anim_activity_exit);
    }

    private void saveAction() {
        // The page is captured so that an error goes to the page that was saved, even if
        // mPageFragment changes before the answer arrives.
        final ProfilePageFragment page = mPageFragment;
        // Save stays disabled while the request runs, so a second tap cannot send the same form
        // again.
        mSaveButton.setEnabled(false);
        UserManager.getInstance().requestSaveProfileAction(mActionId, page.getFormData(), new AceActivityCallback<Boolean>(this) {
            @Override
            protected void onInvoke(Boolean retval, String errorMessage, int activityId) {
                // Boolean.TRUE.equals also treats a null result as failure.
                if (Boolean.TRUE.equals(retval)) {
                    // On success, the refetch ends in onBlockingProfileActionsUpdated, which shows
                    // the next action or finishes.
                    mTaskFragment.requestUpdateBlockingProfileActions();
                } else {
                    page.showError(errorMessage);
                    mSaveButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public boolean onDialogInputTextChanged(int dialogCode, DralavoDialogParams.EDialogType dialogType, String inputText) {
        // The base class handles its own codes first; only the SMS dialog's typing is kept here.
        if (super.onDialogInputTextChanged(dialogCode, dialogType, inputText)) return true;
        if (dialogCode != DIALOG_CODE_SMS_VERIFY) return false;
        mSmsCode = inputText;
        return true;
    }

    @Override
    public boolean onDialogButtonClicked(int dialogCode, DralavoDialogParams.EDialogType dialogType, DralavoDialogParams.EDialogButtonType buttonType) {
        if (super.onDialogButtonClicked(dialogCode, dialogType, buttonType)) return true;
        if (dialogCode != DIALOG_CODE_SMS_VERIFY) return false;
        if (buttonType == DralavoDialogParams.EDialogButtonType.POSITIVE) {
            // An empty entry never counts as a match; otherwise the text must equal the key stored
            // on ProfileFormBuilderFragment.
            if (!mSmsCode.isEmpty() && mSmsCode.equals(ProfileFormBuilderFragment.mVerificationKeyDecoded)) {
                // The verify button is found by its tag in the current page's view; requireView
                // throws if that page has no view.
                DesignSystemAffirmativeButtonComponent verifyButton = mPageFragment.requireView().findViewWithTag("smsVerifyBtn");
                verifyButton.setDone(true);
            } else {
                showToast(getString(R.string.profile_sms_code_wrong));
            }
        }
        // The code is reset after positive, negative or close alike, so the next dialog starts
        // from nothing.
        mSmsCode = "";
        return true;
    }

    @Override
    public void onProfileSaveStateChanged(boolean canSave) {
        mSaveButton.setEnabled(canSave);
        // A disabled Save is drawn at half opacity.
        mSaveButton.setAlpha(canSave ? 1.0f : 0.5f);
    }
}
