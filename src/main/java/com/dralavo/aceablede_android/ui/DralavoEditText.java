package com.dralavo.aceablede_android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's edit text, used in layouts and built in code.
 */
public class DralavoEditText extends AppCompatEditText {

    /**
     * This constructor is for views built in code; the AttributeSet one is for layout inflation.
     */
    public DralavoEditText(Context context) {
        super(context);
    }

    public DralavoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
