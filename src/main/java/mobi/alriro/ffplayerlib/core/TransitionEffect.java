package mobi.alriro.ffplayerlib.core;

/**
 * A transition between two video parts; one instance is the head of a part and the end of the
 * part before it.
 */
public class TransitionEffect {
    /** How long the transition runs, in ms. */
    public static final long TRANS_TIME = 1000;

    public enum VideoTransType {
        NONE, FADE, BLACK, WIPE_LEFT, WIPE_RIGHT, WIPE_UP, WIPE_DOWN, ZOOM
    }

    private final VideoTransType videoTransType;
    private String iconFileName;
    private String selectedIconPath;

    public TransitionEffect(VideoTransType videoTransType) {
        this.videoTransType = videoTransType;
    }

    public VideoTransType getVideoTransType() {
        return videoTransType;
    }

    public long getTransTime() {
        return TRANS_TIME;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }
}
