package com.dralavo.aceablede_android.util;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.dralavo.aceablede_android.DralavoApplication;

/**
 * Looks fonts up by their res/font resource name (the customFont attribute's value).
 */
public class FontUtil {

    public static FontUtil getInstance() {
        return DralavoApplication.getInstance().getFontUtil();
    }

    /** @return the font named fontResName in res/font, or null when there is none */
    public Typeface getTypeface(String fontResName) {
        DralavoApplication application = DralavoApplication.getInstance();
        // getIdentifier returns 0 for an unknown name, hence the null. The name is the bare
        // resource name, without folder or file extension.
        int fontId = application.getResources().getIdentifier(fontResName, "font", application.getPackageName());
        return (fontId == 0) ? null : ResourcesCompat.getFont(application, fontId);
    }
}
