/*
 * Plain serializable bean of two longs with getter and setter pairs; ProjectMemento keeps a list
 * of these per saved step.
 */
package mobi.alriro.ffplayerlib.mementos;

/** Saved state of a PicPart. */
public class PicPartMemento implements ObjectMemento {
    private static final long serialVersionUID = 1L;

    private long lengthInTime;
    /**
     * Holds the live part's getOriginatorMark value for matching after restore.
     */
    private long originatorMark;

    public long getLengthInTime() {
        return lengthInTime;
    }

    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public long getOriginatorMark() {
        return originatorMark;
    }

    public void setOriginatorMark(long originatorMark) {
        this.originatorMark = originatorMark;
    }
}
