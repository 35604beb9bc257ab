package mobi.alriro.ffplayerlib.core;

/** A video or image read back from the gallery's JSON (same field names as MediaItemInfo), or a saved work the studio lists. */
public class VideoItemInfo {
    private long id;
    private String path;
    private String name;
    private boolean readIcon;
    private boolean video;
    private long duration;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** True: open it as a ClipVideoSource; false: as a plain VideoSource. */
    public boolean isReadIcon() {
        return readIcon;
    }

    public void setReadIcon(boolean readIcon) {
        this.readIcon = readIcon;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    /** Length in ms (0 for an image). */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
