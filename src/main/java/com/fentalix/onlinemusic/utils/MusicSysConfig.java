package com.fentalix.onlinemusic.utils;

import android.graphics.Typeface;

/** Settings of the music module; dir is the folder of downloaded music. */
public class MusicSysConfig {
    public static boolean isChina = false;
    public static boolean isArabic = false;
    public static boolean isMymovie = false;
    public static Typeface TextFont;
    public static String dir;
}
