package com.dralavo.aceablede_android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.util.LogUtil;

/**
 * Full-screen license panel that is dismissed by a tap anywhere on its layout. The host must
 * implement ILicenseInfoFragmentListener.
 */
public class LicenseInfoFragment extends Fragment implements View.OnClickListener
{
    public interface ILicenseInfoFragmentListener
    {
        void onDismissLicenseInfo();
    }

    /**
     * Stays null if the host does not implement the interface, and a tap then does nothing.
     */
    private ILicenseInfoFragmentListener mListener = null;
    private RelativeLayout mLicenseLayout = null;

    /*
        newInstance()
            Constructor for the license info fragment object.

            Returns: LicenseInfoFragment object
     */
    public static LicenseInfoFragment newInstance()
    {
        return new LicenseInfoFragment();
    }

    /*
        onCreateView
            Called to have the fragment instantiate its user interface view.

            Returns: Inflated view for fragment or null;
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is not attached here; the container supplies only the layout parameters.
        View fragView = inflator.inflate( R.layout.fragment_license_info, container, false);
        if (fragView != null)
        {
            //NOTE: wait for user to click anywhere in on-screen layout to dismiss the license info.
            mLicenseLayout = fragView.findViewById( R.id.licenseLayout );
            if (mLicenseLayout != null)
                mLicenseLayout.setOnClickListener( this );
        }

        return fragView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // A host without the interface is only logged, not rejected.
            mListener = (ILicenseInfoFragmentListener)context;
        }
        catch(ClassCastException e)
        {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Unhooks the click listener but keeps the layout reference.
        if (mLicenseLayout != null)
        {
            mLicenseLayout.setOnClickListener( null );
        }
    }

    /*
        onClick(View view)
            Called when the license layout is clicked.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Only the license layout is wired to this listener, so other ids are ignored.
        if (id == R.id.licenseLayout)
        {
            if (mListener != null)
                mListener.onDismissLicenseInfo();
        }
    }
}
