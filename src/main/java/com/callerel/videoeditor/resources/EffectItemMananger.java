package com.callerel.videoeditor.resources;

import android.content.Context;

import com.callerel.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.touchsticker.TouchStickerAnimType;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * The effects panel's list: every frame part, touch-animated part and filter part of ffplayerlib,
 * in that order, named by the string array effect_names. GIF_FRAME is left out: a plain
 * GifFramePart has no GIF of its own (its subclasses name theirs).
 */
public class EffectItemMananger {
    private static EffectItemMananger instance;
    private List<EffectRes> resList = new ArrayList<>();

    private EffectItemMananger(Context context) {
        for (FramePartType type : FramePartType.values()) {
            if (type != FramePartType.GIF_FRAME) {
                resList.add(new EffectRes(type));
            }
        }
        for (TouchStickerAnimType type : TouchStickerAnimType.values()) {
            resList.add(new EffectRes(type));
        }
        resList.add(new EffectRes(GPUFilterType.BULGE_DISTORTION));
        resList.add(new EffectRes(GPUFilterType.SWIRL));
        String[] names = context.getResources().getStringArray(R.array.effect_names);
        for (int i = 0; i < resList.size(); i++) {
            resList.get(i).setContext(context);
            resList.get(i).setName(names[i]);
        }
    }

    public static EffectItemMananger getInstance(Context context) {
        if (instance == null) {
            instance = new EffectItemMananger(context.getApplicationContext());
        }
        return instance;
    }

    public int getCount() {
        return resList.size();
    }

    public EffectRes getRes(int i) {
        return resList.get(i);
    }
}
