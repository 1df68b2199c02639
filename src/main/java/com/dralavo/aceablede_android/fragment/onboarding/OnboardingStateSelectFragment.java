/*
 * Loads the states through PurchaseManager, and in the callback builds one button per state with
 * its code, name and availability captured. A tap on an available state reports its code. A tap on
 * an unavailable state stores the code in mNotifyState, puts the state's name in the notify text
 * and shows the notify form. The notify button sends mNotifyState with the trimmed email, so it
 * reports the unavailable state tapped last.
 */
package com.dralavo.aceablede_android.fragment.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.purchase.PurchaseManager;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.core.AceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State list. An available state is reported with onStateSelected; a state without courses
 * ("available" false) opens a field for an email to be told when courses come.
 */
public class OnboardingStateSelectFragment extends DralavoOnboardingFragment {

    /**
     * Stays "null" until an unavailable state is tapped; the notify button sends it as it is.
     */
    private String mNotifyState = "null";

    public static OnboardingStateSelectFragment newInstance() {
        return new OnboardingStateSelectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_state_select, container, false);

        final LinearLayout stateLayout = v.findViewById(R.id.stateLayout);
        final View notifyLayout = v.findViewById(R.id.notifyLayout);
        final TextView notifyText = v.findViewById(R.id.notifyText);
        final EditText notifyEmailEdit = v.findViewById(R.id.notifyEmailEdit);

        bindBackButton(v);

        v.findViewById(R.id.notifyButton).setOnClickListener(view -> {
            if (getListener() != null) getListener().onNotifyButtonClicked(mNotifyState, notifyEmailEdit.getText().toString().trim());
        });

        PurchaseManager.getInstance().requestStates(new AceCallback<Boolean>() {
            @Override
            protected void onInvoke(Boolean result, String errorMessage) {
                JSONArray states = PurchaseManager.getInstance().getStates();

                if ((getContext() == null) || (states == null)) return;

                // Clearing first means a second callback replaces the buttons instead of appending
                // to them.
                stateLayout.removeAllViews();

                for (int i = 0; i < states.length(); i++) {
                    JSONObject state = JSONUtil.getJSONObject(states, i);
                    final String code = JSONUtil.getString(state, "code");
                    final String name = JSONUtil.getString(state, "name");
                    // Read once per state while the buttons are built; a tap uses this captured
                    // value, not fresh server data.
                    final boolean available = JSONUtil.getBoolean(state, "available");

                    Button button = new Button(getContext());
                    button.setText(name);
                    button.setOnClickListener(view -> {
                        if (available) {
                            if (getListener() != null) getListener().onStateSelected(code);
                        }
                        else {
                            mNotifyState = code;
                            notifyText.setText(getString(R.string.onboarding_notify_state, name));
                            // Later taps on other unavailable states reuse the same form,
                            // overwriting the stored code and the text.
                            notifyLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    stateLayout.addView(button);
                }
            }
        });
        return v;
    }

    @Override
    public String getAnalyticName() {
        return "onboarding.stateSelect";
    }
}
