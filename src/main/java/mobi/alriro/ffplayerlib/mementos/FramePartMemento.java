/*
 * Plain serializable bean with one getter and setter per field; GifFramePartMemento extends it
 * with the animated image path.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved state of a FramePart: its kind, time range and frame size.
 */
public class FramePartMemento implements ObjectMemento {
    /**
     * The first five fields mirror the FramePart constructor arguments (phoneWidth, startTime,
     * endTime, w, h), which the no-argument constructors of HatFramePart and similar parts set to
     * zero.
     */
    private int phoneWidth;
    private long startTime;
    private long endTime;
    private float frameWidth;
    private float frameHeight;
    /**
     * Picks the kind of part to rebuild; the other fields here are shared by every kind.
     */
    private FramePartType framePartType;

    public int getPhoneWidth() {
        return phoneWidth;
    }

    public void setPhoneWidth(int phoneWidth) {
        this.phoneWidth = phoneWidth;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public float getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
    }

    public float getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(float frameHeight) {
        this.frameHeight = frameHeight;
    }

    public FramePartType getFramePartType() {
        return framePartType;
    }

    public void setFramePartType(FramePartType framePartType) {
        this.framePartType = framePartType;
    }
}
