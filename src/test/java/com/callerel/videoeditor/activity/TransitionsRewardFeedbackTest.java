/*
 * Checks transitions on the joint between two clips in the editor: choosing one, how the paused
 * preview plays it, the reward prompt for PRO transitions, and the rate prompt when leaving after
 * an export. setUp writes two clip entries into the gallery preferences, then opens VideoActivity
 * on them and pauses it. Each test picks a transition through chooseTransition, then moves the
 * main looper clock with idle so the preview runs for a set time. Colours are checked by drawing
 * the play view into a bitmap, with native graphics so real pixels are rendered.
 */
package com.callerel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.view.ConnectWifiDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.TransitionEffect.VideoTransType;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.FrameCompositor;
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

/** A red 2 s clip, then a blue one, in the editor; transitions go on their joint at 2000 ms. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransitionsRewardFeedbackTest {
    /**
     * Opened in setUp, and replaced by open in the test that reopens the editor.
     */
    private VideoActivity activity;

    @Before
    public void openTwoClips() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The editor reads this count, then one gallery_select_video_info_key entry per index,
        // here 0 and 1.
        PreferencesUtil.putInt(c, "Tag", "gallery_video_info_number_key", 2);
        int[] colours = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            // Empty files are enough: size, duration and frames all come from the shadow
            // retriever.
            File f = new File(c.getCacheDir(), i + ".mp4");
            new FileOutputStream(f).close();
            String p = f.getPath();
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "20");
            // Twenty frames 100000 µs apart give 10 fps over the 2000 ms, each clip all one
            // colour.
            for (int k = 0; k < 20; k++) {
                Bitmap b = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
                b.eraseColor(colours[i]);
                ShadowMediaMetadataRetriever.addFrame(p, k * 100000L, b);
            }
            MediaItemInfo info = new MediaItemInfo();
            info.setPath(p);
            info.setVideo(true);
            PreferencesUtil.save(c, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(info));
        }
        // Paused right after opening, so the play time moves only when a chosen transition starts
        // its preview.
        activity = open(new Intent().putExtra("video_time", 5));
        activity.pause();
    }

    private static VideoActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), VideoActivity.class);
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // idle(0) runs what is due now without advancing the clock.
        idle(0);
        return a;
    }

    /**
     * Advances the main looper clock by ms, running every task that falls due on the way.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the slot before the blue clip, then the transition at pos; the preview plays. */
    private void chooseTransition(int pos) {
        // Timeline position 2 is the slot before the blue clip. It gets a down event at (2, 2)
        // before the click.
        RecyclerView timeline = activity.videoProgressView.findViewById(R.id.recycler_view);
        View cell = timeline.findViewHolderForAdapterPosition(2).itemView;
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        cell.performClick();
        idle(0);
        RecyclerView list = activity.transitionsView.findViewById(R.id.recycler_view);
        // Scrolling first binds the row, since findViewHolderForAdapterPosition returns null for
        // rows that are not laid out.
        list.scrollToPosition(pos);
        idle(0);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle(0);
    }

    /**
     * Draws the whole play view and reads its centre, which both clips cover.
     */
    private int previewPixel() {
        View v = activity.getPlayView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /**
     * The second part; its head transition is the one on the joint.
     */
    private VideoPart blue() {
        return activity.videoProject.getVideoPart(1);
    }

    @Test
    public void aFadeBlendsTheJointInThePreviewAndTheExport() {
        // Row 1 of the transition list is the fade.
        chooseTransition(1);
        assertEquals(VideoTransType.FADE, blue().getHeadTransition().getVideoTransType());
        // The same effect object is the red clip's end transition, so both parts share one joint.
        assertSame(blue().getHeadTransition(), activity.videoProject.getVideoPart(0).getEndTransition());
        // The preview runs from 1000 ms; halfway through the fade (2500 ms) both clips show.
        assertTrue(!activity.getPlayView().isPreview());
        // 1000 ms + 1500 ms = 2500 ms, the middle of the fade. The play time is kept so the
        // compositor can redraw that instant below.
        idle(1500);
        int p = previewPixel();
        long time = activity.getPlayView().getPlayTime();
        assertTrue(Integer.toHexString(p), Color.red(p) > 80 && Color.blue(p) > 80);
        // It pauses where the fade ends, with no reward dialog for a free transition.
        idle(600);
        // Another 600 ms passes 3000 ms, where the preview stops within 100 ms.
        assertTrue(activity.getPlayView().isPreview());
        assertEquals(3000, activity.getPlayView().getPlayTime(), 100);
        assertNull(ShadowDialog.getLatestDialog());
        // The recorders draw their frames through the same compositor.
        Bitmap frame = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        FrameCompositor.drawFrame(activity.videoProject, time, new Canvas(frame));
        // With these arguments assertEquals compares the packed ARGB ints as numbers, within a
        // difference of 0x020202.
        assertEquals(p, frame.getPixel(32, 16), 0x020202);
    }

    @Test
    public void aProTransitionAsksForARewardOnPause() {
        // Row 7 is the zoom, a PRO transition. Idling 2100 ms runs the preview past its end, where
        // the pause brings up the reward dialog.
        chooseTransition(7);
        idle(2100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Get PRO Effects for Free", ((TextView) dialog.findViewById(R.id.dialog_custom_title)).getText().toString());
        // "Free Get": no ad loads, so the zoom is granted and kept; pausing no more asks.
        dialog.findViewById(R.id.dialog_custom_confirm).performClick();
        assertEquals(VideoTransType.ZOOM, blue().getHeadTransition().getVideoTransType());
        activity.play();
        activity.pause();
        // Still the same dialog: a granted transition no longer prompts on pause.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // "Give Up" takes a PRO transition off the joint again.
        chooseTransition(5);
        idle(2100);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_cancel).performClick();
        idle(0);
        assertNull(blue().getHeadTransition());
        assertEquals(0, activity.transitionsView.getSelectPos());

        // Offline, "Free Get" shows the Wi-Fi dialog and grants nothing.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the reward confirm shows ConnectWifiDialog instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        chooseTransition(6);
        idle(2100);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectWifiDialog);
        assertNull(blue().getHeadTransition());
    }

    @Test
    public void choosingNoneRemovesTheTransition() {
        // Row 2 is applied and its preview run past the end before row 0, none, is chosen.
        chooseTransition(2);
        idle(2100);
        chooseTransition(0);
        assertNull(blue().getHeadTransition());
        assertNull(activity.videoProject.getVideoPart(0).getEndTransition());
        // With no transition, 1500 ms of preview from 1000 ms reaches 2500 ms, which is purely the
        // blue clip.
        idle(1500);
        assertEquals(Color.BLUE, previewPixel());
    }

    @Test
    public void leavingAfterAnExportOffersFeedbackByMail() {
        // Opened from the gallery, leaving asks nothing more.
        activity.onBackPressed();
        // OK in the exit dialog finishes the activity directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
        // Back from the export screen, leaving shows the rate prompt first.
        activity = open(new Intent().putExtra("project_type_key", 5));
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        idle(0);
        // The feedback button starts a mailto ACTION_SENDTO intent, and the activity still
        // finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
