package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;

/** A still image shown as a video part; saved as an ImageVideoPartMemento. */
public class ImageVideoPart extends VideoPart {

    public ImageVideoPart(ImageVideoSource source) {
        super(source);
    }

    @Override
    protected VideoPartMemento newMemento() {
        return new ImageVideoPartMemento();
    }
}
