/*
 * Keeps the background colour table and one lazily built list of colour entries made from it,
 * named color_01 onward in table order.
 */
package com.callerel.videoeditor.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The background colours, one BgColorImageRes each.
 */
public class BgImageManagerss {
    /**
     * Shared with BgImageManager, so reordering or adding a value changes both lists and their
     * color_NN names; entry 0 becomes color_01 in each.
     */
    static final int[] COLORS = {0xff000000, 0xffffffff, 0xff9e9e9e, 0xfff44336, 0xffe91e63,
            0xff9c27b0, 0xff3f51b5, 0xff2196f3, 0xff00bcd4, 0xff009688, 0xff4caf50, 0xffcddc39,
            0xffffeb3b, 0xffff9800, 0xff795548};
    private static BgImageManagerss instance;
    private final List<BgColorImageRes> colorList = new ArrayList<>();

    private BgImageManagerss(Context context) {
        for (int i = 0; i < COLORS.length; i++) {
            BgColorImageRes res = new BgColorImageRes();
            res.setContext(context);
            // Numbering is one-based to match BgImageManager's names for the same colour.
            res.setName(String.format("color_%02d", i + 1));
            res.setColor(COLORS[i]);
            colorList.add(res);
        }
    }

    public static BgImageManagerss getInstance(Context context) {
        if (instance == null) {
            instance = new BgImageManagerss(context.getApplicationContext());
        }
        return instance;
    }

    public int getColorCount() {
        return colorList.size();
    }

    public BgColorImageRes getColorRes(int i) {
        return colorList.get(i);
    }
}
