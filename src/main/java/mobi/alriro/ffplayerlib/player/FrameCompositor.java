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
 * Composes one frame of a VideoProject on a Canvas, the same way for the preview (VideoPlayView)
 * and for the recorders: the background (its colour, or the frame itself blurred and filling the
 * canvas), the part's frame fitted into the canvas with the part's rotation, flip and mirror, the
 * head transition from the previous part's last frame during its first ms, then every frame and
 * touch-anim overlay whose time range holds the time. Times are project ms; the parts follow one
 * another, each getLengthInTime() long.
 */
public class FrameCompositor {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap blurBitmap;
    private Canvas blurCanvas;

    /**
     * The output's width / height: the project's video scale, or the first part's when it has
     * none.
     */
    public static float getOutputRatio(VideoProject project) {
        if (project.getVideoScale() > 0) {
            return project.getVideoScale();
        }
        if (project.getVideoPartCount() > 0) {
            float r = project.getVideoPart(0).getVideoSource().getAspectRatio();
            if (r > 0) return r;
        }
        return 1f;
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
     * The part's source frame shown at timeInPart (ms from the part's start), before rotation,
     * flip and mirror.
     */
    public static Bitmap getPartFrame(VideoPart part, long timeInPart) {
        return part.getVideoSource().getFrameBitmap(part.getSourceTime(timeInPart));
    }

    /**
     * Draws the frame at time (project ms) on the canvas area (0, 0, width, height).
     */
    public void drawFrame(VideoProject project, long time, Canvas canvas, int width, int height) {
        if (project.getVideoPartCount() == 0) {
            canvas.drawColor(Color.BLACK);
            return;
        }
        int index = partIndexAt(project, time);
        VideoPart part = project.getVideoPart(index);
        long timeInPart = Math.max(0, time - partStartTime(project, index));
        timeInPart = Math.min(timeInPart, Math.max(0, (long) part.getLengthInTime() - 1));
        Bitmap frame = getPartFrame(part, timeInPart);
        drawBackground(project.getBackground(), part, frame, canvas, width, height);
        TransitionEffect trans = part.getHeadTransition();
        VideoPart previous = project.getVideoPart(index - 1);
        if (trans != null && previous != null && timeInPart < trans.getDuration()) {
            float progress = (float) timeInPart / trans.getDuration();
            Bitmap last = getPartFrame(previous, Math.max(0, (long) previous.getLengthInTime() - 1));
            drawTransition(trans, progress, previous, last, part, frame, canvas, width, height);
        } else {
            drawPart(part, frame, canvas, width, height, 255);
        }
        drawOverlays(project.getFrameParts(), time, canvas);
        drawOverlays(project.getTouchAnimParts(), time, canvas);
    }

    private void drawOverlays(List<? extends OverlayPart> parts, long time, Canvas canvas) {
        synchronized (parts) {
            for (OverlayPart overlay : parts) {
                if (!overlay.contains(time)) continue;
                if (overlay instanceof FramePart) {
                    ((FramePart) overlay).draw(canvas, time);
                } else if (overlay instanceof AbsTouchAnimPart) {
                    ((AbsTouchAnimPart) overlay).drawFrame(canvas, time);
                }
            }
        }
    }

    private void drawBackground(BackgroundRes bg, VideoPart part, Bitmap frame, Canvas canvas, int width, int height) {
        if (bg instanceof BlurBackgroundRes && frame != null) {
            // A small copy of the frame, scaled up to cover the canvas, reads as a blur.
            if (blurBitmap == null) {
                blurBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
                blurCanvas = new Canvas(blurBitmap);
            }
            blurCanvas.drawBitmap(frame, null, new RectF(0, 0, 24, 24), paint);
            canvas.drawBitmap(blurBitmap, null, new RectF(0, 0, width, height), paint);
            canvas.drawColor(0x40000000);
        } else if (bg instanceof ColorBackgroundRes) {
            canvas.drawColor(((ColorBackgroundRes) bg).getColor());
        } else {
            canvas.drawColor(Color.BLACK);
        }
    }

    /**
     * The matrix that fits the part's (rotated) frame into width x height, centred, with its
     * flip (upside down) and mirror (left-right).
     */
    private Matrix fitMatrix(VideoPart part, Bitmap frame, int width, int height) {
        int rotate = part.getRotate();
        boolean turned = rotate % 180 != 0;
        float fw = turned ? frame.getHeight() : frame.getWidth();
        float fh = turned ? frame.getWidth() : frame.getHeight();
        float scale = Math.min(width / fw, height / fh);
        Matrix m = new Matrix();
        m.postTranslate(-frame.getWidth() / 2f, -frame.getHeight() / 2f);
        m.postRotate(rotate);
        m.postScale(part.isMirror() ? -scale : scale, part.isFlip() ? -scale : scale);
        m.postTranslate(width / 2f, height / 2f);
        return m;
    }

    private void drawPart(VideoPart part, Bitmap frame, Canvas canvas, int width, int height, int alpha) {
        if (frame == null || frame.isRecycled()) return;
        paint.setAlpha(alpha);
        canvas.drawBitmap(frame, fitMatrix(part, frame, width, height), paint);
        paint.setAlpha(255);
    }

    /**
     * The previous part's last frame gives way to the part's frame as progress goes 0..1: faded,
     * pushed aside, or uncovered by a growing window, as the effect's kind says.
     */
    private void drawTransition(TransitionEffect trans, float progress, VideoPart from, Bitmap fromFrame,
                                VideoPart to, Bitmap toFrame, Canvas canvas, int width, int height) {
        switch (trans.getKind()) {
            case PUSH:
                canvas.save();
                canvas.translate(-progress * width, 0);
                drawPart(from, fromFrame, canvas, width, height, 255);
                canvas.translate(width, 0);
                drawPart(to, toFrame, canvas, width, height, 255);
                canvas.restore();
                break;
            case WIPE:
                drawPart(from, fromFrame, canvas, width, height, 255);
                canvas.save();
                float hw = progress * width / 2f;
                float hh = progress * height / 2f;
                canvas.clipRect(width / 2f - hw, height / 2f - hh, width / 2f + hw, height / 2f + hh);
                drawPart(to, toFrame, canvas, width, height, 255);
                canvas.restore();
                break;
            default:
                drawPart(from, fromFrame, canvas, width, height, 255);
                drawPart(to, toFrame, canvas, width, height, Math.round(progress * 255));
                break;
        }
    }

    public void release() {
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
            blurCanvas = null;
        }
    }
}
