package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.core.TransitionEffect;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * Composes one frame of a VideoProject on a Canvas the size of the output, the same way for the
 * preview (VideoPlayView) and the recorders: the background (its colour, or the frame blurred and
 * covering the canvas), the part's frame fitted into the canvas with the part's rotation, flip
 * and mirror, the head transition from the previous part's last frame during the part's first
 * getTransTime() ms, then every frame and touch-anim overlay whose time range holds the time.
 * Times are project ms; the parts follow one another, each getLengthInTime() long.
 */
public class FrameCompositor {
    private static final int PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG;

    /**
     * The output's width / height: the project's video scale, or the first part's when it has
     * none.
     */
    public static float getOutputRatio(VideoProject project) {
        if (project.getVideoScale() > 0) {
            return project.getVideoScale();
        }
        return project.getVideoPartCount() > 0 ? project.getVideoPart(0).getVideoSource().getAspectRatio() : 1f;
    }

    /**
     * Index of the part playing at time (the last part for a time at or past the end).
     */
    public static int partIndexAt(VideoProject project, long time) {
        List<VideoPart> parts = project.getVideoParts();
        double end = 0;
        for (int i = 0; i < parts.size(); i++) {
            end += parts.get(i).getLengthInTime();
            if (time < end) return i;
        }
        return parts.size() - 1;
    }

    /**
     * The project time at which the part at index starts.
     */
    public static long partStartTime(VideoProject project, int index) {
        double start = 0;
        for (int i = 0; i < index && i < project.getVideoPartCount(); i++) {
            start += project.getVideoPart(i).getLengthInTime();
        }
        return Math.round(start);
    }

    /**
     * The project time of a frame index counted over the parts' frames one after another.
     */
    public static long frameToTime(VideoProject project, int frame) {
        double time = 0;
        for (VideoPart part : project.getVideoParts()) {
            if (frame < part.getFrameLength()) {
                return Math.round(time + frame * part.getFrameWaitTime());
            }
            frame -= part.getFrameLength();
            time += part.getLengthInTime();
        }
        return Math.round(time);
    }

    /**
     * The source frame the part shows at timeInPart (ms from its start; speed and reverse
     * honoured), before rotation, flip and mirror. The source keeps it: do not recycle it.
     */
    public static Bitmap getPartFrame(VideoPart part, long timeInPart) {
        return part.getVideoSource().getFrame(part.getFrameIndexAt(timeInPart));
    }

    /**
     * Draws the frame at time (project ms) over the whole canvas.
     */
    public static void drawFrame(VideoProject project, long time, Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        if (project.getVideoPartCount() == 0) {
            canvas.drawColor(Color.BLACK);
            return;
        }
        int index = partIndexAt(project, time);
        VideoPart part = project.getVideoPart(index);
        long timeInPart = Math.max(0, Math.min(time - partStartTime(project, index), (long) part.getLengthInTime() - 1));
        Bitmap frame = getPartFrame(part, timeInPart);
        drawBackground(project.getBackground(), frame, canvas, width, height);
        TransitionEffect trans = part.getHeadTransition();
        VideoPart previous = project.getVideoPart(index - 1);
        if (trans != null && previous != null && timeInPart < trans.getTransTime()
                && trans.getVideoTransType() != TransitionEffect.VideoTransType.NONE) {
            float progress = (float) timeInPart / trans.getTransTime();
            Bitmap last = getPartFrame(previous, (long) previous.getLengthInTime() - 1);
            drawTransition(trans.getVideoTransType(), progress, previous, last, part, frame, canvas, width, height);
        } else {
            drawPart(part, frame, canvas, width, height, 255);
        }
        drawOverlays(project.getFrameParts(), time, canvas);
        drawOverlays(project.getTouchAnimParts(), time, canvas);
    }

    private static void drawOverlays(List<? extends OverlayPart> parts, long time, Canvas canvas) {
        synchronized (parts) {
            for (OverlayPart overlay : parts) {
                if (overlay instanceof FramePart) {
                    ((FramePart) overlay).draw(canvas, time);
                } else if (overlay instanceof AbsTouchAnimPart) {
                    ((AbsTouchAnimPart) overlay).draw(canvas, time);
                }
            }
        }
    }

    private static void drawBackground(BackgroundRes bg, Bitmap frame, Canvas canvas, int width, int height) {
        if (bg instanceof BlurBackgroundRes && frame != null && !frame.isRecycled()) {
            Bitmap blur = ((BlurBackgroundRes) bg).createBlurBitmap(frame);
            float scale = Math.max((float) width / blur.getWidth(), (float) height / blur.getHeight());
            float w = blur.getWidth() * scale;
            float h = blur.getHeight() * scale;
            canvas.drawBitmap(blur, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), new Paint(PAINT_FLAGS));
            if (blur != frame) {
                blur.recycle();
            }
        } else if (bg instanceof ColorBackgroundRes) {
            canvas.drawColor(((ColorBackgroundRes) bg).getColor());
        } else {
            canvas.drawColor(Color.BLACK);
        }
    }

    /**
     * Fits the part's frame, turned by its rotation, into width x height, centred, upside down
     * when flipped and left-right swapped when mirrored.
     */
    private static void drawPart(VideoPart part, Bitmap frame, Canvas canvas, int width, int height, int alpha) {
        if (frame == null || frame.isRecycled()) return;
        boolean turned = part.getRotation() % 180 != 0;
        float fw = turned ? frame.getHeight() : frame.getWidth();
        float fh = turned ? frame.getWidth() : frame.getHeight();
        float scale = Math.min(width / fw, height / fh);
        Matrix m = new Matrix();
        m.postTranslate(-frame.getWidth() / 2f, -frame.getHeight() / 2f);
        m.postRotate(part.getRotation());
        m.postScale(part.isMirror() ? -scale : scale, part.isFlip() ? -scale : scale);
        m.postTranslate(width / 2f, height / 2f);
        Paint paint = new Paint(PAINT_FLAGS);
        paint.setAlpha(alpha);
        canvas.drawBitmap(frame, m, paint);
    }

    /**
     * The previous part's last frame gives way to the part's frame as progress goes 0..1.
     */
    private static void drawTransition(TransitionEffect.VideoTransType type, float progress, VideoPart from, Bitmap fromFrame,
                                       VideoPart to, Bitmap toFrame, Canvas canvas, int width, int height) {
        switch (type) {
            case BLACK:
                // Out to black over the first half, in from black over the second.
                canvas.drawColor(Color.BLACK);
                if (progress < 0.5f) {
                    drawPart(from, fromFrame, canvas, width, height, Math.round((1 - progress * 2) * 255));
                } else {
                    drawPart(to, toFrame, canvas, width, height, Math.round((progress * 2 - 1) * 255));
                }
                return;
            case FADE:
                drawPart(from, fromFrame, canvas, width, height, 255);
                drawPart(to, toFrame, canvas, width, height, Math.round(progress * 255));
                return;
            default:
                break;
        }
        drawPart(from, fromFrame, canvas, width, height, 255);
        canvas.save();
        // The new frame is uncovered from one side, or from the centre for ZOOM.
        switch (type) {
            case WIPE_LEFT:
                canvas.clipRect(width * (1 - progress), 0, width, height);
                break;
            case WIPE_RIGHT:
                canvas.clipRect(0, 0, width * progress, height);
                break;
            case WIPE_UP:
                canvas.clipRect(0, height * (1 - progress), width, height);
                break;
            case WIPE_DOWN:
                canvas.clipRect(0, 0, width, height * progress);
                break;
            default:
                canvas.scale(progress, progress, width / 2f, height / 2f);
                break;
        }
        drawPart(to, toFrame, canvas, width, height, 255);
        canvas.restore();
    }
}
