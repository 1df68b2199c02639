package com.dralavo.aceablede_android.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dralavo.aceablede_android.journey.JourneyManager;

/*
     JourneyStepPagerAdapter
            Class to manage the navigational UI for course journey pager display.
 */
public class JourneyStepPagerAdapter extends FragmentStatePagerAdapter implements ICourseFragmentPagerAdapter
{
    /*
        JourneyStepPagerAdapter
            Constructor for the page adapter used to manage the display of journey UI pager elements.
     */
    public JourneyStepPagerAdapter(FragmentManager fragmentManager)
    {
        // Uses the framework's state-saving pager, which destroys off-screen fragments and keeps
        // only their saved state.
        super(fragmentManager);
    }

    /*
        getItem
            Manage the fragment display at the requested index.

            Returns a new step fragment for the requested index.
     */
    @Override
    public Fragment getItem(int iIndex)
    {
        // A new fragment is built for each request; its step is read from JourneyManager by index.
        return JourneyStepFragment.newInstance(iIndex);
    }

    /*
        setPrimaryItem
            Set the primary element displaying at the provided index.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        // Only calls the super implementation.
        super.setPrimaryItem(container, position, object);
    }

    /*
        getCount
            Determine the total number of page elements to manage.

            Returns the total number of page elements to manage.
     */
    @Override
    public int getCount()
    {
        // The page count follows JourneyManager at the moment it is asked for.
        return JourneyManager.getInstance().getStepCount();
    }

    /*
        getItemPosition
            Report every item as no longer present so the pager recreates its pages.

            Returns POSITION_NONE.
     */
    @Override
    public int getItemPosition(Object object)
    {
        // Every page is rebuilt after notifyDataSetChanged, so changed step data is always shown.
        return POSITION_NONE;
    }

    /*
        clearAdapter
            Page adapter clearing routine for reset/release.
     */
    @Override
    public void clearAdapter()
    {
    }

    /*
        canNavigateInDirection
            Check if the requested navigation is allowed.

            Returns NONE; navigation is always allowed.
     */
    @Override
    public EPagerErrorType canNavigateInDirection(int iIndex, int iDirection)
    {
        // The index and direction are ignored here.
        return EPagerErrorType.NONE;
    }
}
