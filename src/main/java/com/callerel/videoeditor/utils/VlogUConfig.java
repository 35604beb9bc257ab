package com.callerel.videoeditor.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;

/**
 * App-wide state shared between screens.
 */
public class VlogUConfig {
    /** The videos and photos picked in the gallery, in the order of the project. */
    public static List<MediaItemInfo> videoManageSelect = new ArrayList<>();
    /** Which background list holds the selection: 1 the colour list, 2 the style list. */
    public static int BACKGROUND_SELECT;
}
