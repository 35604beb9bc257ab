package mobi.alriro.ffplayerlib.frame;

import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/** TEMP issue5 placeholder: only the members VideoProject calls; issue 5 brings the real file back. */
public abstract class FramePart implements OverlayPart, ObjectOriginator {
    public abstract FramePartMemento createMemento();

    public void releaseBitmap() {
    }

    public static FramePart createFramePart(FramePartType type) {
        return null;
    }
}
