package com.fentalix.onlinemusic.utils;

import android.content.Context;

/** The application context of the music module. */
public class AppMusicContext {
    public static Context context;
}
