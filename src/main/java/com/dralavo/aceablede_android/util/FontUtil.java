package com.dralavo.aceablede_android.util;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.R;

/**
 * Looks fonts up by their res/font resource name (the customFont attribute's value).
 */
public class FontUtil {

    public static FontUtil getInstance() {
        return DralavoApplication.getInstance().getFontUtil();
    }

    /** @return the font named fontResName in res/font, or null when there is none */
    public Typeface getTypeface(String fontResName) {
        try {
            int fontId = Class.forName(R.class.getName() + "$font").getField(fontResName).getInt(null);
            return ResourcesCompat.getFont(DralavoApplication.getInstance(), fontId);
        } catch (Exception ex) {
            return null;
        }
    }
}
