package com.fentalix.giphy.utils;

/** Settings of the giphy module. */
public class GiphySysConfig {
    public static boolean isArabic = false;
}
