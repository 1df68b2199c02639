package com.dralavo.aceablede_android.fragment.profile;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.core.AceCallback;

/**
 * Headless fragment that fetches the blocking profile actions into UserManager. It also works when
 * never added: the actions are then only stored. An attached host implementing
 * IProfileTaskFragmentListener is told when they are ready.
 */
public class ProfileTaskFragment extends Fragment {

    public interface IProfileTaskFragmentListener {
        /** errorMessage is "null" on success; the actions are in UserManager.getBlockingProfileActions(). */
        void onBlockingProfileActionsUpdated(boolean success, String errorMessage);
    }

    private IProfileTaskFragmentListener mListener = null;

    /** The context is the caller's; the fragment takes its host when it is attached. */
    public static ProfileTaskFragment newInstance(Context context) {
        return new ProfileTaskFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is accepted. The actions are then only
        // stored in UserManager, and no one is told.
        if (context instanceof IProfileTaskFragmentListener) {
            mListener = (IProfileTaskFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, a late result is not reported. It is not queued for the next host either.
        mListener = null;
    }

    public void requestUpdateBlockingProfileActions() {
        UserManager.getInstance().requestBlockingProfileActions(new AceCallback<Boolean>() {
            @Override
            protected void onInvoke(Boolean retval, String error) {
                if (mListener != null) {
                    // A null result counts as failure, so the Boolean is never unboxed while null.
                    mListener.onBlockingProfileActionsUpdated(retval != null && retval, error);
                }
            }
        });
    }
}
