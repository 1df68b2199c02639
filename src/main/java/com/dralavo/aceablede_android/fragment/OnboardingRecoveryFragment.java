/*
 * Shows a welcome-back screen that greets the user by the preferred name from UserManager and
 * passes Continue and Sign out taps to the host as an IOnboardingFragmentListener. The listener is
 * taken from the context in onAttach, and both click handlers read it when tapped.
 */
package com.dralavo.aceablede_android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.fragment.onboarding.DralavoOnboardingFragment;
import com.dralavo.aceablede_android.fragment.onboarding.IOnboardingFragmentListener;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.aceablede_android.util.LogUtil;

public class OnboardingRecoveryFragment extends DralavoOnboardingFragment
{
    /**
     * Set in onAttach by casting the host context; it stays null when the host does not implement
     * the interface.
     */
    private IOnboardingFragmentListener mListener = null;
    private Button mContinueButton = null;
    private TextView mSignoutButton = null;

    /*
        newInstance()
            Create the recovery fragment instance.

            Returns the onboarding recovery fragment.
     */
    public static OnboardingRecoveryFragment newInstance()
    {
        return new OnboardingRecoveryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate( R.layout.fragment_onboarding_recovery, container, false);
        if (v != null)
        {
            TextView introText = v.findViewById(R.id.introText);
            // The name is read once, when the view is built, so the greeting changes only when the
            // view is rebuilt.
            if (introText != null)
                introText.setText(getString( R.string.string_welcome_back_name, UserManager.getInstance().getPreferredName()));

            mContinueButton = v.findViewById(R.id.continueButton);
            if (mContinueButton != null)
            {
                mContinueButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Without a listener the tap is ignored rather than raising a
                        // NullPointerException.
                        if (mListener != null)
                            mListener.onRecoveryButtonClicked();
                    }
                });
            }
            mSignoutButton = v.findViewById(R.id.signoutButton);
            if (mSignoutButton != null)
            {
                mSignoutButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (mListener != null)
                            mListener.onSignoutButtonClicked();
                    }
                });
            }
        }
        return v;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // A host that does not implement the interface gets its ClassCastException logged, not
            // thrown, so the screen still shows but neither button does anything.
            mListener = (IOnboardingFragmentListener)context;
        }
        catch (ClassCastException ex)
        {
            LogUtil.logException(ex);
        }
    }

    @Override
    public String getAnalyticName()
    {
        // Fixed name for this screen, returned through the base onboarding fragment's
        // getAnalyticName.
        return "onboarding.recovery";
    }
}
