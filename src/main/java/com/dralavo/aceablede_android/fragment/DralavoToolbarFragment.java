package com.dralavo.aceablede_android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.activity.DashboardActivity;

/**
 * Top bar of a screen: a title and a navigation button whose target is set by
 * EToolbarNavigationType.
 */
public class DralavoToolbarFragment extends Fragment implements View.OnClickListener
{
    public enum EToolbarNavigationType
    {
        /**
         * DASH is the only type, so every navigation button leads back to the dashboard.
         */
        DASH    // back to the dashboard
    }

    private static final String NAVIGATION_TYPE = "navigationType";
    private static final String TITLE = "title";

    /*
        newInstance
            Constructor for a toolbar with the given navigation and title.

            Returns: DralavoToolbarFragment object
     */
    public static DralavoToolbarFragment newInstance(EToolbarNavigationType navigationType, String title)
    {
        Bundle args = new Bundle();
        // An enum is serializable, and it is read back as the same constant, so onClick can
        // compare it with ==.
        args.putSerializable(NAVIGATION_TYPE, navigationType);
        args.putString(TITLE, title);
        DralavoToolbarFragment fragment = new DralavoToolbarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragView = inflater.inflate(R.layout.fragment_dralavo_toolbar, container, false);
        ((TextView)fragView.findViewById(R.id.toolbarTitleText)).setText(requireArguments().getString(TITLE, ""));
        fragView.findViewById(R.id.toolbarNavigationButton).setOnClickListener(this);
        return fragView;
    }

    /*
        onClick
            The navigation button: DASH returns to the dashboard (the one below in the task, or a new
            one) and closes this screen.
     */
    @Override
    public void onClick(View view)
    {
        if (requireArguments().getSerializable(NAVIGATION_TYPE) == EToolbarNavigationType.DASH)
        {
            Intent intent = new Intent(getActivity(), DashboardActivity.class);
            // If a dashboard is already in the task, the screens above it are closed and that
            // dashboard gets the intent instead of being recreated. Otherwise a new one starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // This also closes this screen when no dashboard was below it and a new one was
            // started on top.
            requireActivity().finish();
        }
    }
}
