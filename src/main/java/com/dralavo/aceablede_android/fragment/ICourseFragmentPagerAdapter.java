package com.dralavo.aceablede_android.fragment;

/*
    ICourseFragmentPagerAdapter
        What a course pager adapter offers its host besides paging: a reset and a navigation check.
 */
public interface ICourseFragmentPagerAdapter
{
    /*
        clearAdapter
            Release whatever the adapter holds.
     */
    void clearAdapter();

    /*
        canNavigateInDirection
            Check if the pager may move from iIndex in iDirection.

            Returns NONE when it may, otherwise the reason it may not.
     */
    EPagerErrorType canNavigateInDirection(int iIndex, int iDirection);
}
