/*
 * Shows the sign-in identity verification question held by VerificationManager, adds one button
 * per answer from the info's JSON answers, and counts down the info's time limit in seconds. An
 * answer tap or the end of the countdown goes to the host activity through
 * IIdentityVerificationFragmentListener. Each report carries the page id and index that
 * newInstance stored in the arguments. The listener is taken in onAttach and cleared in onDetach.
 * The timer is made in onCreateView and cancelled in onDestroyView.
 */
package com.dralavo.aceablede_android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.aceablede_android.util.LogUtil;
import com.dralavo.aceablede_android.verification.EVerificationLocation;
import com.dralavo.aceablede_android.verification.IdentityVerificationInfo;
import com.dralavo.aceablede_android.verification.VerificationManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Identity question of the current sign-in verification info: one button per answer, and a
 * countdown of the info's time limit that reports a timeout when it runs out. The host must
 * implement IIdentityVerificationFragmentListener.
 */
public class IdentityVerificationFragment extends Fragment {

    public interface IIdentityVerificationFragmentListener {

        /**
         * Called on an answer tap with the info's id, the tapped answer's "id", and the page id
         * and index read from the arguments.
         */
        void onSubmitIdentityVerificationAnswer(String verificationInfoId, String answerId, String pageId, int testVerificationIdx);

        /**
         * Called when the countdown reaches zero without being cancelled, with the same ids as an
         * answer except the answer id.
         */
        void onIdentityVerificationTimeout(String verificationInfoId, String pageId, int testVerificationIdx);
    }

    private static final String PAGE_ID = "pageId";
    private static final String TEST_VERIFICATION_IDX = "testVerificationIdx";

    /**
     * Holds the host activity when it implements the interface, otherwise null; while null, taps
     * and the timeout are dropped.
     */
    private IIdentityVerificationFragmentListener mListener = null;
    private CountDownTimer mTimer = null;

    /**
     * Only the sign-in location exists, so the question is always the sign-in verification info.
     */
    public static IdentityVerificationFragment newInstance(EVerificationLocation location, String pageId, int testVerificationIdx) {
        IdentityVerificationFragment fragment = new IdentityVerificationFragment();
        Bundle args = new Bundle();
        args.putString(PAGE_ID, pageId);
        args.putInt(TEST_VERIFICATION_IDX, testVerificationIdx);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_identity_verification, container, false);

        final IdentityVerificationInfo info = VerificationManager.getInstance().getSignInVerificationInfo();
        // Missing arguments fall back to "null" and -1, and these are passed to the listener as
        // they are.
        final String pageId = getArguments().getString(PAGE_ID, "null");
        final int testVerificationIdx = getArguments().getInt(TEST_VERIFICATION_IDX, -1);

        ((TextView) v.findViewById(R.id.questionText)).setText(info.getQuestion());

        LinearLayout answerLayout = v.findViewById(R.id.answerLayout);
        JSONArray answers = info.getAnswers();

        // An empty answers array adds no buttons, so only the timeout reaches the listener.
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = JSONUtil.getJSONObject(answers, i);
            final String answerId = JSONUtil.getString(answer, "id");

            Button button = new Button(getContext());
            button.setText(JSONUtil.getString(answer, "text"));
            // mListener is checked at tap time, so a tap after onDetach does nothing.
            button.setOnClickListener(view -> {
                if (mListener != null) mListener.onSubmitIdentityVerificationAnswer(info.getId(), answerId, pageId, testVerificationIdx);
            });
            answerLayout.addView(button);
        }

        final TextView timerText = v.findViewById(R.id.timerText);

        // The time limit is taken as seconds: a limit of 30 gives 30,000 ms, counted down in 1,000
        // ms ticks. The 1000L keeps the multiplication in long.
        mTimer = new CountDownTimer(info.getTimeLimit() * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds, so any positive remainder shows at least 1; with
                // 4,200 ms left, (4200 + 999) / 1000 = 5.
                timerText.setText(getString(R.string.onboarding_time_remaining, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                if (mListener != null) mListener.onIdentityVerificationTimeout(info.getId(), pageId, testVerificationIdx);
            }
        }.start();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks and the timeout report once the view is gone. A later onCreateView
        // starts a new timer with the full limit.
        mTimer.cancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface is logged here, and mListener stays
            // null.
            mListener = (IIdentityVerificationFragmentListener) context;
        }
        catch (ClassCastException ex) {
            LogUtil.logException(ex);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that buttons or the timer cannot call into an activity the fragment has left.
        mListener = null;
    }
}
