package com.dralavo.aceablede_android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, used in layouts and built in code.
 */
public class DralavoTextView extends AppCompatTextView {

    /**
     * This constructor is for views built in code; the AttributeSet one is for layout inflation.
     */
    public DralavoTextView(Context context) {
        super(context);
    }

    public DralavoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
