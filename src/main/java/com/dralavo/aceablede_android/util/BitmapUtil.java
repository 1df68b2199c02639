package com.dralavo.aceablede_android.util;

/** Bitmap helper kept by DralavoApplication; nothing in the app calls into it yet. */
public class BitmapUtil {
}
