package mobi.alriro.ffplayerlib.tools;

/** How a project plays its parts backwards. */
public class VideoReverse {
    /** NONE: as recorded; REVERSE: backwards; ORIGINAL_REVERSE / REVERSE_ORIGINAL: both, in that order. */
    public enum ReverseMode {
        NONE, REVERSE, ORIGINAL_REVERSE, REVERSE_ORIGINAL
    }

    /** Whether the part order is reversed too, or kept. */
    public enum ReverseOrder {
        REVERSE, SEQUENCE
    }
}
