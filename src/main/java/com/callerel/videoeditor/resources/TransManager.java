/*
 * Builds the ordered list of transition resources lazily on the first getInstance call and reuses
 * it afterwards. Only the private constructor fills it through addRes, so the list never changes
 * once built, and callers read it by index with getCount and getRes.
 */
package com.callerel.videoeditor.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TransitionEffect.VideoTransType;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;

/**
 * The transitions TransitionsView offers, one per VideoTransType, NONE first. Each has its icon
 * and selected icon in the assets (trans/); the PRO ones carry a BuyMaterial to look at.
 */
public class TransManager {
    private static TransManager transManager;
    private List<TransRes> resList = new ArrayList<>();

    /**
     * The order of the addRes calls is the list order, so getRes(i) is the i-th call: getRes(0) is
     * None and getRes(5) is Wipe Up, the first entry marked pro.
     */
    private TransManager(Context context) {
        addRes(context, "None", VideoTransType.NONE, "none", false);
        addRes(context, "Fade", VideoTransType.FADE, "fade", false);
        addRes(context, "Black", VideoTransType.BLACK, "black", false);
        addRes(context, "Wipe Left", VideoTransType.WIPE_LEFT, "wipe_left", false);
        addRes(context, "Wipe Right", VideoTransType.WIPE_RIGHT, "wipe_right", false);
        addRes(context, "Wipe Up", VideoTransType.WIPE_UP, "wipe_up", true);
        addRes(context, "Wipe Down", VideoTransType.WIPE_DOWN, "wipe_down", true);
        addRes(context, "Zoom", VideoTransType.ZOOM, "zoom", true);
    }

    public static TransManager getInstance(Context context) {
        if (transManager == null) {
            // The application context is kept instead of the caller's, because this instance
            // outlives any one screen.
            transManager = new TransManager(context.getApplicationContext());
        }
        return transManager;
    }

    private void addRes(Context context, String name, VideoTransType type, String icon, boolean pro) {
        TransRes res = new TransRes();
        res.setContext(context);
        res.setName(name);
        res.setVideoTransType(type);
        // One icon stem gives both asset paths: "wipe_left" becomes trans/wipe_left.png and
        // trans/wipe_left_selected.png.
        res.setIconFileName("trans/" + icon + ".png");
        res.setSelectedIconPath("trans/" + icon + "_selected.png");
        // Only pro entries get a BuyMaterial; free ones keep none.
        if (pro) {
            BuyMaterial buyMaterial = new BuyMaterial();
            buyMaterial.setLook(true);
            res.setBuyMaterial(buyMaterial);
        }
        resList.add(res);
    }

    public int getCount() {
        return resList.size();
    }

    /**
     * i must be in 0..getCount()-1, or ArrayList throws IndexOutOfBoundsException.
     */
    public WBRes getRes(int i) {
        return resList.get(i);
    }
}
