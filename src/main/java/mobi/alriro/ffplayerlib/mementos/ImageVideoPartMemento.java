package mobi.alriro.ffplayerlib.mementos;

/** Saved state of an ImageVideoPart: restore rebuilds an ImageVideoSource for its path. */
public class ImageVideoPartMemento extends VideoPartMemento {
    private static final long serialVersionUID = 1L;
}
