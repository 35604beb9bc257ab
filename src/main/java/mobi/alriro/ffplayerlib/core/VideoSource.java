package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;

/**
 * A video file read with MediaMetadataRetriever: frame count, frame time, size, rotation and
 * duration are probed by setPath, and frames are decoded by index with getFrame. Equality is by
 * identity, so parts that share a source share its decoder.
 */
public class VideoSource {
    /** Used when the file gives neither a frame count nor a frame rate. */
    public static final float DEFAULT_FRAME_RATE = 30f;
    /** Frames decoded in low resolution are scaled down to this longest side. */
    private static final int LOW_RESOLUTION_SIDE = 720;

    protected String path;
    protected int frameCount;
    protected double frameWaitTime;
    protected long duration;
    protected int width;
    protected int height;
    protected int rotation;
    protected boolean hasAudio;
    protected boolean highResolution;

    private MediaMetadataRetriever retriever;
    private int lastFrameIndex = -1;
    private Bitmap lastFrame;

    public VideoSource() {
    }

    /** Opens and probes the file. */
    public void setPath(String path) {
        this.path = path;
        release();
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            duration = parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = (int) parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = (int) parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            hasAudio = "yes".equals(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            frameCount = (int) parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
            if (frameCount <= 0) {
                // Without a frame count: duration x frame rate, e.g. 4000 ms at 25 fps gives 100.
                frameCount = (int) Math.round(duration * readFrameRate(r) / 1000.0);
            }
            frameWaitTime = frameCount > 0 ? (double) duration / frameCount : 1000.0 / DEFAULT_FRAME_RATE;
            retriever = r;
        } catch (RuntimeException e) {
            Log.e("VideoSource", "cannot read " + path, e);
            close(r);
        }
    }

    private float readFrameRate(MediaMetadataRetriever r) {
        float rate = parseFloat(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
        if (rate > 0) {
            return rate;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && f.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    rate = f.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
        } catch (Exception e) {
            Log.w("VideoSource", "no track info in " + path);
        } finally {
            extractor.release();
        }
        return rate > 0 ? rate : DEFAULT_FRAME_RATE;
    }

    private static void close(MediaMetadataRetriever r) {
        try {
            r.release();
        } catch (Exception e) {
            Log.w("VideoSource", "release", e);
        }
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float parseFloat(String s) {
        try {
            return s == null ? 0 : Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPath() {
        return path;
    }

    /** High resolution keeps decoded frames at full size; otherwise their longest side is 720 px. */
    public void setHighResolution(boolean highResolution) {
        this.highResolution = highResolution;
    }

    public boolean isHighResolution() {
        return highResolution;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /** Ms per frame, e.g. 40 for 25 fps. */
    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    /** Duration in ms. */
    public long getDuration() {
        return duration;
    }

    /** Coded pixel width, before rotation. */
    public int getWidth() {
        return width;
    }

    /** Coded pixel height, before rotation. */
    public int getHeight() {
        return height;
    }

    /** Clockwise rotation in degrees that the file asks for on display. */
    public int getRotation() {
        return rotation;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    /** Display width / height, rotation applied: a 1920x1080 clip rotated 90 gives 0.5625. */
    public float getAspectRatio() {
        if (width <= 0 || height <= 0) {
            return 1f;
        }
        return rotation % 180 == 0 ? (float) width / height : (float) height / width;
    }

    /** The canvas ratio this source suggests (display width / height). */
    public float getVideoScale() {
        return getAspectRatio();
    }

    /** Time in us where the frame starts. */
    public long getFrameTimeUs(int frameIndex) {
        return Math.round(frameIndex * frameWaitTime * 1000);
    }

    /**
     * The frame at that index (0 .. frameCount-1), as MediaMetadataRetriever gives it at its start
     * time with OPTION_CLOSEST, in display orientation; null when it cannot be decoded. The last
     * frame is kept, so asking again for the same index returns the same Bitmap: do not recycle it.
     */
    public synchronized Bitmap getFrame(int frameIndex) {
        if (retriever == null) {
            return null;
        }
        frameIndex = Math.max(0, Math.min(frameIndex, frameCount - 1));
        if (frameIndex == lastFrameIndex && lastFrame != null) {
            return lastFrame;
        }
        Bitmap frame = retriever.getFrameAtTime(getFrameTimeUs(frameIndex), MediaMetadataRetriever.OPTION_CLOSEST);
        if (frame != null && !highResolution) {
            int side = Math.max(frame.getWidth(), frame.getHeight());
            if (side > LOW_RESOLUTION_SIDE) {
                float s = (float) LOW_RESOLUTION_SIDE / side;
                frame = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * s), Math.round(frame.getHeight() * s), true);
            }
        }
        lastFrameIndex = frameIndex;
        lastFrame = frame;
        return frame;
    }

    /** Frees the decoder; getFrame returns null afterwards until setPath is called again. */
    public synchronized void release() {
        if (retriever != null) {
            close(retriever);
            retriever = null;
        }
        lastFrame = null;
        lastFrameIndex = -1;
    }
}
