package com.fentalix.filebrowser.manager;

import android.app.Activity;
import android.content.Intent;

/**
 * The file browser's entry point. Screens forward their activity results to it; it handles only
 * the requests it started itself, and nothing in this app starts one, so every result is left to
 * the caller.
 */
public class FileBrowser {
    private static FileBrowser instance;

    public static synchronized FileBrowser getInstance() {
        if (instance == null) {
            instance = new FileBrowser();
        }
        return instance;
    }

    /** True when the result belonged to a browser request. */
    public boolean handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
