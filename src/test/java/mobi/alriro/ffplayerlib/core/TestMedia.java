/*
 * Creates empty files under the cache's media dir and registers, keyed by each file's path, the
 * metadata, extractor tracks and frames that Robolectric's media shadows return for it. image
 * instead writes a real blue PNG. video gives a fixed 1920×1080 size plus either a frame count or
 * a frame-rate track, and one frame per frame interval. song registers a stereo 44.1 kHz AAC track
 * holding the given bytes.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

/** Files under the app's cache dir whose media data the shadows give back as a device would. */
public class TestMedia {
    public static File file(String name) throws IOException {
        File dir = new File(PlayerSettings.context.getCacheDir(), "media");
        dir.mkdirs();
        File f = new File(dir, name);
        // Opening and closing the stream creates the file, or empties an existing one.
        new FileOutputStream(f).close();
        return f;
    }

    /** A video; frameCount 0 leaves the count out and gives the frame rate in a track instead. */
    public static String video(String name, long durationMs, int frameCount, int fps, int rotation) throws IOException {
        String p = file(name).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        if (frameCount > 0) {
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "" + frameCount);
        } else {
            MediaFormat f = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
            f.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(p), f, new byte[8]);
        }
        // One frame per 1/fps from 0 up to but not including the duration: for 1000 ms at 30 fps,
        // i runs 0 to 29, the last frame at 966666 µs.
        for (int i = 0; i * 1000L / fps < durationMs; i++) {
            Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // Each frame's red channel is its index mod 256, so a test can tell which frame it
            // got.
            b.eraseColor(Color.rgb(i % 256, 0, 0));
            // Frame times are in microseconds, the unit MediaMetadataRetriever frame lookups use.
            ShadowMediaMetadataRetriever.addFrame(p, i * 1000000L / fps, b);
        }
        return p;
    }

    public static String image(String name, int w, int h) throws IOException {
        File f = file(name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    public static String song(String name, long durationMs, byte[] data) throws IOException {
        String p = file(name).getAbsolutePath();
        MediaFormat f = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        // KEY_DURATION is in microseconds, hence the factor of 1000.
        f.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(p), f, data);
        return p;
    }
}
