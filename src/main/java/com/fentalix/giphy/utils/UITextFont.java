package com.fentalix.giphy.utils;

import android.graphics.Typeface;

/** The font of the giphy module's texts. */
public class UITextFont {
    public static Typeface UIFont;
}
