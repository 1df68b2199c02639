/*
 * Sends identity verification requests through the shared VerificationManager and turns each reply
 * into exactly one listener call: info loaded, graded, timed out, or an error message. The
 * listener is the host context, taken in onAttach and dropped in onDetach, so a reply that arrives
 * while no listener is set is discarded. Load replies take the page id from the manager's sign-in
 * verification info. Grade and timeout replies take the manager's last error type and menu type,
 * so the values passed on are whatever the manager holds when the callback runs.
 */
package com.dralavo.aceablede_android.fragment.verifiation;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.util.LogUtil;
import com.dralavo.aceablede_android.verification.EVerificationErrorType;
import com.dralavo.aceablede_android.verification.EVerificationLocation;
import com.dralavo.aceablede_android.verification.VerificationManager;
import com.dralavo.core.AceCallback;

/**
 * Headless fragment, kept across recreation, that runs the verification requests through
 * VerificationManager and reports their results to the host's IVerificationTaskFragmentListener.
 */
public class VerificationTaskFragment extends Fragment {

    public interface IVerificationTaskFragmentListener {

        /** For the verification of a test; the sign-in flow never reports it. */
        void onTestVerificationInfoLoaded(String modeType, String questionId, String pseudoId);

        /**
         * This fragment always passes -1 as testVerificationIdx, from its single load request.
         */
        void onIdentityVerificationInfoLoaded(EVerificationLocation location, String pageId, int testVerificationIdx);

        /** menuType may be null. */
        void onIdentityVerificationGraded(EVerificationLocation location, EVerificationErrorType errorType, String menuType);

        /** menuType may be null. */
        void onIdentityVerificationTimeout(EVerificationLocation location, EVerificationErrorType errorType, String menuType);

        /**
         * Called for any reply whose error text is not "null"; no other listener call follows for
         * that reply.
         */
        void onVerificationErrorReceived(String message);
    }

    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach; every
     * callback returns early while it is null.
     */
    private IVerificationTaskFragmentListener mListener = null;

    public static VerificationTaskFragment newInstance() {
        return new VerificationTaskFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives host recreation, so a callback still pending holds this
        // same fragment and, once it is reattached, reports to the new host through mListener.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener makes the cast fail; the exception is only
        // logged, so the fragment stays attached and its replies are dropped.
        try {
            mListener = (IVerificationTaskFragmentListener) context;
        }
        catch (ClassCastException ex) {
            LogUtil.logException(ex);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void requestLoadIdentityVerificationInfo(final EVerificationLocation location) {
        VerificationManager.getInstance().requestLoadVerificationInfo(location, new AceCallback<Boolean>() {
            @Override
            protected void onInvoke(Boolean result, String errorMessage) {
                if (mListener == null) return;

                // The string "null" marks success; the Boolean result is not read, and the page id
                // comes from the manager's sign-in info instead of the reply.
                if (errorMessage.equals("null")) {
                    mListener.onIdentityVerificationInfoLoaded(location, VerificationManager.getInstance().getSignInVerificationInfo().getPageId(), -1);
                }
                else {
                    mListener.onVerificationErrorReceived(errorMessage);
                }
            }
        });
    }

    public void requestGradeIdentityVerificationAnswer(EVerificationLocation location, String verificationInfoId, String answerId) {
        // Shares resultCallback with the timeout request; the false flag routes a successful reply
        // to onIdentityVerificationGraded.
        VerificationManager.getInstance().requestGradeVerificationAnswer(location, verificationInfoId, answerId, resultCallback(location, false));
    }

    public void requestTimeoutIdentityVerificationQuestion(EVerificationLocation location, String verificationInfoId) {
        VerificationManager.getInstance().requestTimeoutVerificationQuestion(location, verificationInfoId, resultCallback(location, true));
    }

    /** Reports the manager's last result as graded or timed out, or the server's error. */
    private AceCallback<Boolean> resultCallback(final EVerificationLocation location, final boolean timeout) {
        return new AceCallback<Boolean>() {
            @Override
            protected void onInvoke(Boolean result, String errorMessage) {
                if (mListener == null) return;

                // The error is checked first, so the manager's last error type and menu type are
                // read only after a reply without error.
                if (errorMessage.equals("null") == false) {
                    mListener.onVerificationErrorReceived(errorMessage);
                    return;
                }

                EVerificationErrorType errorType = VerificationManager.getInstance().getLastErrorType();
                String menuType = VerificationManager.getInstance().getLastMenuType();

                // The flag fixed when the request was made, not anything in the reply, chooses
                // between the timeout and graded calls.
                if (timeout) {
                    mListener.onIdentityVerificationTimeout(location, errorType, menuType);
                }
                else {
                    mListener.onIdentityVerificationGraded(location, errorType, menuType);
                }
            }
        };
    }
}
