package com.dralavo.aceablede_android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.dralavo.aceablede_android.R;

/*
    JourneyStepButton
        Action button of a journey step. It shows its XML label while the step is to do, and the
        "completed" label (and the activated state, for selectors) once the step is complete.
 */
public class JourneyStepButton extends AppCompatButton
{
    private CharSequence mActionText = null;

    /**
     * There is only an inflation constructor, so this button can only come from a layout.
     */
    public JourneyStepButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The XML label is captured once here. setComplete(false) restores it and overwrites any
        // text set since.
        mActionText = getText();
    }

    /*
        setComplete
            Show the step as complete or as still to do.
     */
    public void setComplete(boolean bComplete)
    {
        setActivated(bComplete);
        setText(bComplete ? getContext().getString(R.string.string_journey_step_complete) : mActionText);
    }
}
