package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.TransitionEffect;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;

/**
 * A cut [startFrameIndex, endFrameIndex) of a video source on the project timeline, with its
 * speed, rotation, flip, mirror and reverse, and the transitions at its head and end.
 */
public class VideoPart implements ObjectOriginator {
    protected VideoSource videoSource;
    protected int startFrameIndex;
    protected int endFrameIndex;
    private float speed = 1f;
    private int rotation;
    private boolean flip;
    private boolean mirror;
    private boolean reverse;
    private TransitionEffect headTransition;
    private TransitionEffect endTransition;
    private boolean endTransitionSizeSupported;
    private final VideoPartFilters videoPartFilters = new VideoPartFilters();
    private boolean showTag;
    private long originatorMark = System.nanoTime();

    /** The whole source. */
    public VideoPart(VideoSource videoSource) {
        this(videoSource, 0, videoSource.getFrameCount());
    }

    /** Frames startFrame up to, not including, endFrame. */
    public VideoPart(VideoSource videoSource, int startFrame, int endFrame) {
        this.videoSource = videoSource;
        this.startFrameIndex = startFrame;
        this.endFrameIndex = endFrame;
    }

    public VideoSource getVideoSource() {
        return videoSource;
    }

    public void replaceVideoSource(VideoSource videoSource) {
        this.videoSource = videoSource;
    }

    public int getStartFrameIndex() {
        return startFrameIndex;
    }

    public int getEndFrameIndex() {
        return endFrameIndex;
    }

    public int getFrameLength() {
        return Math.max(0, endFrameIndex - startFrameIndex);
    }

    /** Ms each frame is shown: the source's frame time divided by the speed. */
    public double getFrameWaitTime() {
        return videoSource.getFrameWaitTime() / speed;
    }

    /** Length in ms, speed honoured: 100 frames of 40 ms at speed 2 give 2000. */
    public double getLengthInTime() {
        return getFrameLength() * getFrameWaitTime();
    }

    /**
     * The source frame shown at the n-th frame of the part (0-based): from the start frame on, or
     * from the last frame back when reversed. n is kept inside the part.
     */
    public int getSourceFrameIndex(int frameInPart) {
        int n = Math.max(0, Math.min(frameInPart, getFrameLength() - 1));
        return reverse ? endFrameIndex - 1 - n : startFrameIndex + n;
    }

    /**
     * The source frame shown at a time inside the part (ms from the part's start), speed and
     * reverse honoured: the frame whose interval holds the time. At 40 ms per frame and speed 2,
     * 100 ms is the 5th frame of the part (index start + 5).
     */
    public int getFrameIndexAt(long timeInPart) {
        return getSourceFrameIndex((int) Math.floor(timeInPart / getFrameWaitTime() + 1e-9));
    }

    public int getVideoWidth() {
        return videoSource.getWidth();
    }

    public int getVideoHeight() {
        return videoSource.getHeight();
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Clockwise rotation in degrees: 0, 90, 180 or 270. */
    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    /** Upside down. */
    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    /** Left and right swapped. */
    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /** Plays from the last frame to the first. */
    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public TransitionEffect getHeadTransition() {
        return headTransition;
    }

    public void setHeadTransition(TransitionEffect headTransition) {
        this.headTransition = headTransition;
    }

    public TransitionEffect getEndTransition() {
        return endTransition;
    }

    /** sizeSupported: the decoder can run this part and the next at once for the transition. */
    public void setEndTransition(TransitionEffect endTransition, boolean sizeSupported) {
        this.endTransition = endTransition;
        this.endTransitionSizeSupported = sizeSupported;
    }

    public boolean isEndTransitionSizeSupported() {
        return endTransitionSizeSupported;
    }

    public VideoPartFilters getVideoPartFilters() {
        return videoPartFilters;
    }

    public boolean isShowTag() {
        return showTag;
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
    }

    protected VideoPartMemento newMemento() {
        return new VideoPartMemento();
    }

    @Override
    public VideoPartMemento createMemento() {
        VideoPartMemento m = newMemento();
        m.setOriginatorMark(originatorMark);
        m.setVideoSourcePath(videoSource.getPath());
        m.setStartFrameIndex(startFrameIndex);
        m.setEndFrameIndex(endFrameIndex);
        m.setSpeed(speed);
        m.setRotation(rotation);
        m.setFlip(flip);
        m.setMirror(mirror);
        m.setReverse(reverse);
        if (headTransition != null) {
            m.setHeadTransType(headTransition.getVideoTransType());
            m.setHeadTransIcon(headTransition.getIconFileName());
        }
        m.setVideoFilter(videoPartFilters.getVideoFilter());
        return m;
    }

    /** The end transition is left to the project's relinkTransitions. */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof VideoPartMemento) {
            VideoPartMemento m = (VideoPartMemento) memento;
            originatorMark = m.getOriginatorMark();
            startFrameIndex = m.getStartFrameIndex();
            endFrameIndex = m.getEndFrameIndex();
            speed = m.getSpeed();
            rotation = m.getRotation();
            flip = m.isFlip();
            mirror = m.isMirror();
            reverse = m.isReverse();
            if (m.getHeadTransType() == null) {
                headTransition = null;
            } else if (headTransition == null || headTransition.getVideoTransType() != m.getHeadTransType()) {
                headTransition = new TransitionEffect(m.getHeadTransType());
                headTransition.setIconFileName(m.getHeadTransIcon());
                headTransition.setSelectedIconPath(m.getHeadTransIcon());
            }
            videoPartFilters.setVideoFilter(m.getVideoFilter());
        }
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }
}
