package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved state of a GifFramePart: a FramePartMemento plus the path of its animated image.
 */
public class GifFramePartMemento extends FramePartMemento {
    private String gifPath;

    public String getGifPath() {
        return gifPath;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }
}
