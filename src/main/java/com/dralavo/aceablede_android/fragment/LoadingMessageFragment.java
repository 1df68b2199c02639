package com.dralavo.aceablede_android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.util.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Shows a rolling list of loading messages, with the newest at the top and older ones pushed down
 * each tick.
 */
public class LoadingMessageFragment extends Fragment {

    //NOTE: Total number of supported loading messages
    private static final int MESSAGE_COUNT = 9;

    //NOTE: Dynamic set of message UI text elements.
    private List<TextView> mTextViews = null;

    //NOTE: Timer to rotate through loading messages.
    private CountDownTimer mTimer = null;

    //NOTE: List of IDs to display.
    //: The newest message is pushed to the front, and the list is trimmed to the number of text views.

    private Deque<Integer> mDisplayedIds = null;

    //NOTE: Index location of the last displayed message.
    private int mMessageIdx = -1;

    //NOTE: Flag to keep the timer from restarting
    private boolean mShutdownTimer = false;

    /**
     * Takes no arguments; all state is built in onCreateView.
     */
    public static LoadingMessageFragment newInstance( )
    {
        return new LoadingMessageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The deque and text view list exist only after a view is inflated, so
        // updateMessageDisplay must not run before that.
        View view = inflater.inflate(R.layout.fragment_loading_message, container, false);
        if (view != null)
        {
            //NOTE: Initialize previous ID container
            mDisplayedIds = new ArrayDeque<>();

            //NOTE: Initialize the TextView array
            mTextViews = new ArrayList<>();

            //NOTE: Add the the TextView objects to the array
            TextView objTextView = view.findViewById(R.id.messageText0);
            // Text views that are missing are skipped, so the number of lines shown equals the
            // views found (up to 5).
            if (objTextView != null)
                mTextViews.add(objTextView);

            objTextView = view.findViewById(R.id.messageText1);
            if (objTextView != null)
                mTextViews.add(objTextView);

            objTextView = view.findViewById(R.id.messageText2);
            if (objTextView != null)
                mTextViews.add(objTextView);

            objTextView = view.findViewById(R.id.messageText3);
            if (objTextView != null)
                mTextViews.add(objTextView);

            objTextView = view.findViewById(R.id.messageText4);
            if (objTextView != null)
                mTextViews.add(objTextView);

            //NOTE: Initialize the rotate message countdown timer
            mTimer = new CountDownTimer(12000, 1200)
            {
                // Fires about every 1.2 seconds, roughly 10 times across the 12-second run.
                public void onTick(long millisUntilFinished)
                {
                    updateMessageDisplay();
                }

                public void onFinish()
                {
                    // Restarts the run so the messages keep rotating until stopTimer sets the
                    // flag.
                    if (!mShutdownTimer)
                        mTimer.start();
                }
            };

            // The rotation starts as soon as the view is built.
            startTimer();
        }
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The next view builds its own timer, so this one stops with the view it updates.
        stopTimer();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Stopped before the views are dropped so that a pending tick does not touch the cleared
        // list.
        stopTimer();

        if (mTextViews != null)
        {
            mTextViews.clear();
            mTextViews = null;
        }

        if (mTimer != null)
            mTimer = null;
    }

    /**
     * Maps 0 to MESSAGE_COUNT - 1 to string resources; the cases must stay in step with
     * MESSAGE_COUNT.
     */
    private static int getMessage(int index)
    {
        switch(index)
        {
            case 0:
                return R.string.string_loading_0;
            case 1:
                return R.string.string_loading_1;
            case 2:
                return R.string.string_loading_2;
            case 3:
                return R.string.string_loading_3;
            case 4:
                return R.string.string_loading_4;
            case 5:
                return R.string.string_loading_5;
            case 6:
                return R.string.string_loading_6;
            case 7:
                return R.string.string_loading_7;
            case 8:
                return R.string.string_loading_8;
            default:
                LogUtil.logError("LoadingActivity:getMessage Unsupported Index");
                break;
        }

        // 0 is returned for an index out of range; it is not a string resource id.
        return 0;
    }

    private void startTimer()
    {
        // Clears the flag so that onFinish restarts the timer again.
        mShutdownTimer = false;
        if (mTimer != null)
            mTimer.start();
    }

    private void stopTimer()
    {
        // Set before cancel so that onFinish cannot restart the timer.
        mShutdownTimer = true;
        if (mTimer != null)
            mTimer.cancel();
    }

    //NOTE: Update the on-screen loading messages.
    //: One message is added to the top of the list and the other messages get pushed down the screen.
    private void updateMessageDisplay()
    {
        //NOTE: Increment our index which tracks the current message being displayed and reset if it exceeds the max
        ++mMessageIdx;
        // Wraps the index, so messages cycle 0 through 8 and then back to 0.
        if (mMessageIdx >= MESSAGE_COUNT)
            mMessageIdx = 0;

        //NOTE: Retrieve the next message in sequence
        //: Push message to the top of the list and discard any items over the max
        mDisplayedIds.push(getMessage(mMessageIdx));
        // Keeps one id per text view. With 5 views, the sixth push drops the oldest id.
        while (mDisplayedIds.size() > mTextViews.size())
            mDisplayedIds.removeLast();

        int idx = 0;
        // The deque iterates from the newest, so text view 0 shows the latest message.
        for (int id : mDisplayedIds) {

            mTextViews.get(idx).setText(id);
            ++idx;
        }
    }
}
