package com.dralavo.aceablede_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.user.UserManager;

/**
 * Sign-in with email and password; the server's error is shown as a toast, success goes on to
 * LoadingActivity, or to OnboardingActivity's welcome-back screen when the user has no course yet.
 */
public class LoginActivity extends DralavoFragmentActivity {

    private EditText mEmailEdit = null;
    private EditText mPasswordEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmailEdit = findViewById(R.id.emailEdit);
        mPasswordEdit = findViewById(R.id.passwordEdit);

        findViewById(R.id.signinButton).setOnClickListener(v -> signin());
    }

    private void signin() {
        // The email is trimmed but the password is not, so spaces in a password are sent as typed.
        UserManager.getInstance().requestSignin(mEmailEdit.getText().toString().trim(), mPasswordEdit.getText().toString(),
                new AceActivityCallback<Boolean>(this) {
            @Override
            protected void onInvoke(Boolean result, String errorMessage, int activityId) {
                // The "null" text means no error. With no error and a false result, nothing
                // happens and the screen stays.
                if (errorMessage.equals("null") == false) {
                    showToast(errorMessage);
                }
                else if (result) {
                    Intent intent = new Intent(LoginActivity.this, LoadingActivity.class);
                    if (UserManager.getInstance().getCourseId().equals("null")) {
                        // Signed up but never chose a course: the welcome-back screen goes on from there.
                        intent = new Intent(LoginActivity.this, OnboardingActivity.class).putExtra(OnboardingActivity.LOGIN_COMPLETE, true);
                    }
                    startActivity(intent);
                    // Finishing removes the sign-in screen from the back stack.
                    finish();
                }
            }
        });
    }

    @Override
    public String getAnalyticName() {
        return "onboarding.login";
    }
}
