package com.callerel.videoeditor.utils;

/**
 * App-wide state shared between screens.
 */
public class VlogUConfig {
    /** Which background list holds the selection: 1 the colour list, 2 the style list. */
    public static int BACKGROUND_SELECT;
}
