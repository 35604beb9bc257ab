/*
 * Drives the effects panel under Robolectric on a fake 4 s, 160×90 grey clip. The setup saves a
 * one-clip project as the draft and opens VideoActivity on it. It then opens the effects panel and
 * holds three effect rows, with 400 ms of playing between holds, and keeps the parts this
 * produces. The tests check those parts' time ranges, the time strip and the draft count. They
 * also check colour in the preview and in a 320-dpi hardware export, deleting a part picked on the
 * strip, and undo and redo. Colour detection relies on the clip being grey: any channel difference
 * means an overlay drew.
 */
package com.callerel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.view.VideoPlayView;
import com.callerel.videoeditor.widgets.EffectView;
import com.callerel.videoeditor.widgets.ShowPartTimeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.HardwareRecorder;
import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.core.RecordListener;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoDpi;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.filter.BulgeFilterPart;
import mobi.alriro.ffplayerlib.frame.BarrageFramePart;
import mobi.alriro.ffplayerlib.frame.RainFramePart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * The effects panel as a user drives it, on a 4 s grey clip (so any colour comes from an overlay):
 * Rain (a frame part) held from 0, Barrage (a touch part) and Bulge (a filter part) each held
 * after 400 ms more of playing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectPanelTest {
    /**
     * Adapter positions of the three effects in the panel's list; they must follow any change to
     * the list's order.
     */
    private static final int RAIN = 0, BARRAGE = 11, BULGE = 34;
    private VideoActivity activity;
    private EffectView panel;
    private VideoProject project;
    private OverlayPart rain, barrage, bulge;

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task due in that
        // span; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x) {
        // One event at (x, 5) with no meta state; down time and event time are both the current
        // uptime.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5, 0));
    }

    /** Holds the effect list's item down for 600 ms of playing. */
    private void hold(int item) {
        RecyclerView list = (RecyclerView) panel.findViewById(R.id.effect_list);
        list.scrollToPosition(item);
        idle(0);
        View v = list.findViewHolderForAdapterPosition(item).itemView;
        touch(v, MotionEvent.ACTION_DOWN, 1);
        idle(200 + 600);
        touch(v, MotionEvent.ACTION_UP, 1);
        // Runs what the release posted before the next step starts.
        idle(0);
    }

    private void play(long ms) {
        activity.play();
        idle(ms);
        // Advances the playhead by about ms, so the next hold starts later on the timeline.
        activity.pause();
    }

    @Before
    public void holdThreeEffects() throws Exception {
        String p = TestMedia.file("grey.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "100");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "no");
        Bitmap grey = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        grey.eraseColor(0xff808080);
        for (int i = 0; i < 100; i++) {
            // Frame times are in microseconds: 40000 puts the 100 frames 40 ms apart, covering the
            // 4000 ms duration.
            ShadowMediaMetadataRetriever.addFrame(p, i * 40000L, grey);
        }
        VideoSource source = new VideoSource();
        source.setPath(p);
        VideoProject start = new VideoProject();
        start.addVideoPart(new VideoPart(source));
        // Clears any draft a previous test left, so the draft history holds just this project plus
        // one entry per held effect: 1 + 3 = 4.
        ProjectDraftHolder.SetProjectDraft(null);
        ProjectDraftHolder.SaveMementosToDraft(start, null);
        activity = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("project_type_key", 4)).setup().get();
        activity.pause();
        project = activity.videoProject;
        activity.findViewById(R.id.btn_effects).performClick();
        idle(0);
        // After the click the effects panel is the first child of panel_layout.
        panel = (EffectView) ((ViewGroup) activity.findViewById(R.id.panel_layout)).getChildAt(0);

        hold(RAIN);
        play(400);
        hold(BARRAGE);
        play(400);
        hold(BULGE);
        // Rain and Barrage land in the frame parts in the order held, Bulge in the filter parts.
        rain = project.getFrameParts().get(0);
        barrage = project.getFrameParts().get(1);
        bulge = project.getFilterPart(0);
    }

    private ShowPartTimeView timeView() {
        return (ShowPartTimeView) panel.findViewById(R.id.show_part_time_view);
    }

    /** Whether the preview at time shows any colour (the clip itself is grey). */
    private boolean previewColoured(long time) {
        VideoPlayView view = activity.getPlayView();
        view.seekTo(time);
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                int c = b.getPixel(x, y);
                // Grey has equal red, green and blue; a difference over 8 in either channel counts
                // as colour, which leaves room for small rounding when the frame is scaled.
                if (Math.abs(Color.red(c) - Color.green(c)) > 8 || Math.abs(Color.blue(c) - Color.green(c)) > 8) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether output frame i (at 30 fps) of the export has chroma (its bytes after the luma plane). */
    private static boolean exportColoured(byte[] out, int frames, int i) {
        // Every output frame is taken to have the same byte size. In a 4:2:0 layout a w×h frame
        // has w·h luma bytes followed by w·h/2 chroma bytes, so chroma starts two thirds of the
        // way in. A neutral chroma byte is 128.
        int frame = out.length / frames;
        for (int k = i * frame + frame * 2 / 3; k < (i + 1) * frame; k++) {
            if (Math.abs((out[k] & 0xff) - 128) > 8) {
                return true;
            }
        }
        return false;
    }

    private static long mid(OverlayPart p) {
        return (p.getStartTime() + p.getEndTime()) / 2;
    }

    @Test
    public void heldEffectsShowTheirRangesAndDrawInPreviewAndExport() throws Exception {
        assertSame(RainFramePart.class, rain.getClass());
        assertSame(BarrageFramePart.class, barrage.getClass());
        assertSame(BulgeFilterPart.class, bulge.getClass());
        // Each part runs from where the strip stood for the 600 ms it was held.
        assertEquals(0, rain.getStartTime(), 50);
        // Each range must last about the 600 ms of playing the hold covered; 80 ms of slack allows
        // for frame steps.
        assertEquals(600, rain.getEndTime() - rain.getStartTime(), 80);
        // Bulge starts about 400 ms after Barrage ends, from the play(400) between those two
        // holds.
        assertEquals(barrage.getEndTime() + 400, bulge.getStartTime(), 80);
        assertEquals(600, bulge.getEndTime() - bulge.getStartTime(), 80);
        // One bar on the strip per held effect.
        assertEquals(3, timeView().getPartListSize());
        assertEquals(4, ProjectDraftHolder.GetProjectDraft().getDraftCount());

        // Rain ends about 400 ms before Barrage starts, so this point lies about 350 ms after
        // Rain's end and 50 ms before Barrage's start, where no frame part runs.
        long gap = (rain.getEndTime() + barrage.getStartTime()) / 2 + 150;
        assertTrue(previewColoured(mid(rain)));
        assertTrue(previewColoured(mid(barrage)));
        assertFalse(previewColoured(gap));

        project.setDpi(VideoDpi.DPI_320);
        project.createVideoFile();
        final boolean[] done = new boolean[1];
        new HardwareRecorder(project).setListener(new RecordListener() {
            public void start() {}
            public void stop() { done[0] = true; }
            public void codingProgress(int progress) {}
            public void onError() { done[0] = true; }
        });
        // Waits at most 6000 turns of 5 ms, about 30 s plus idling, and idles the main looper each
        // turn so callbacks posted there run.
        for (int i = 0; i < 6000 && !done[0]; i++) {
            Thread.sleep(5);
            idle(0);
        }
        byte[] out = Files.readAllBytes(new File(project.getSavePath()).toPath());
        // 120 frames is 4 s at 30 fps; ms × 30 / 1000 converts a time into a frame index, for
        // example 300 ms gives frame 9.
        assertTrue(exportColoured(out, 120, (int) (mid(rain) * 30 / 1000)));
        assertTrue(exportColoured(out, 120, (int) (mid(barrage) * 30 / 1000)));
        assertFalse(exportColoured(out, 120, (int) (gap * 30 / 1000)));
    }

    @Test
    public void aPartSelectedOnTheTimeViewIsDeleted() {
        ShowPartTimeView view = timeView();
        // Converts Barrage's middle time into an x on the strip by scaling with the view's width
        // over the project's duration: 2000 ms of 4000 ms on a 720 px strip gives x = 360.
        float x = mid(barrage) * view.getWidth() / (float) project.getDuration();
        touch(view, MotionEvent.ACTION_DOWN, x);
        touch(view, MotionEvent.ACTION_UP, x);
        assertSame(barrage, panel.getSeletDelPart());

        panel.findViewById(R.id.btn_effect_del).performClick();
        // Only Rain remains among the frame parts. Bulge is a filter part, which is why the strip
        // still shows 2 bars.
        assertEquals(1, project.getFramePartCount());
        assertSame(rain, project.getFrameParts().get(0));
        assertEquals(2, view.getPartListSize());
        assertNull(panel.getSeletDelPart());
        // The deletion adds one draft entry, taking the count from 4 to 5.
        assertEquals(5, ProjectDraftHolder.GetProjectDraft().getDraftCount());
    }

    @Test
    public void undoAndRedoStepThroughTheHeldEffects() {
        View undo = panel.findViewById(R.id.img_undo);
        View redo = panel.findViewById(R.id.img_reundo);
        // After the last hold the history sits at its newest entry, so there is nothing to redo.
        assertFalse(redo.isEnabled());
        undo.performClick();
        // Undo removes effects newest first: Bulge on this click, Barrage on the next.
        assertEquals(0, project.getFilterPartCount());
        assertEquals(2, timeView().getPartListSize());
        undo.performClick();
        assertEquals(1, project.getFramePartCount());
        assertEquals(1, timeView().getPartListSize());
        assertTrue(redo.isEnabled());

        redo.performClick();
        // Two redos bring both parts back; Bulge returns with its original end time.
        redo.performClick();
        assertEquals(2, project.getFramePartCount());
        assertSame(BarrageFramePart.class, project.getFrameParts().get(1).getClass());
        assertEquals(bulge.getEndTime(), project.getFilterPart(0).getEndTime());
        assertEquals(3, timeView().getPartListSize());
        assertFalse(redo.isEnabled());
        // The restored Barrage must draw in the preview again, not only appear in the lists.
        assertTrue(previewColoured(mid(barrage)));
    }
}
