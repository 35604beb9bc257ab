/*
 * Exercises VideoActivity the way a user drives it, on three gallery picks: clips a and b from the
 * shadow retriever, and a PNG photo. pickInGallery writes the picks into the preferences the
 * editor reads, then opens it. Tests tap views, scroll the timeline and move the looper clock with
 * idle, then check both the project model and the rendered preview. pixel samples the square
 * frame, and quadrant colours tell mirror, flip, rotation, reversal and transitions apart. Most
 * tests pause first so the play time changes only by seeking or scrolling.
 */
package com.callerel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.view.VideoPlayView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.TransitionEffect;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The editor as a user drives it: two 2 s clips (10 fps, 64x32) and a photo picked in the
 * gallery, shown on the 1:1 canvas. Clip A's frames are quadrants red | blue over green | grey,
 * the grey growing with the frame index; clip B is all blue; the photo is all yellow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {
    /**
     * The colour of clip A's bottom-left quadrant.
     */
    private static final int GREEN = Color.GREEN;
    private VideoActivity activity;

    @Before
    public void pickInGallery() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // a.mp4 gets the quadrant frames and b.mp4 plain blue ones.
        String a = clip(c, "a.mp4", true);
        String b = clip(c, "b.mp4", false);
        File photo = new File(c.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The 32x32 yellow photo is the third pick and the only one with isVideo false.
            solid(32, 32, Color.YELLOW).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] paths = {a, b, photo.getPath()};
        PreferencesUtil.putInt(c, "Tag", "gallery_video_info_number_key", 3);
        // Stored before the editor opens, together with the pick count of 3.
        PreferencesUtil.putInt(c, "Tag", "PRE_SELECTION_VIDEO_SIZE", 2);
        for (int i = 0; i < 3; i++) {
            MediaItemInfo info = new MediaItemInfo();
            info.setPath(paths[i]);
            info.setVideo(i < 2);
            info.setReadIcon(true);
            PreferencesUtil.save(c, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(info));
        }
        // The editor starts playing on open, so tests that need a fixed time pause first.
        activity = open(new Intent().putExtra("video_time", 5));
    }

    /**
     * Registers a 2000 ms, 64x32, 20-frame clip on an empty file. Frames are 100000 µs apart, so
     * frame i starts at i*100 ms.
     */
    private static String clip(Context c, String name, boolean quadrants) throws Exception {
        File f = new File(c.getCacheDir(), name);
        new FileOutputStream(f).close();
        String p = f.getPath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "20");
        for (int i = 0; i < 20; i++) {
            Bitmap frame = solid(64, 32, Color.BLUE);
            // Top-right stays blue, then red top-left, green bottom-left and grey bottom-right are
            // painted. The grey's value is i*10, from 0 in frame 0 to 190 in frame 19, so that
            // quadrant tells which frame is shown.
            if (quadrants) {
                Canvas canvas = new Canvas(frame);
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                canvas.drawRect(0, 0, 32, 16, paint);
                paint.setColor(GREEN);
                canvas.drawRect(0, 16, 32, 32, paint);
                paint.setColor(Color.rgb(i * 10, i * 10, i * 10));
                canvas.drawRect(32, 16, 64, 32, paint);
            }
            ShadowMediaMetadataRetriever.addFrame(p, i * 100000L, frame);
        }
        return p;
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static VideoActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), VideoActivity.class);
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        idle(0);
        return a;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The preview's pixel at (fx, fy) of its square frame. */
    private int pixel(float fx, float fy) {
        VideoPlayView v = activity.getPlayView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // s is the smaller view side, and the square is centred. The 64x32 frame fills the
        // square's width and the middle half of its height, so fy 0.375 is a quarter down the
        // clip. That puts (0.25, 0.375) in clip A's red quadrant and (0.75, 0.375) in its blue
        // one.
        int s = Math.min(v.getWidth(), v.getHeight());
        return b.getPixel((v.getWidth() - s) / 2 + Math.round(fx * s), (v.getHeight() - s) / 2 + Math.round(fy * s));
    }

    private RecyclerView timeline() {
        return activity.videoProgressView.findViewById(R.id.recycler_view);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** Taps the middle of the part's cell. */
    private void selectPart(int index) {
        // The cell for part index sits at adapter position index + 1. Down and up are sent with
        // the same timestamp at the cell's horizontal middle.
        View cell = timeline().findViewHolderForAdapterPosition(index + 1).itemView;
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.getWidth() / 2f, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cell.getWidth() / 2f, 5, 0));
        idle(0);
    }

    @Test
    public void opensTwoClipsAndAPhotoOnTheChosenCanvasAndPlays() {
        // The two clips become plain parts and the photo an ImageVideoPart.
        assertEquals(3, activity.videoProject.getVideoPartCount());
        assertFalse(activity.videoProject.getVideoPart(1) instanceof ImageVideoPart);
        assertTrue(activity.videoProject.getVideoPart(2) instanceof ImageVideoPart);
        // Two 2000 ms clips plus the photo's 3000 ms give 7000 ms, shown as 00:07.
        assertEquals(7000, activity.videoProject.getDuration());
        assertEquals(1f, activity.videoProject.getVideoScale(), 0);
        assertEquals(3, activity.videoProgressView.getPartShowList().size());
        assertEquals("00:07", ((android.widget.TextView) activity.findViewById(R.id.txt_total_time)).getText().toString());
        assertFalse(activity.getPlayView().isPreview());
        assertEquals(Color.RED, pixel(0.25f, 0.375f));
        assertEquals(Color.BLUE, pixel(0.75f, 0.375f));
        // Opening leaves one entry in the draft.
        assertEquals(1, ProjectDraftHolder.GetProjectDraft().getDraftCount());
        // A fade at the head of clip B: halfway through it, clip A's last frame shows through.
        activity.pause();
        activity.videoProject.getVideoPart(1).setHeadTransition(new TransitionEffect(TransitionEffect.VideoTransType.FADE));
        // relinkTransitions follows the hand-set head so the joint is linked from clip A's side
        // too.
        activity.videoProject.relinkTransitions();
        // 2500 ms is halfway through the fade at the 2000 ms joint, so red from A and blue from B
        // both exceed 100.
        activity.getPlayView().seekTo(2500);
        int fade = pixel(0.25f, 0.375f);
        assertTrue(Color.red(fade) > 100 && Color.blue(fade) > 100);
    }

    @Test
    public void playsPausesAndSeeks() {
        // Playing 2500 ms from 0 passes the joint, so clip B's blue shows where clip A was red.
        idle(2500);
        assertTrue(activity.getPlayView().getPlayTime() >= 2400);
        assertEquals(Color.BLUE, pixel(0.25f, 0.375f));
        // Pausing switches to the preview state and shows the play image; the time then holds
        // through 1000 ms of idling.
        click(R.id.btn_play_back);
        assertTrue(activity.getPlayView().isPreview());
        assertEquals(View.VISIBLE, activity.playImage.getVisibility());
        long paused = activity.getPlayView().getPlayTime();
        idle(1000);
        assertEquals(paused, activity.getPlayView().getPlayTime());
        // Drag the progress bar to 80 %: 5600 ms, in the photo.
        View bar = activity.findViewById(R.id.video_progress);
        // 80 % of the 7000 ms total is 5600 ms, past the photo's start at 4000 ms.
        float x = bar.getWidth() * 0.8f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        idle(0);
        assertEquals(5600, activity.getPlayView().getPlayTime(), 150);
        assertEquals(Color.YELLOW, pixel(0.5f, 0.5f));
        // Then drag the timeline 1 s back: the playhead and the shown time follow.
        timeline().scrollBy(-40, 0);
        idle(0);
        assertEquals(4600, activity.getPlayView().getPlayTime(), 150);
        assertEquals("00:04", ((android.widget.TextView) activity.findViewById(R.id.txt_now_time)).getText().toString());
        // Play on to the end: the player stops and the play image shows again.
        click(R.id.img_play);
        idle(3000);
        assertTrue(activity.getPlayView().isPreview());
        assertEquals(7000, activity.getPlayView().getPlayTime());
        assertEquals(View.VISIBLE, activity.playImage.getVisibility());
    }

    @Test
    public void thePartBarEditsTheSelectedPart() {
        activity.pause();
        // Scroll the timeline 1 s into clip A (40 px a second at mdpi).
        timeline().scrollBy(40, 0);
        idle(0);
        assertEquals(1000, activity.getPlayView().getPlayTime());
        // Selecting the part opens the panel. Seeking to 0 makes the checks below read frame 0.
        selectPart(0);
        VideoPart part = activity.videoProject.getVideoPart(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_layout).getVisibility());
        activity.getPlayView().seekTo(0);
        // A mirror swaps left and right, bringing blue to the top-left; the second tap undoes it.
        click(R.id.btn_mirror);
        assertEquals(Color.BLUE, pixel(0.25f, 0.375f));
        click(R.id.btn_mirror);
        // A flip swaps top and bottom, bringing green to the top-left; the second tap undoes it.
        click(R.id.btn_flip);
        assertEquals(GREEN, pixel(0.25f, 0.375f));
        click(R.id.btn_flip);
        // After the quarter turn the frame is 32 wide by 64 high, filling the square's height and
        // the middle half of its width. Turned clockwise, red lands top-right at (0.625, 0.125)
        // and green top-left at (0.375, 0.125).
        click(R.id.btn_rotate);
        assertEquals(90, part.getRotation());
        assertEquals(Color.RED, pixel(0.625f, 0.125f));
        assertEquals(GREEN, pixel(0.375f, 0.125f));
        // Reversed, time 0 shows frame 19, whose grey of 190 now sits bottom-left at (0.375,
        // 0.875).
        click(R.id.btn_reversed);
        assertTrue(part.isReverse());
        assertEquals(Color.rgb(190, 190, 190), pixel(0.375f, 0.875f));
        // Speed 1.5 shortens clip A to 2000 / 1.5 = 1333 ms, so the total becomes 1333 + 2000 +
        // 3000 = 6333 ms.
        click(R.id.btn_speed);
        assertEquals(1.5f, part.getSpeed(), 0);
        assertEquals(6333, activity.videoProject.getDuration());
        // The copy goes in right after the original, with its own originator mark and the same
        // reverse, rotation and speed.
        click(R.id.btn_copy);
        assertEquals(4, activity.videoProject.getVideoPartCount());
        VideoPart copy = activity.videoProject.getVideoPart(1);
        assertNotEquals(part.getOriginatorMark(), copy.getOriginatorMark());
        assertTrue(copy.isReverse() && copy.getRotation() == 90 && copy.getSpeed() == 1.5f);
        // Split clip A at the playhead (1000 ms at speed 1.5, 15 frames in): reversed, the first
        // piece keeps the last 15 source frames and lasts 1000 ms.
        activity.getPlayView().seekTo(1000);
        click(R.id.btn_trim);
        assertEquals(5, activity.videoProject.getVideoPartCount());
        assertEquals(5, activity.videoProject.getVideoPart(0).getStartFrameIndex());
        assertEquals(5, activity.videoProject.getVideoPart(1).getEndFrameIndex());
        // 7666 = 1000 + 333 + 1333 + 2000 + 3000: the first piece, the rest of clip A, the copy,
        // clip B and the photo.
        assertEquals(1000, activity.videoProject.getVideoPart(0).getLengthInTime(), 0.001);
        assertEquals(7666, activity.videoProject.getDuration());
        // Ten entries: the one from opening, plus one for each of the nine button edits since
        // then.
        assertEquals(10, ProjectDraftHolder.GetProjectDraft().getDraftCount());
        // 3 px into the first part is as near its start as 3 px before its end: no split.
        timeline().scrollBy(3 - activity.videoProgressView.getNowMove(), 0);
        idle(0);
        click(R.id.btn_trim);
        assertEquals(5, activity.videoProject.getVideoPartCount());
        // Hide closes the part panel.
        click(R.id.btn_hide);
        assertEquals(View.GONE, activity.findViewById(R.id.panel_layout).getVisibility());
    }

    @Test
    public void dragReordersAndDeleteRemovesAPart() {
        activity.pause();
        RecyclerView rv = timeline();
        // Drag clip B (the second cell) left past clip A.
        View cell = rv.findViewHolderForAdapterPosition(2).itemView;
        // The drag starts at the cell's centre in the RecyclerView's coordinates. The long click
        // after the down event is what picks the cell up.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cell.performLongClick();
        // Five moves of 22 px each, 110 px in all, with the looper run after every step.
        for (int dx = 22; dx <= 110; dx += 22) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - dx, y, 0));
            idle(0);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 110, y, 0));
        // 500 ms lets the drop settle before the part order is read.
        idle(500);
        assertTrue(activity.videoProject.getVideoPart(1).getVideoSource().getPath().endsWith("a.mp4"));
        assertTrue(activity.videoProject.getVideoPart(0).getVideoSource().getPath().endsWith("b.mp4"));
        activity.getPlayView().seekTo(0);
        // Clip B now opens the project, so time 0 is all blue.
        assertEquals(Color.BLUE, pixel(0.25f, 0.375f));

        // Part 1 is now clip A. Deleting it leaves B and the photo, 2000 + 3000 = 5000 ms, and
        // 1000 ms of idling lets the timeline drop its cell.
        selectPart(1);
        assertTrue(activity.findViewById(R.id.btn_del_part).isEnabled());
        click(R.id.btn_del_part);
        idle(1000);
        assertEquals(2, activity.videoProject.getVideoPartCount());
        assertEquals(5000, activity.videoProject.getDuration());
        assertTrue(activity.videoProject.getVideoPart(1) instanceof ImageVideoPart);
        assertEquals(2, activity.videoProgressView.getPartShowList().size());
    }

    @Test
    public void leavesThroughTheExitDialogAndReopensTheDraft() {
        // The rotation given to part 0 here is what both reopened editors must keep.
        activity.pause();
        selectPart(0);
        click(R.id.btn_rotate);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel keeps the editor open; OK after a second back finishes it.
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        assertTrue(activity.isFinishing());

        // The drafts page hands the draft over and opens it with project_type_key 4.
        activity = open(new Intent().putExtra("project_type_key", 4));
        // The draft saved on leaving restores all 3 parts and the 90° rotation, shown by red
        // top-right at time 0.
        assertEquals(3, activity.videoProject.getVideoPartCount());
        assertEquals(90, activity.videoProject.getVideoPart(0).getRotation());
        activity.pause();
        activity.getPlayView().seekTo(0);
        assertEquals(Color.RED, pixel(0.625f, 0.125f));
        // Back from the export (any other value): the latest draft.
        activity = open(new Intent().putExtra("project_type_key", 5));
        assertEquals(90, activity.videoProject.getVideoPart(0).getRotation());
    }
}
