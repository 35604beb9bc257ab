/*
 * An end-to-end Robolectric test of the editor's music panel: one silent clip is saved to
 * preferences as a gallery pick, the three picker tabs are fed from a fake device provider, the
 * app's music folder and the download folder, and the panel is driven with synthetic taps, drags
 * and seek-bar releases. Each track's PCM is a constant 16-bit sample, so the exported sound can
 * be checked by scanning the output file for runs of a value. The export runs a HardwareRecorder
 * directly and polls a listener flag while idling the main looper, so posted callbacks keep
 * running.
 */
package com.callerel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.widgets.EditMusicView;
import com.fentalix.onlinemusic.OnlineMusicActivity;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.HardwareRecorder;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.RecordListener;
import mobi.alriro.ffplayerlib.core.VideoDpi;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The music panel as a user drives it on a 1.5 s silent clip: one 0.5 s track from each picker tab
 * (device, bundled, downloaded; their samples are 1000, 2000 and 3000), the volumes, a delete and
 * the export, whose sound must hold the kept tracks at the music volume.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPanelTest {
    /**
     * Answers every query with one device song at path, lasting 500 ms, whatever the URI; the
     * projection must name three columns, since MatrixCursor.addRow throws when the row length
     * differs from the column count.
     */
    public static class Media extends ContentProvider {
        /**
         * Set before the provider is registered, since the query reads it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Device song", path, 500L});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return uri; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Makes an empty file at f and registers it with 500 ms metadata and a raw 44.1 kHz stereo
     * track whose every 16-bit little-endian sample is the given value; for 1000 the byte pairs
     * are 0xE8, 0x03.
     */
    private static String track(File f, int sample) throws Exception {
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
        String p = f.getPath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 500000);
        // 88200 bytes are 44100 samples, 22050 stereo frames, which is 0.5 s at 44.1 kHz and
        // matches the 500000 µs duration.
        byte[] pcm = new byte[44100 * 2];
        for (int i = 0; i < pcm.length; i += 2) {
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(p), format, pcm);
        return p;
    }

    private static void idle() {
        // idleFor also moves the looper clock 200 ms ahead, so delayed posts due in that window
        // run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps add, picks the first track of the tab and returns it to the editor. */
    private static void pick(VideoActivity a, EditMusicView panel, int tab) {
        View add = panel.findViewById(R.id.btn_add);
        // The tap goes to the strip at the add button's place, 5 px into it, with the button's
        // left and its parent's left summed to reach strip coordinates.
        tap(panel.findViewById(R.id.recycler_view), add.getLeft() + ((View) add.getParent()).getLeft() + 5);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        OnlineMusicActivity picker = Robolectric.buildActivity(OnlineMusicActivity.class, intent).setup().get();
        // The picker is driven through helpers from the picker's own test class.
        RecyclerView rv = com.fentalix.onlinemusic.MusicPickerTest.page(picker, tab);
        int row = tab == 0 ? 1 : 0;
        com.fentalix.onlinemusic.MusicPickerTest.click(rv, row, R.id.item_layout);
        // A row is first selected and then its use button confirms it.
        com.fentalix.onlinemusic.MusicPickerTest.click(rv, row, R.id.music_use);
        // The picker's result and data intent are delivered to the editor by hand, as Robolectric
        // does not route them between separately built activities.
        shadowOf(a).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private static void tap(View v, int x) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, with the up 50 ms later at the same point, forming a
        // tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
    }

    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone is not a user drag, so the listener's stop callback is called as it
        // would be at the end of a drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void addFromEachTabSetVolumesDeleteAndExport() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Each tab gets a distinct sample value, so the output shows which tracks were kept and at
        // what volume.
        Media.path = track(new File(c.getCacheDir(), "device.wav"), 1000);
        // Registered after path is set, under the same authority the gallery's provider uses.
        Robolectric.setupContentProvider(Media.class, "media");
        track(new File(c.getFilesDir(), "music/Beat.wav"), 2000);
        track(new File(MusicSysConfig.dir, "Download.wav"), 3000);
        File clip = new File(c.getCacheDir(), "clip.mp4");
        new FileOutputStream(clip).close();
        // Keys are kept as strings so one array holds all pairs; they are parsed back to ints
        // below.
        String[][] meta = {{"" + MediaMetadataRetriever.METADATA_KEY_DURATION, "1500"}, {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32"}, {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "15"}};
        for (String[] m : meta) ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), Integer.parseInt(m[0]), m[1]);
        MediaItemInfo info = new MediaItemInfo();
        info.setPath(clip.getPath());
        info.setVideo(true);
        // The editor reads one saved item, the 1.5 s 32x32 clip, as if the gallery had chosen it.
        PreferencesUtil.putInt(c, "Tag", "gallery_video_info_number_key", 1);
        PreferencesUtil.save(c, "Tag", "gallery_select_video_info_key0", new Gson().toJson(info));
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("video_time", 5)).setup().get();
        idle();
        VideoProject project = a.videoProject;
        a.getPlayView().seekTo(1200);

        // Height of the panel's parent before the panel opens, compared after it closes.
        int toolbarHeight = ((View) a.findViewById(R.id.panel_layout).getParent()).getHeight();
        a.findViewById(R.id.btn_music).performClick();
        idle();
        // The music panel is added as the first child of the panel container.
        EditMusicView panel = (EditMusicView) ((android.view.ViewGroup) a.findViewById(R.id.panel_layout)).getChildAt(0);
        for (int tab = 0; tab < 3; tab++) {
            pick(a, panel, tab);
        }
        assertEquals(3, project.getMusicPartCount());
        assertEquals("Download", project.getMusicPart(2).getMusicRes().getMusicName());
        // The third track starts at 1000 ms, so the three 0.5 s tracks end at the clip's 1.5 s.
        assertEquals(1000, project.getMusicPart(2).getStartTime());

        release(panel.findViewById(R.id.music_sounds_seek_bar), 50);
        release(panel.findViewById(R.id.sounds_seek_bar), 0);
        // Progress 50 gives a music volume of 0.5, and progress 0 mutes the clip's own sound.
        assertEquals(0.5f, project.getMusicVolume(), 0.001);
        assertEquals(0f, project.getVideoVolume(), 0.001);
        // The sound button toggles the music to 0 and a second tap restores the earlier 0.5.
        panel.findViewById(R.id.btn_music_sounds).performClick();
        assertEquals(0f, project.getMusicVolume(), 0.001);
        panel.findViewById(R.id.btn_music_sounds).performClick();
        assertEquals(0.5f, project.getMusicVolume(), 0.001);

        // Scrubbing the strip back to its start seeks the preview there.
        View rv = panel.findViewById(R.id.recycler_view);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            // Eleven events: down at x 20, moves of 30 px every 20 ms, up at x 320; the finger
            // moves right, which scrolls the strip back to its start.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 20 + i * 30, 10, 0));
        }
        idle();
        assertEquals(0, a.getPlayView().getPlayTime());

        // Tap the middle track (0.5..1 s) on the strip, then delete it.
        View strip = panel.findViewById(R.id.music_layout);
        // Half the panel's total width maps to 0.75 s of the 1.5 s clip, which falls in the middle
        // track's 0.5 to 1 s.
        tap(panel.findViewById(R.id.recycler_view), strip.getLeft() + (int) (panel.getTotalWidth() / 2));
        panel.findViewById(R.id.btn_music_del).performClick();
        assertEquals(2, project.getMusicPartCount());
        // With the middle track gone, the downloaded track moves to index 1.
        assertEquals("Download", project.getMusicPart(1).getMusicRes().getMusicName());
        panel.findViewById(R.id.img_back).performClick();
        // Back removes the panel from its container, and after idling the toolbar regains its
        // first height.
        assertEquals(0, ((android.view.ViewGroup) a.findViewById(R.id.panel_layout)).getChildCount());
        idle();
        assertEquals(toolbarHeight, ((View) a.findViewById(R.id.panel_layout).getParent()).getHeight());

        project.setDpi(VideoDpi.DPI_320);
        // createVideoFile sets the save path read after the export.
        project.createVideoFile();
        final int[] state = {0};
        new HardwareRecorder(project).setListener(new RecordListener() {
            public void start() { }
            public void stop() { state[0] = 1; }
            public void codingProgress(int progress) { }
            public void onError() { state[0] = 2; }
        });
        // Polls for at most 300 rounds of 50 ms, about 15 s, idling the looper so the recorder's
        // callbacks run.
        for (int i = 0; i < 300 && state[0] == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, state[0]);
        File out = new File(project.getSavePath());
        byte[] bytes = Files.readAllBytes(out.toPath());
        // At volume 0.5 the device track's 1000 becomes 500 and the download's 3000 becomes 1500;
        // no run of 1000 shows the deleted 2000 track did not survive at half volume and the
        // device track was not left unscaled.
        assertTrue(run(bytes, 500) > 1000 && run(bytes, 1500) > 1000);
        assertEquals(0, run(bytes, 1000));
    }

    /** How many 16-bit samples of the value the file holds in a row at most. */
    private static int run(byte[] b, int value) {
        int best = 0;
        // Both byte alignments are scanned, since the sound's offset in the file may be odd.
        for (int start = 0; start < 2; start++) {
            int n = 0;
            for (int i = start; i + 1 < b.length; i += 2) {
                // The low byte is masked and the high byte sign-extends, so the pair reads as a
                // signed 16-bit value; a mismatch resets the run to zero.
                n = ((b[i] & 0xff) | (b[i + 1] << 8)) == value ? n + 1 : 0;
                best = Math.max(best, n);
            }
        }
        return best;
    }
}
