package mobi.alriro.ffplayerlib.core;

/**
 * A part laid over the video for a time range of the project, in ms.
 */
public interface OverlayPart {
    boolean contains(long time);

    long getStartTime();

    long getEndTime();
}
