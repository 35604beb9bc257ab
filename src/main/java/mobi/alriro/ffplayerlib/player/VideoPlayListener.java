package mobi.alriro.ffplayerlib.player;

/** Told when the preview has played to the end. */
public interface VideoPlayListener {
    void stop();
}
