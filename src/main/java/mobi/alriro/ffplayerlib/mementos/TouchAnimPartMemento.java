/*
 * Holds the saved fields of a touch-anim part as plain values set one by one, plus the recorded
 * touches kept in two parallel lists. addTouch appends to both lists together, so index i in
 * getTouchPoint and getTouchTime names the same touch, and getTouchCount bounds both.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.TouchStickerAnimType;

/**
 * Saved state of an AbsTouchAnimPart: its kind, time range, image lifetime, logical canvas size
 * and the touches it was fed, which a restored part replays to draw the same again.
 */
public class TouchAnimPartMemento implements ObjectMemento {
    private TouchStickerAnimType touchStickerAnimType;
    private long startTime;
    private long endTime;
    private long duration;
    private float canvasWidth;
    private float canvasHeight;
    private long originatorMark;
    /**
     * Each entry is a two-element array {x, y}, in the same order as touchTimes.
     */
    private final List<float[]> touchPoints = new ArrayList<>();
    private final List<Long> touchTimes = new ArrayList<>();

    public TouchStickerAnimType getTouchStickerAnimType() {
        return touchStickerAnimType;
    }

    public void setTouchStickerAnimType(TouchStickerAnimType touchStickerAnimType) {
        this.touchStickerAnimType = touchStickerAnimType;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getCanvasWidth() {
        return canvasWidth;
    }

    public float getCanvasHeight() {
        return canvasHeight;
    }

    /**
     * The canvas size the touch coordinates were taken on, set as one pair.
     */
    public void setCanvasSize(float canvasWidth, float canvasHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public long getOriginatorMark() {
        return originatorMark;
    }

    public void setOriginatorMark(long originatorMark) {
        this.originatorMark = originatorMark;
    }

    public void addTouch(float x, float y, long time) {
        touchPoints.add(new float[]{x, y});
        touchTimes.add(time);
    }

    public int getTouchCount() {
        return touchTimes.size();
    }

    /** The touch point {x, y} of touch i. */
    public float[] getTouchPoint(int i) {
        // Returns the stored array itself, so writing into it changes the memento; an index
        // outside 0..getTouchCount()-1 throws from the list.
        return touchPoints.get(i);
    }

    public long getTouchTime(int i) {
        // The Long is unboxed here; as with getTouchPoint, i must be below getTouchCount().
        return touchTimes.get(i);
    }
}
