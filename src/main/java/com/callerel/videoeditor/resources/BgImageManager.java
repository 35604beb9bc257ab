/*
 * Builds one shared list of project backgrounds on first request. It makes a colour entry for each
 * value in BgImageManagerss.COLORS, places the blur entry second, and binds every entry to the
 * application context.
 */
package com.callerel.videoeditor.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.resource.WBRes;

/**
 * The project backgrounds of the background grid: black, the blurred frame, then the other colours
 * (shown as circles). Icons under assets/bg/icon/.
 */
public class BgImageManager {
    private static BgImageManager instance;
    private final List<BackgroundRes> resList = new ArrayList<>();

    private BgImageManager(Context context) {
        for (int i = 0; i < BgImageManagerss.COLORS.length; i++) {
            ColorBackgroundRes res = new ColorBackgroundRes();
            res.setColor(BgImageManagerss.COLORS[i]);
            res.setName(String.format("color_%02d", i + 1));
            res.setIconFileName(String.format("bg/icon/color_%02d.png", i + 1));
            res.setCircle(true);
            resList.add(res);
        }
        BlurBackgroundRes blur = new BlurBackgroundRes();
        blur.setName("blur");
        blur.setIconFileName("bg/icon/blur.png");
        // Inserting at index 1 shifts the colours after the first, so with 15 colours the order is
        // color_01, blur, color_02 through color_15, for 16 entries.
        resList.add(1, blur);
        // Runs after the insert so that the blur entry gets the context too.
        for (BackgroundRes res : resList) {
            res.setContext(context);
        }
    }

    public static BgImageManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later ones are ignored.
            instance = new BgImageManager(context.getApplicationContext());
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
