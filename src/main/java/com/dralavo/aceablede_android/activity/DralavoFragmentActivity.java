package com.dralavo.aceablede_android.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.ui.DralavoDialogParams;
import com.dralavo.aceablede_android.ui.DralavoDialogParams.EDialogButtonType;
import com.dralavo.aceablede_android.ui.DralavoDialogParams.EDialogType;

/**
 * Base of the app's activities: fragment helpers, toasts and the app's single dialog, whose
 * buttons, cancel and typing come back through onDialogButtonClicked / onDialogInputTextChanged.
 * Fragment transactions allow state loss, because screens change from server answers that may
 * arrive after the activity saved its state.
 */
public class DralavoFragmentActivity extends AppCompatActivity {

    /** "Logged out due to inactivity" notice; handled here. */
    protected static final int DIALOG_CODE_INACTIVITY_LOGOUT = 5000;
    /** Notice shown by showIdentityErrorDialog; handled here. */
    private static final int DIALOG_CODE_IDENTITY_ERROR = 5001;

    /**
     * The one dialog this activity tracks. showDialog replaces it, clearDialog dismisses it, and
     * button or cancel handlers drop it.
     */
    private AlertDialog mDialog = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the base onResume, so the activity is already resumed when subclasses react.
        onResumeSuccess();
    }

    @Override
    protected void onDestroy() {
        // A dialog left showing would leak its window.
        clearDialog();
        super.onDestroy();
    }

    /** Called at the end of every onResume. */
    protected void onResumeSuccess() {
    }

    public String getAnalyticName() {
        return getClass().getSimpleName();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void addFragment(Fragment fragment, int containerId) {
        addFragment(fragment, containerId, null);
    }

    public void addFragment(Fragment fragment, int containerId, String tag) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /** Adds a fragment with no view (a task fragment), found again by its tag. */
    public void addTaskFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    /** Does nothing for null. */
    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /** enterAnim or exitAnim 0 means no animation. */
    public void replaceFragmentWithAnimation(Fragment fragment, int containerId, int enterAnim, int exitAnim) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnim, exitAnim)
                .replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * content is the penalty message (SMS check) or the grading's menu type (question check),
     * which is shown as its text.
     */
    public void showIdentityErrorDialog(String content) {
        DralavoDialogParams dialogParams = new DralavoDialogParams(this, DIALOG_CODE_IDENTITY_ERROR);
        dialogParams.setTitle(R.string.onboarding_identity_error_title);
        // The two known codes map to local strings. Any other content is shown as it stands.
        if ("COURSE_LOCKED".equals(content)) {
            dialogParams.setMessage(R.string.onboarding_identity_course_locked);
        }
        else if ("PROGRESS_RESET".equals(content)) {
            dialogParams.setMessage(R.string.onboarding_identity_progress_reset);
        }
        else {
            dialogParams.setMessage(content);
        }
        // OK dismisses the dialog; onDialogButtonClicked then handles DIALOG_CODE_IDENTITY_ERROR
        // here.
        dialogParams.setPositiveButton(R.string.string_ok, true);
        showDialog(dialogParams);
    }

    /** Shows the dialog the params describe, replacing one already shown. */
    public void showDialog(DralavoDialogParams params) {
        // Clearing first keeps at most one dialog open, and it is the one mDialog holds.
        clearDialog();

        final int code = params.getDialogCode();
        final EDialogType type = params.getType();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (isSet(params.getTitle())) builder.setTitle(params.getTitle());
        if (isSet(params.getMessage())) builder.setMessage(params.getMessage());
        // A null listener only makes the button appear. Clicks are wired in bindDialogButton after
        // show().
        if (isSet(params.getPositiveText())) builder.setPositiveButton(params.getPositiveText(), null);
        if (isSet(params.getNegativeText())) builder.setNegativeButton(params.getNegativeText(), null);

        if (type == EDialogType.INPUT) {
            View inputView = getLayoutInflater().inflate(R.layout.dialog_dralavo_input, null);
            TextView label = inputView.findViewById(R.id.dialogInputLabel);
            EditText input = inputView.findViewById(R.id.dialogInputText);

            // An empty label text leaves the label as the layout has it.
            if (isSet(params.getInputText()) && !params.getInputText().isEmpty()) {
                label.setText(params.getInputText());
                label.setVisibility(View.VISIBLE);
            }
            if (isSet(params.getInputHint())) input.setHint(params.getInputHint());
            // 0 keeps the input type from the layout.
            if (params.getInputType() != 0) input.setInputType(params.getInputType());

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reports the whole current text on every edit, not just the change.
                    onDialogInputTextChanged(code, type, s.toString());
                }
            });
            builder.setView(inputView);
        }

        final AlertDialog dialog = builder.create();
        // Back or a touch outside reports CLOSE. mDialog is cleared only if it still holds this
        // dialog, since a newer one may have replaced it.
        dialog.setOnCancelListener(d -> {
            if (mDialog == dialog) mDialog = null;
            onDialogButtonClicked(code, type, EDialogButtonType.CLOSE);
        });

        mDialog = dialog;
        dialog.show();

        // Set after show() so a button can keep the dialog open.
        bindDialogButton(dialog, AlertDialog.BUTTON_POSITIVE, EDialogButtonType.POSITIVE, params.isPositiveDismiss(), code, type);
        bindDialogButton(dialog, AlertDialog.BUTTON_NEGATIVE, EDialogButtonType.NEGATIVE, params.isNegativeDismiss(), code, type);
    }

    /** A dialog text is set unless it is null or the "null" marker. */
    private static boolean isSet(String text) {
        // Dialog fields use the "null" text to mean no value.
        return (text != null) && !text.equals("null");
    }

    private void bindDialogButton(final AlertDialog dialog, int which, final EDialogButtonType buttonType,
                                  final boolean dismiss, final int code, final EDialogType type) {
        // With dismiss false the dialog stays open and stays in mDialog; the click is still
        // reported.
        dialog.getButton(which).setOnClickListener(v -> {
            if (dismiss) {
                // dismiss() does not fire the cancel listener, so a button click never also
                // reports CLOSE.
                dialog.dismiss();
                if (mDialog == dialog) mDialog = null;
            }
            onDialogButtonClicked(code, type, buttonType);
        });
    }

    /** Closes the dialog shown by showDialog, if any. */
    public void clearDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /** Returns true when the code was handled here; subclasses call this first. */
    public boolean onDialogButtonClicked(int dialogCode, EDialogType dialogType, EDialogButtonType buttonType) {
        // Both notices only close. clearDialog does nothing when the button already dismissed the
        // dialog.
        if ((dialogCode == DIALOG_CODE_INACTIVITY_LOGOUT) || (dialogCode == DIALOG_CODE_IDENTITY_ERROR)) {
            clearDialog();
            return true;
        }
        return false;
    }

    /** Returns true when the code was handled here; subclasses call this first. */
    public boolean onDialogInputTextChanged(int dialogCode, EDialogType dialogType, String inputText) {
        return false;
    }
}
