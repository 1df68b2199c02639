/*
 * Hosts LicenseInfoFragment in a single container and closes when the fragment reports that it was
 * dismissed.
 */
package com.dralavo.aceablede_android.activity;

import android.os.Bundle;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.fragment.LicenseInfoFragment;

/**
 * Shows the license panel; a tap on it closes the screen.
 */
public class LicenseInfoActivity extends DralavoFragmentActivity implements LicenseInfoFragment.ILicenseInfoFragmentListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        // On recreation the FragmentManager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null)
            addFragment(LicenseInfoFragment.newInstance(), R.id.fragmentLayout);
    }

    @Override
    public void onDismissLicenseInfo()
    {
        finish();
    }
}
