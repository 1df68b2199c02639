package com.dralavo.aceablede_android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.dralavo.aceablede_android.R;

/*
    QuestionButton
        Answer button of a reviewed question; its text colour tells the answer's state. It takes no
        theme button style, so the background its owner sets is shown untinted.
 */
public class QuestionButton extends AppCompatButton
{
    public enum EQuestionButtonState
    {
        UNANSWERED,
        CORRECT,
        INCORRECT
    }

    public QuestionButton(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }

    /*
        setQuestionButtonState
            Colour the answer: grey while unanswered, green when correct, red when incorrect.
     */
    public void setQuestionButtonState(EQuestionButtonState state)
    {
        // Null and UNANSWERED both fall through to the default colour.
        int colorId = R.color.defaultD;
        if (state == EQuestionButtonState.CORRECT)
            colorId = R.color.positive;
        else if (state == EQuestionButtonState.INCORRECT)
            colorId = R.color.negative;

        // Only the text colour changes; the background the owner set is left as it is.
        setTextColor(ContextCompat.getColor(getContext(), colorId));
    }
}
