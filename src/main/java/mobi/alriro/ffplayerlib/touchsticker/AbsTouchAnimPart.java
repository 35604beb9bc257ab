package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.bitmap.asset.util.BitmapUtil;
import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.player.PlayerSettings;

/**
 * An overlay whose images are spawned by touches and animate over time. Life of a part: build it
 * (context, image lifetime), setCanvasSize to the logical canvas, setStartTime/setEndTime for its
 * range, then call draw(canvas, projectTime) every preview or export frame; touch(x, y, time) may
 * also feed touches while the user holds the effect. release() when it is removed.
 */
public abstract class AbsTouchAnimPart implements OverlayPart, ObjectOriginator {
    /** Image lifetime of a part the factory builds, in ms. */
    public static final long DEFAULT_DURATION = 3000;
    private static final Map<Class<?>, Integer> createObjectRecords = new HashMap<>();

    protected Context context;
    /** Lifetime of one image and base of the spawn intervals, in ms. */
    protected long duration;
    /** Project time (ms) the part begins at; image times count from it. */
    protected long startTime;
    protected float canvasWidth;
    protected float canvasHeight;
    protected Random random = new Random();
    /** Written by touches and read by drawing, possibly on two threads. */
    protected List<AnimImage> animImages = new CopyOnWriteArrayList<>();
    protected boolean isFirst = true;
    protected long lastAddTime;

    private long endTime;
    private final TouchAnimPartMemento touches = new TouchAnimPartMemento();
    private boolean touched;
    private long lastTouchTime;
    private float lastX;
    private float lastY;
    private boolean released;
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private long originatorMark = System.nanoTime();

    public AbsTouchAnimPart(Context context, long duration) {
        this.context = context;
        this.duration = duration;
    }

    /** Builds the part of that kind with DEFAULT_DURATION; null for an unknown kind. */
    public static AbsTouchAnimPart CreateTouchAnimPartFromType(Context context, TouchStickerAnimType type) {
        if (type == null) {
            return null;
        }
        try {
            return type.getPartClass().getConstructor(Context.class, long.class).newInstance(context, DEFAULT_DURATION);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The logical canvas every image position and width is given in; set it before the first touch. */
    public void setCanvasSize(float width, float height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        if (endTime < startTime) {
            endTime = startTime;
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Feeds a touch at project time (ms): the part records it (for its memento) and may spawn
     * images. Touches only go forward: one before the start or not after the last touch is
     * ignored. A touch after the end moves the end to it.
     */
    public synchronized void touch(float x, float y, long time) {
        if (released || time < startTime || (touched && time <= lastTouchTime)) {
            return;
        }
        touched = true;
        lastTouchTime = time;
        lastX = x;
        lastY = y;
        if (time > endTime) {
            endTime = time;
        }
        touches.addTouch(x, y, time);
        onTouch(x, y, time);
    }

    /**
     * The per-frame entry of the preview and the recorders: inside the part's range it touches the
     * part at this time (where it was last touched), so images keep coming while the range plays,
     * and draws it. Outside the range it draws nothing. A part with no canvas size takes the
     * canvas's.
     */
    public synchronized void draw(Canvas canvas, long time) {
        if (released || !contains(time)) {
            return;
        }
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            setCanvasSize(canvas.getWidth(), canvas.getHeight());
        }
        touch(lastX, lastY, time);
        onDraw(canvas, time);
    }

    /** Draws the images whose time holds at project time, scaled from the logical canvas to this one. */
    public void onDraw(Canvas canvas, long time) {
        if (canvasWidth <= 0) {
            return;
        }
        float ratio = canvas.getWidth() / canvasWidth;
        long partTime = time - startTime;
        for (AnimImage image : animImages) {
            if (image.contains(partTime)) {
                image.animateTo(partTime);
                image.draw(canvas, ratio, imagePaint);
            }
        }
    }

    /** Spawns images for a touch at project time (ms); x and y are in canvas units. */
    protected abstract void onTouch(float x, float y, long time);

    /** Frees what the part holds; called once by release. */
    public abstract void onRelease();

    /** Ends the part: frees its images once, however often it is called. */
    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        onRelease();
        animImages.clear();
    }

    /**
     * Counts a live instance of the class; true for the first one, which then loads the images
     * the class's instances share.
     */
    protected boolean addCreateObjectRecord(Class<?> cls) {
        synchronized (createObjectRecords) {
            Integer count = createObjectRecords.get(cls);
            int n = count == null ? 1 : count + 1;
            createObjectRecords.put(cls, n);
            return n == 1;
        }
    }

    /** Uncounts an instance; true when it was the last, which then frees the shared images. */
    protected boolean delCreateObjectRecord(Class<?> cls) {
        synchronized (createObjectRecords) {
            Integer count = createObjectRecords.get(cls);
            int n = count == null ? 0 : count - 1;
            if (n <= 0) {
                createObjectRecords.remove(cls);
            } else {
                createObjectRecords.put(cls, n);
            }
            return count != null && n == 0;
        }
    }

    /** The asset image, decoded at half size in small-image mode; null when it can't be read. */
    protected Bitmap getImageFromAssets(String assetPath) {
        return BitmapUtil.loadAssetBitmapScaled(context.getResources(), assetPath, PlayerSettings.smallImageMode ? 2 : 1);
    }

    /** A length given on a 1080-wide canvas, in this part's canvas units, rounded. */
    protected int getIValueFromRelative(float value) {
        return Math.round(canvasWidth * value / 1080f);
    }

    protected float getFValueFromRelative(float value) {
        return canvasWidth * value / 1080f;
    }

    @Override
    public TouchAnimPartMemento createMemento() {
        TouchAnimPartMemento memento = new TouchAnimPartMemento();
        memento.setTouchStickerAnimType(TouchStickerAnimType.of(getClass()));
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setDuration(duration);
        memento.setCanvasSize(canvasWidth, canvasHeight);
        memento.setOriginatorMark(originatorMark);
        for (int i = 0; i < touches.getTouchCount(); i++) {
            float[] point = touches.getTouchPoint(i);
            memento.addTouch(point[0], point[1], touches.getTouchTime(i));
        }
        return memento;
    }

    /** Takes the saved range, lifetime and canvas size, and replays the saved touches; call it on a new part. */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof TouchAnimPartMemento) {
            TouchAnimPartMemento m = (TouchAnimPartMemento) memento;
            duration = m.getDuration();
            setCanvasSize(m.getCanvasWidth(), m.getCanvasHeight());
            startTime = m.getStartTime();
            endTime = m.getEndTime();
            originatorMark = m.getOriginatorMark();
            for (int i = 0; i < m.getTouchCount(); i++) {
                float[] point = m.getTouchPoint(i);
                touch(point[0], point[1], m.getTouchTime(i));
            }
        }
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }
}
