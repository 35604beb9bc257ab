package mobi.alriro.ffplayerlib.core;

/** Rotation of the whole output. */
public enum VideoRotation {
    ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270
}
