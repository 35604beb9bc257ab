/*
 * Keeps one overlay image's time range and relative placement, loads its bitmap lazily and frees
 * it on release. Its path, range and placement go into a VideoStickerMemento, and restoring takes
 * back everything but the path. The bitmap is decoded on the first getBitmap after construction or
 * after release, so a released sticker can still be drawn again. Mementos are matched to stickers
 * by originatorMark.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;

/**
 * An image file laid over the video from startTime to endTime (ms), centred at (centerX,
 * centerY) and widthScale wide, all relative to the canvas (0..1).
 */
public class VideoSticker implements OverlayPart, ObjectOriginator {
    private final String imagePath;
    private long startTime;
    private long endTime;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float widthScale = 0.3f;
    private Bitmap bitmap;
    /**
     * Creation time in nanoseconds serves as the sticker's identity in mementos; restoring
     * replaces it with the saved one.
     */
    private long originatorMark = System.nanoTime();

    public VideoSticker(String imagePath, long startTime, long endTime) {
        this.imagePath = imagePath;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** The image, decoded on first use. */
    public synchronized Bitmap getBitmap() {
        // decodeFile gives null for an unreadable file, and the next call then tries again.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        return bitmap;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getWidthScale() {
        return widthScale;
    }

    /**
     * No clamping: values outside 0..1 are stored as given.
     */
    public void setPosition(float centerX, float centerY, float widthScale) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.widthScale = widthScale;
    }

    @Override
    public boolean contains(long time) {
        // Inclusive at both ends: a sticker from 1000 to 2000 shows at 2000 but not at 2001.
        return startTime <= time && time <= endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * Synchronized with getBitmap so a decode and a recycle never overlap; clearing the field lets
     * a later getBitmap decode afresh.
     */
    public synchronized void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public VideoStickerMemento createMemento() {
        VideoStickerMemento m = new VideoStickerMemento();
        m.setOriginatorMark(originatorMark);
        m.setImagePath(imagePath);
        m.setStartTime(startTime);
        m.setEndTime(endTime);
        m.setCenterX(centerX);
        m.setCenterY(centerY);
        m.setWidthScale(widthScale);
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof VideoStickerMemento) {
            VideoStickerMemento m = (VideoStickerMemento) memento;
            // The path is final and stays; an already loaded bitmap is kept as is.
            originatorMark = m.getOriginatorMark();
            startTime = m.getStartTime();
            endTime = m.getEndTime();
            setPosition(m.getCenterX(), m.getCenterY(), m.getWidthScale());
        }
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }
}
