/*
 * Carries the cut, speed, transform, head transition and part filter of a video part as plain
 * fields, filled by VideoPart.createMemento and read back by VideoPart.restoreFromMemento. The
 * originator mark ties the memento to the part it came from, which contains checks. The source is
 * kept only as a path, and the end transition is not stored here.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.core.TransitionEffect;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/** Saved state of a VideoPart: its source path, cut, transform and head transition. */
public class VideoPartMemento implements ObjectMemento {
    private static final long serialVersionUID = 1L;

    private long originatorMark;
    private String videoSourcePath;
    private int startFrameIndex;
    /**
     * Exclusive, as in VideoPart: the saved frames run from startFrameIndex to endFrameIndex - 1.
     */
    private int endFrameIndex;
    /**
     * Starts at 1 so a memento whose speed is never set plays at normal speed; VideoPart divides
     * the frame time by it.
     */
    private float speed = 1f;
    /**
     * Stored as given; VideoPart's setRotation brings values into 0..359, but this setter does no
     * such check.
     */
    private int rotation;
    private boolean flip;
    private boolean mirror;
    private boolean reverse;
    /**
     * Null when the part had no head transition; VideoPart then clears its head transition on
     * restore.
     */
    private TransitionEffect.VideoTransType headTransType;
    private String headTransIcon;
    /**
     * Null means the part had no filter of its own.
     */
    private GPUFilterType videoFilter;

    /** True when this memento was made from that live part. */
    public boolean contains(VideoPart part) {
        // A null part gives false; a memento whose mark was never set holds 0.
        return part != null && part.getOriginatorMark() == originatorMark;
    }

    public long getOriginatorMark() {
        return originatorMark;
    }

    public void setOriginatorMark(long originatorMark) {
        this.originatorMark = originatorMark;
    }

    /** The source file path (may start with file://). */
    public String getVideoSourcePath() {
        return videoSourcePath;
    }

    public void setVideoSourcePath(String videoSourcePath) {
        this.videoSourcePath = videoSourcePath;
    }

    public int getStartFrameIndex() {
        return startFrameIndex;
    }

    public void setStartFrameIndex(int startFrameIndex) {
        this.startFrameIndex = startFrameIndex;
    }

    public int getEndFrameIndex() {
        return endFrameIndex;
    }

    public void setEndFrameIndex(int endFrameIndex) {
        this.endFrameIndex = endFrameIndex;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public TransitionEffect.VideoTransType getHeadTransType() {
        return headTransType;
    }

    public void setHeadTransType(TransitionEffect.VideoTransType headTransType) {
        this.headTransType = headTransType;
    }

    public String getHeadTransIcon() {
        return headTransIcon;
    }

    public void setHeadTransIcon(String headTransIcon) {
        this.headTransIcon = headTransIcon;
    }

    public GPUFilterType getVideoFilter() {
        return videoFilter;
    }

    public void setVideoFilter(GPUFilterType videoFilter) {
        this.videoFilter = videoFilter;
    }
}
