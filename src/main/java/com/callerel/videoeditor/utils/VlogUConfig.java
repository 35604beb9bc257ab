package com.callerel.videoeditor.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;

/**
 * State the gallery's pages share.
 */
public class VlogUConfig {
    /** The videos and photos picked in the gallery, in the order of the project. */
    public static List<MediaItemInfo> videoManageSelect = new ArrayList<>();
}
