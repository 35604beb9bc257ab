/*
 * A picture part that knows only its length in ms, turns it into a frame count at 40 ms per frame,
 * and saves and restores that length with its originator mark.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;

/** A slideshow picture lasting lengthInTime ms, shown at 40 ms per frame. */
public class PicPart implements ObjectOriginator {
    /**
     * A double, so the division in getFrameLength is not truncated.
     */
    public static final double FRAME_WAIT_TIME = 40;

    private long lengthInTime;
    private long originatorMark = System.nanoTime();

    public PicPart(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public long getLengthInTime() {
        return lengthInTime;
    }

    public int getFrameLength() {
        // Rounds to the nearest frame: 1000 ms gives 25, 1010 ms gives 25.25 and so 25, and 1020
        // ms gives 25.5 and so 26.
        return (int) Math.round(lengthInTime / FRAME_WAIT_TIME);
    }

    /** Holds no decoder or image, so there is nothing to free. */
    public void release() {
    }

    @Override
    public PicPartMemento createMemento() {
        PicPartMemento m = new PicPartMemento();
        m.setLengthInTime(lengthInTime);
        m.setOriginatorMark(originatorMark);
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof PicPartMemento) {
            lengthInTime = ((PicPartMemento) memento).getLengthInTime();
            originatorMark = ((PicPartMemento) memento).getOriginatorMark();
        }
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }
}
