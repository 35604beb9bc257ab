package com.callerel.videoeditor.resources;

import mobi.alriro.lib.resource.WBRes;

/**
 * A plain colour (ARGB) of the background colour list.
 */
public class BgColorImageRes extends WBRes {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
