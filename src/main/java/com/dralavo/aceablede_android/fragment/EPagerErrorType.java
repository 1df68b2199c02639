package com.dralavo.aceablede_android.fragment;

/*
    EPagerErrorType
        Result of ICourseFragmentPagerAdapter.canNavigateInDirection; NONE means navigation is allowed.
 */
public enum EPagerErrorType
{
    /**
     * NONE is the only value, so every result currently means the move is allowed.
     */
    NONE
}
