/*
 * Builds the sign-up form and fills its state spinner from PurchaseManager's states once the
 * request's callback fires. mStateCodes is rebuilt in the same order as the spinner's names, so
 * the selected position maps to a state code. The signup button sends that code with the trimmed
 * name and email and the untrimmed password.
 */
package com.dralavo.aceablede_android.fragment.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.purchase.PurchaseManager;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.core.AceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up screen: name, email, password and a state picker filled from the server's states.
 */
public class OnboardingSignupFragment extends DralavoOnboardingFragment {

    /** State codes in the picker's order. */
    private final List<String> mStateCodes = new ArrayList<>();

    public static OnboardingSignupFragment newInstance() {
        return new OnboardingSignupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_signup, container, false);

        final EditText nameEdit = v.findViewById(R.id.nameEdit);
        final EditText emailEdit = v.findViewById(R.id.emailEdit);
        final EditText passwordEdit = v.findViewById(R.id.passwordEdit);
        final Spinner stateSpinner = v.findViewById(R.id.stateSpinner);

        bindBackButton(v);

        v.findViewById(R.id.signupButton).setOnClickListener(view -> {
            int position = stateSpinner.getSelectedItemPosition();
            // Before the states arrive, or with nothing selected, the position falls outside
            // mStateCodes (-1, or any position when it is empty) and "null" is sent. Position 2
            // with three codes sends mStateCodes.get(2).
            String state = ((position >= 0) && (position < mStateCodes.size())) ? mStateCodes.get(position) : "null";

            if (getListener() != null) {
                // The password is not trimmed, so leading or trailing spaces stay part of it.
                getListener().onSignupButtonClicked(nameEdit.getText().toString().trim(),
                        emailEdit.getText().toString().trim(), passwordEdit.getText().toString(), state);
            }
        });

        PurchaseManager.getInstance().requestStates(new AceCallback<Boolean>() {
            @Override
            protected void onInvoke(Boolean result, String errorMessage) {
                JSONArray states = PurchaseManager.getInstance().getStates();

                // Without a context or a loaded states array, the callback returns and the spinner
                // stays empty.
                if ((getContext() == null) || (states == null)) return;

                List<String> names = new ArrayList<>();
                // Cleared so that a repeated callback leaves no codes from an earlier list ahead
                // of the new names.
                mStateCodes.clear();

                for (int i = 0; i < states.length(); i++) {
                    JSONObject state = JSONUtil.getJSONObject(states, i);
                    mStateCodes.add(JSONUtil.getString(state, "code"));
                    names.add(JSONUtil.getString(state, "name"));
                }

                // The adapter shows names, which match mStateCodes index by index.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stateSpinner.setAdapter(adapter);
            }
        });
        return v;
    }

    @Override
    public String getAnalyticName() {
        return "onboarding.signup";
    }
}
