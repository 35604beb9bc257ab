/*
 * Holds one lazily built list of eight image backgrounds, named style_01 to style_08 with matching
 * icons bg/style/01.png to 08.png, all bound to the application context.
 */
package com.callerel.videoeditor.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;

/**
 * The image backgrounds of the style list; icons under assets/bg/style/.
 */
public class BgImageManagers {
    private static final int COUNT = 8;
    private static BgImageManagers instance;
    private final List<WBRes> resList = new ArrayList<>();

    private BgImageManagers(Context context) {
        // Counts from 1, so list index 0 holds style_01 and getRes takes indexes 0 to 7.
        for (int i = 1; i <= COUNT; i++) {
            WBRes res = new WBRes();
            res.setContext(context);
            res.setName(String.format("style_%02d", i));
            res.setIconFileName(String.format("bg/style/%02d.png", i));
            resList.add(res);
        }
    }

    public static BgImageManagers getInstance(Context context) {
        if (instance == null) {
            // Once the list is built, later callers' contexts are ignored.
            instance = new BgImageManagers(context.getApplicationContext());
        }
        return instance;
    }

    public int getCount() {
        return resList.size();
    }

    public WBRes getRes(int i) {
        return resList.get(i);
    }
}
