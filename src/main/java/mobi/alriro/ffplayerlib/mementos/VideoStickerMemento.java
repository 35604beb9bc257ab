/*
 * Keeps a sticker's image path, time range, centre and width scale against its originator mark,
 * and rebuilds a sticker from them with createVideoSticker. contains matches a live sticker by
 * that mark, as the other mementos do.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.io.File;

import mobi.alriro.ffplayerlib.resource.VideoSticker;

/** Saved state of a VideoSticker. */
public class VideoStickerMemento implements ObjectMemento {
    private static final long serialVersionUID = 1L;

    private long originatorMark;
    /**
     * Read again at restore, so a moved or deleted file makes createVideoSticker return null.
     */
    private String imagePath;
    private long startTime;
    private long endTime;
    private float centerX;
    private float centerY;
    private float widthScale;

    public boolean contains(VideoSticker sticker) {
        // False for a null sticker; otherwise the marks must be equal.
        return sticker != null && sticker.getOriginatorMark() == originatorMark;
    }

    /** A new sticker for the saved image, or null when the image file is gone. */
    public VideoSticker createVideoSticker() {
        // The null check comes first because new File(null) throws.
        if (imagePath == null || !new File(imagePath).exists()) {
            return null;
        }
        // Only the path and time range go to the constructor; centre and width scale stay in the
        // memento for the caller to apply.
        return new VideoSticker(imagePath, startTime, endTime);
    }

    public long getOriginatorMark() {
        return originatorMark;
    }

    public void setOriginatorMark(long originatorMark) {
        this.originatorMark = originatorMark;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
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

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getWidthScale() {
        return widthScale;
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }
}
