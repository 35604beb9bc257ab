/*
 * Robolectric tests of ShareActivity, the export screen, for each coding type. video fakes a
 * source through retriever metadata, coloured bitmaps and an optional PCM track; project wraps it
 * in a one-part VideoProject; share hands that over through ShareActivity's static project field
 * and builds the screen. started steps the main looper one task at a time until the private
 * recorder field appears, and waitForExport polls until it is cleared. Results are read as raw
 * bytes of I420 frames, PCM or ADTS frames, and from progress text, toasts, visibility and the
 * intents the screen starts.
 */
package com.callerel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.callerel.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.HardwareRecorder;
import mobi.alriro.ffplayerlib.core.Recorder;
import mobi.alriro.ffplayerlib.core.VideoDpi;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.tools.Mp3Recorder;
import mobi.alriro.ffplayerlib.tools.ReverseRecorder;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    // 160x90 frames in a 16:9 project at DPI_320 give 576x320 output frames of I420.
    private static final int FRAME = 576 * 320 * 3 / 2;
    private static final int RED_Y = 82;
    private static final int BLUE_Y = 41;
    /**
     * 1 s of 44.1 kHz stereo 16-bit sound, 176400 bytes; video refills it with the same pattern on
     * each call, so tests compare output against it.
     */
    private final byte[] pcm = new byte[44100 * 4];

    /** A video of 40 ms frames, red up to frame blueFrom and blue from there, with 1 s of PCM sound if asked. */
    private String video(String name, int frames, int blueFrom, boolean sound) throws Exception {
        File f = new File(PlayerSettings.context.getCacheDir(), name);
        f.createNewFile();
        String p = f.getPath();
        // Duration is frames * 40 ms, so 25 frames give 1000 ms.
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + frames * 40);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "" + frames);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, sound ? "yes" : "no");
        for (int i = 0; i < frames; i++) {
            Bitmap b = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            b.eraseColor(i < blueFrom ? Color.RED : Color.BLUE);
            ShadowMediaMetadataRetriever.addFrame(p, i * 40000L, b);
        }
        if (sound) {
            for (int i = 0; i < pcm.length; i++) {
                // Each byte follows from its index, so dropped or reordered bytes show up in byte
                // comparisons.
                pcm[i] = (byte) (i * 7);
            }
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(p), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), pcm);
        }
        return p;
    }

    private VideoProject project(String path) {
        VideoSource source = new VideoSource();
        source.setPath(path);
        VideoProject project = new VideoProject();
        // One part covering the whole source; createVideoFile then sets the save path the tests
        // read.
        project.addVideoPart(new VideoPart(source));
        project.setDpi(VideoDpi.DPI_320);
        project.createVideoFile();
        return project;
    }

    private ShareActivity share(VideoProject project, int codingType) {
        // The screen takes its project from this static field, so it is set before the screen is
        // built.
        ShareActivity.videoProject = project;
        Intent intent = new Intent().putExtra(ShareActivity.CODING_TYPE_KEY, codingType);
        return started(Robolectric.buildActivity(ShareActivity.class, intent).setup().get());
    }

    /** Runs the screen's posted work one task at a time up to the start of its export. */
    private ShareActivity started(ShareActivity activity) {
        for (int i = 0; i < 100 && ReflectionHelpers.getField(activity, "recorder") == null; i++) {
            // Tasks run one at a time, at most 100, so the test stops as soon as the recorder
            // exists and can inspect or cancel it before more of the export runs.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return activity;
    }

    /** Runs posted work until the activity's export is over (its recorder cleared). */
    private void waitForExport(ShareActivity activity) throws InterruptedException {
        // Up to 6000 sleeps of 5 ms, about 30 s of wall time, idling the looper each round.
        for (int i = 0; i < 6000 && ReflectionHelpers.getField(activity, "recorder") != null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(ShareActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void editorExportWritesComposedFramesAndSoundThenPlaysAndShares() throws Exception {
        PreferencesUtil.putInt(PlayerSettings.context, "Tag", "gallery_video_info_number_key", 1);
        // One all-red 25-frame clip with sound is saved as the gallery's only pick.
        PreferencesUtil.save(PlayerSettings.context, "Tag", "gallery_select_video_info_key0", "{\"path\":\"" + video("clip.mp4", 25, 25, true) + "\",\"video\":true}");
        VideoActivity editor = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("video_time", 5)).setup().get();
        editor.findViewById(R.id.btn_export).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.CODING_TYPE_EDIT_VIDEO, next.getIntExtra(ShareActivity.CODING_TYPE_KEY, 0));
        // setDpi returns the project, so the same object is set and kept.
        VideoProject project = ShareActivity.videoProject.setDpi(VideoDpi.DPI_320);
        ShareActivity activity = started(Robolectric.buildActivity(ShareActivity.class, next).setup().get());
        waitForExport(activity);

        // Progress is shown with two decimals and reaches 100.00% at the end.
        assertEquals("100.00%", text(activity, R.id.save_progress_text));
        assertEquals(activity.getString(R.string.save_done), ShadowToast.getTextOfLatestToast());
        assertTrue(text(activity, R.id.txt_save_done).endsWith(project.getSavePath()));
        byte[] out = Files.readAllBytes(new File(project.getSavePath()).toPath());
        // 30 frames at 30 fps plus 1 s of 44.1 kHz stereo sound, all passed through the codecs.
        assertEquals(30 * FRAME + pcm.length, out.length);
        // Row 160, column 288 is the centre of the 576x320 Y plane in the first frame.
        assertEquals(RED_Y, out[160 * 576 + 288] & 0xff);

        activity.findViewById(R.id.video_save_done_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        activity.findViewById(R.id.btn_share_whatsapp).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        // The messaging share button targets one package and attaches the same URI the play button
        // opens.
        assertEquals(play.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // On a 360x640 dp phone with no ad loaded, the share row shows above the ad area and takes a tap.
        View root = activity.getWindow().getDecorView();
        View more = activity.findViewById(R.id.btn_share_more);
        int[] at = new int[2];
        more.getLocationInWindow(at);
        int x = at[0] + more.getWidth() / 2;
        int y = at[1] + more.getHeight() / 2;
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The pixel at the button's centre must show the button itself, so nothing is drawn over
        // it.
        assertEquals(0xFF546E7A, screen.getPixel(x, y));
        // The touch goes to the root view, so the window's own hit-testing decides which view gets
        // it.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void reverseExportWritesFramesLastToFirst() throws Exception {
        // Frames 0 to 12 are red and 13 to 24 blue, so reversed output starts blue and ends red.
        VideoProject project = project(video("rev.mp4", 25, 13, false));
        project.setReverseMode(VideoReverse.ReverseMode.REVERSE);
        ShareActivity activity = share(project, ShareActivity.CODING_TYPE_REVERSE);
        waitForExport(activity);

        byte[] out = Files.readAllBytes(new File(project.getSavePath()).toPath());
        assertEquals(30 * FRAME, out.length);
        assertEquals(BLUE_Y, out[160 * 576 + 288] & 0xff);
        assertEquals(RED_Y, out[29 * FRAME + 160 * 576 + 288] & 0xff);
    }

    @Test
    public void videoToMp3WritesTheSoundAsAdtsFrames() throws Exception {
        // The name holds a space, which the save path must keep.
        String path = video("song clip.mp4", 25, 25, true);
        PreferencesUtil.save(PlayerSettings.context, "Tag", "add_one_video_info_key", "{\"path\":\"" + path + "\",\"name\":\"song clip.mp4\",\"video\":true}");
        ActivityController<VideoToMP3Activity> mp3 = Robolectric.buildActivity(VideoToMP3Activity.class).create().start();
        // Export tapped while the load still fills its project does nothing.
        ReflectionHelpers.setField(mp3.get(), "videoProject", new VideoProject());
        mp3.get().findViewById(R.id.btn_export).performClick();
        assertNull(shadowOf(mp3.get()).getNextStartedActivity());
        mp3.postCreate(null).resume().visible();
        // Waits up to 400 rounds of 5 ms for the load to set isLoaded, then idles so its posted
        // results land.
        for (int i = 0; i < 400 && !ReflectionHelpers.<Boolean>getField(mp3.get(), "isLoaded"); i++) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The high quality button sets a 320000 bit/s audio bitrate.
        mp3.get().findViewById(R.id.btn_high).performClick();
        mp3.get().findViewById(R.id.btn_export).performClick();
        Intent next = shadowOf(mp3.get()).getNextStartedActivity();
        assertEquals(ShareActivity.CODING_TYPE_VIDEO_TO_MP3, next.getIntExtra(ShareActivity.CODING_TYPE_KEY, 0));
        VideoProject project = ShareActivity.videoProject;
        assertEquals(320000, project.getAudioBitrate());
        assertTrue(project.getSavePath().endsWith("/MyMovie/song clip.AAC"));

        ShareActivity activity = started(Robolectric.buildActivity(ShareActivity.class, next).setup().get());
        waitForExport(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.abroad_share_layout).getVisibility());
        byte[] aac = Files.readAllBytes(new File(project.getSavePath()).toPath());
        int frames = 0;
        int payload = 0;
        for (int pos = 0; pos < aac.length; frames++) {
            // 0xFFF1 is the ADTS syncword with MPEG-4 and no CRC, so each header is 7 bytes.
            assertEquals(0xFFF1, ((aac[pos] & 0xff) << 8) | (aac[pos + 1] & 0xff));
            // The 13-bit frame length, header included, is the low 2 bits of byte 3, all of byte 4
            // and the top 3 bits of byte 5.
            int length = ((aac[pos + 3] & 3) << 11) | ((aac[pos + 4] & 0xff) << 3) | ((aac[pos + 5] & 0xff) >> 5);
            for (int k = 7; k < length; k++) {
                // Payloads must match the source PCM in order, so the file carries the extracted
                // sound unchanged.
                assertEquals(pcm[payload++], aac[pos + k]);
            }
            pos += length;
        }
        assertTrue(frames > 1);
        // The part ends 2 frames before the source's end (80 ms of its sound are left out).
        assertEquals(pcm.length - 80 * 44100 * 4 / 1000, payload);
    }

    @Test
    public void cancelStopsTheExportHalfWayAndReturnsToTheEditor() throws Exception {
        File f = new File(PlayerSettings.context.getCacheDir(), "long.mp4");
        f.createNewFile();
        // A 20 s, 500-frame source with no bitmaps, long enough to cancel part way through.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "500");
        VideoProject project = project(f.getPath());
        ShareActivity activity = share(project, ShareActivity.CODING_TYPE_EDIT_VIDEO);
        // The leading "0" turns empty progress text into 0; the loop waits until progress reaches
        // 5%.
        for (int i = 0; i < 4000 && Float.parseFloat("0" + text(activity, R.id.save_progress_text).replace("%", "")) < 5; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back opens a dialog whose cancel button stops the export.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_cancel).performClick();
        // The sleep gives the export's worker time to stop before the looper runs 3 s of posted
        // work.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(activity.isFinishing());
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast());
        long size = new File(project.getSavePath()).length();
        // 20 s at 30 fps would be 600 frames, so a smaller non-empty file shows the export stopped
        // part way.
        assertTrue(size > 0 && size < 600 * FRAME);
    }

    @Test
    public void recorderFollowsTheCodingTypeAndAFailedAudioExportEnds() throws Exception {
        // Coding types 1 to 4 expect these recorder classes in order.
        Class<?>[] expected = {HardwareRecorder.class, ReverseRecorder.class, Mp3Recorder.class, HardwareRecorder.class};
        for (int type = 1; type <= 4; type++) {
            ShareActivity activity = share(project(video("t" + type + ".mp4", 25, 25, false)), type);
            Recorder recorder = ReflectionHelpers.getField(activity, "recorder");
            assertEquals(expected[type - 1], recorder.getClass());
            // Each recorder is cancelled so its export does not keep running into the next round.
            recorder.cancel();
        }
        // A silent video has no sound to extract: the audio export fails once, with no retry.
        VideoProject silent = project(video("silent.mp4", 25, 25, false));
        // Gives the project an audio save path, which the failed export must not leave as a file.
        silent.createAudioFile("silent");
        ShareActivity mp3 = share(silent, ShareActivity.CODING_TYPE_VIDEO_TO_MP3);
        waitForExport(mp3);
        assertEquals(mp3.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // On failure the share area stays hidden.
        assertEquals(View.GONE, mp3.findViewById(R.id.share_content_layout).getVisibility());
        // The failed export leaves no empty work behind.
        assertFalse(new File(silent.getSavePath()).exists());
    }
}
