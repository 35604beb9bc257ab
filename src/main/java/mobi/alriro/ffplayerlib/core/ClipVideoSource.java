package mobi.alriro.ffplayerlib.core;

/**
 * A video source that can be cloned: the clone is an independent decoder on the same file, used
 * when two adjacent parts of one file must decode at once during a transition.
 */
public class ClipVideoSource extends VideoSource {

    public ClipVideoSource() {
    }

    @Override
    public VideoSource clone() {
        ClipVideoSource source = new ClipVideoSource();
        source.setHighResolution(highResolution);
        source.setPath(path);
        return source;
    }
}
