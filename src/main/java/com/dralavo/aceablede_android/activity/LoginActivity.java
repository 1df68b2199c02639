package com.dralavo.aceablede_android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.user.UserManager;

/**
 * Sign-in with email and password; the server's error is shown as a toast, success goes on to
 * LoadingActivity.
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
        UserManager.getInstance().requestSignin(mEmailEdit.getText().toString().trim(), mPasswordEdit.getText().toString(),
                new AceActivityCallback<Boolean>(this) {
            @Override
            protected void onInvoke(Boolean result, String errorMessage, int activityId) {
                if (errorMessage.equals("null") == false) {
                    showToast(errorMessage);
                }
                else if (result) {
                    startActivity(new Intent(LoginActivity.this, LoadingActivity.class));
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
