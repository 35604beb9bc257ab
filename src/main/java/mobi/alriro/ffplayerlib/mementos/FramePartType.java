package mobi.alriro.ffplayerlib.mementos;

/**
 * The kind of a saved FramePart; FramePart.createFramePart builds the part back from it.
 */
public enum FramePartType {
    RAIN_FRAME, STAR_FRAME, LIGHT_FRAME, HAT_FRAME, MOM_FRAME, GIF_FRAME, MONOCH_GIF_FRAME,
    DROP_GIF_FRAME, RAINBOW_BIG_FRAME, RAIN_BOW_SMALL_FRAME, WATER_FRAME, LOVIE_FRAME
}
