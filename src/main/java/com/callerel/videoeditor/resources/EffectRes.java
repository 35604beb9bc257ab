package com.callerel.videoeditor.resources;

import android.content.Context;

import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.filter.BulgeFilterPart;
import mobi.alriro.ffplayerlib.filter.SwirlFilterPart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchStickerAnimType;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

/**
 * One effect of the effects panel: a frame part, a touch-animated part or a filter part of
 * ffplayerlib, with its name and icon. createPart builds a new part of it.
 */
public class EffectRes extends WBRes {
    private FramePartType framePartType;
    private TouchStickerAnimType touchType;
    private GPUFilterType filterType;

    public EffectRes(FramePartType type) {
        framePartType = type;
        setIconFileName("effect/icon_frame.png");
    }

    public EffectRes(TouchStickerAnimType type) {
        touchType = type;
        setIconFileName("effect/icon_touch.png");
    }

    public EffectRes(GPUFilterType type) {
        filterType = type;
        setIconFileName("effect/icon_filter.png");
    }

    /**
     * A new part that starts (and so far ends) at startTime (project ms), on a canvas of
     * canvasWidth x canvasHeight units; null when ffplayerlib can't build it.
     */
    public OverlayPart createPart(Context context, long startTime, int canvasWidth, int canvasHeight) {
        if (framePartType != null) {
            FramePart part = FramePart.createFramePart(framePartType);
            if (part == null) {
                return null;
            }
            // The part's own memento (for a GIF part it carries the GIF path) with the new range and
            // size; restoring it also loads a GIF part's frames.
            FramePartMemento memento = part.createMemento();
            memento.setPhoneWidth(canvasWidth);
            memento.setStartTime(startTime);
            memento.setEndTime(startTime);
            memento.setFrameWidth(canvasWidth);
            memento.setFrameHeight(canvasHeight);
            part.restoreFromMemento(memento);
            return part;
        }
        if (touchType != null) {
            AbsTouchAnimPart part = AbsTouchAnimPart.CreateTouchAnimPartFromType(context, touchType);
            if (part != null) {
                part.setCanvasSize(canvasWidth, canvasHeight);
                part.setStartTime(startTime);
            }
            return part;
        }
        if (filterType == GPUFilterType.SWIRL) {
            return new SwirlFilterPart(filterType, startTime, 0);
        }
        return new BulgeFilterPart(filterType, startTime, 0);
    }
}
