/*
 * Robolectric tests that take the reverse and speed screens from a picked clip to exported raw
 * frames. start seeds a ten-frame red-then-blue clip with its saved pick, builds the screen and
 * polls until its project field is set. export taps export, checks the coding type in the intent
 * and that the screen finishes, then runs ShareActivity on the project it left in a static field
 * and waits for a toast. y reads the centre luma of one output frame, which tells red from blue.
 */
package com.callerel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.callerel.videoeditor.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoDpi;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReverseSpeedJobsTest {
    // Square frames at DPI_320 give 320x320 I420 output frames; the centre's Y tells red from blue.
    private static final int W = 320, FRAME = W * W * 3 / 2, RED_Y = 82, BLUE_Y = 41;

    /** Picks a clip of ten 40 ms frames, red then blue from frame 4, as the gallery does; the screen uses frames 0-7. */
    private <T extends Activity> T start(Class<T> screen) throws Exception {
        String p = TestMedia.file("clip.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "400");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "10");
        // Ten frames at 40 ms steps, given in microseconds; frames 0 to 3 are red and 4 to 9 blue.
        for (int i = 0; i < 10; i++) {
            Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            b.eraseColor(i < 4 ? Color.RED : Color.BLUE);
            ShadowMediaMetadataRetriever.addFrame(p, i * 40000L, b);
        }
        MediaItemInfo info = new MediaItemInfo();
        info.setPath(p);
        info.setName("clip.mp4");
        info.setVideo(true);
        // The clip is saved under the single-pick key the gallery writes in its one-video mode.
        PreferencesUtil.save(RuntimeEnvironment.getApplication(), "Tag", "add_one_video_info_key", new Gson().toJson(info));
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The project is filled after setup, so the loop sleeps 5 ms and idles the looper up to
        // 400 times until the private field is set.
        for (int i = 0; i < 400 && ReflectionHelpers.getField(activity, "videoProject") == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Exports as ShareActivity does for the screen's intent and gives the written file's bytes. */
    private byte[] export(Activity activity, int codingType) throws Exception {
        activity.findViewById(R.id.btn_export).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(codingType, intent.getIntExtra(ShareActivity.CODING_TYPE_KEY, 0));
        assertTrue(activity.isFinishing());
        // The screen leaves its project in this static field; the resolution is set before
        // ShareActivity is built so the export uses it.
        VideoProject project = ShareActivity.videoProject;
        project.setDpi(VideoDpi.DPI_320);
        Robolectric.buildActivity(ShareActivity.class, intent).setup();
        // Waits for the export's toast, at most 2000 rounds, each moving the looper clock 100 ms.
        for (int i = 0; i < 2000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return Files.readAllBytes(new File(project.getSavePath()).toPath());
    }

    private int y(byte[] out, int frame) {
        // The Y plane comes first in each I420 frame, so this is the centre pixel: with W 320 the
        // offset in the frame is 160 * 320 + 160 = 51360, and FRAME is 153600.
        return out[frame * FRAME + W / 2 * W + W / 2] & 0xff;
    }

    @Test
    public void originalReverseExportsTheClipForwardsThenBackwards() throws Exception {
        ReversedActivity activity = start(ReversedActivity.class);
        activity.findViewById(R.id.btn_original_reverse).performClick();
        VideoProject preview = ReflectionHelpers.getField(activity.findViewById(R.id.video_play_view), "project");
        // Frames 0 to 7 last 320 ms, played forwards and then backwards, giving 640 ms.
        assertEquals(640, preview.getDuration());

        byte[] out = export(activity, ShareActivity.CODING_TYPE_REVERSE);
        // 2 x 320 ms at 30 fps: red to blue, then blue back to red.
        assertEquals(19 * FRAME, out.length);
        assertEquals(RED_Y, y(out, 0));
        // Frame 9 sits at the turn of the two halves, on the blue frames.
        assertEquals(BLUE_Y, y(out, 9));
        assertEquals(RED_Y, y(out, 18));
    }

    @Test
    public void doubleSpeedExportsHalfTheDuration() throws Exception {
        SpeedActivity activity = start(SpeedActivity.class);
        activity.findViewById(R.id.btn_speed_double).performClick();

        byte[] out = export(activity, ShareActivity.CODING_TYPE_SPEED);
        // 320 ms at 2x is 160 ms: 4 frames at 30 fps, the last one blue.
        assertEquals(4 * FRAME, out.length);
        assertEquals(RED_Y, y(out, 1));
        assertEquals(BLUE_Y, y(out, 3));
    }
}
