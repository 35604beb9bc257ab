/*
 * Checks media sources and timeline math on media paths from TestMedia, run under Robolectric with
 * native graphics so decoded bitmaps hold real pixels. The first test reads each kind of source.
 * The second sums the length of a three-part project where one part plays at double speed. The
 * third maps a trimmed part's playback time to source frames under speed and reverse.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoProjectTest {

    @Test
    public void sourcesReadWhatTheFileHolds() throws Exception {
        VideoSource counted = new VideoSource();
        counted.setPath(TestMedia.video("a.mp4", 4000, 100, 25, 0));
        assertEquals(100, counted.getFrameCount());
        // 40 ms per frame agrees with both 4000 ms / 100 frames and 1000 / 25 fps.
        assertEquals(40.0, counted.getFrameWaitTime(), 1e-9);
        assertEquals(16 / 9f, counted.getAspectRatio(), 1e-6);
        // The red byte of frame 7's first pixel reads 7, which checks that getFrame returns the
        // index asked for and not a fixed frame.
        assertEquals(7, counted.getFrame(7).getPixel(0, 0) >> 16 & 0xff);

        // No frame count: duration x the track's frame rate; a 90 degree clip reads portrait.
        ClipVideoSource portrait = new ClipVideoSource();
        portrait.setPath(TestMedia.video("b.mp4", 2000, 0, 30, 90));
        assertEquals(60, portrait.getFrameCount());
        assertEquals(9 / 16f, portrait.getAspectRatio(), 1e-6);
        // The clone keeps the derived count of 60, which is 2000 ms x 30 fps.
        assertEquals(60, portrait.clone().getFrameCount());

        ImageVideoSource image = new ImageVideoSource();
        image.setPath(TestMedia.image("c.png", 30, 20));
        assertEquals(1.5f, image.getAspectRatio(), 1e-6);
        // Even frame 40 of the still image returns its pixel, opaque blue in ARGB.
        assertEquals(0xff0000ff, image.getFrame(40).getPixel(0, 0));

        AudioSource song = new AudioSource();
        song.setPath(TestMedia.song("s.m4a", 5000, new byte[]{1, 2, 3, 4}));
        assertEquals(5000, song.getDuration());
        assertEquals(44100, song.getSampleRate());
        assertEquals(2, song.getChannelCount());
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        song.decode(0, 0, (bytes, timeUs) -> {
            pcm.write(bytes, 0, bytes.length);
            return true;
        });
        // The callback's bytes, appended in the order they arrive, equal the four bytes the song
        // was built with.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, pcm.toByteArray());
    }

    @Test
    public void durationFramesAndTimeLabels() throws Exception {
        VideoSource a = new VideoSource();
        a.setPath(TestMedia.video("a.mp4", 4000, 100, 25, 0));
        VideoSource b = new VideoSource();
        b.setPath(TestMedia.video("b.mp4", 2000, 50, 25, 0));
        ImageVideoSource c = new ImageVideoSource();
        c.setPath(TestMedia.image("c.png", 30, 20));
        VideoProject project = new VideoProject();
        project.addVideoPart(new VideoPart(a));
        VideoPart fast = new VideoPart(b);
        fast.setSpeed(2f);
        project.addVideoPart(fast);
        project.addVideoPart(new ImageVideoPart(c));

        // 4000 + 2000 / 2 + 3000 ms; frames do not depend on speed.
        assertEquals(8000, project.getDuration());
        // 225 = 100 + 50 + 75, so the image part counts 75 frames.
        assertEquals(225, project.getFrameCount());
        project.updateTimeFormat();
        // updateTimeFormat is called before formatTime, and 8000 ms prints as minutes and seconds.
        assertEquals("00:08", project.formatTime(project.getDuration()));
        // 4500 ms is 500 ms into the fast part, at 20 ms per frame.
        assertEquals(125, project.timeToFrameIndex(4500));
        // A time past the 8000 ms end clamps to the frame count, 225.
        assertEquals(225, project.timeToFrameIndex(9000));

        project.setReverseMode(VideoReverse.ReverseMode.ORIGINAL_REVERSE);
        // ORIGINAL_REVERSE doubles the length from 8000 to 16000 ms.
        assertEquals(16000, project.getDuration());
    }

    @Test
    public void partTimeToSourceFrame() throws Exception {
        VideoSource a = new VideoSource();
        a.setPath(TestMedia.video("a.mp4", 4000, 100, 25, 0));
        VideoPart part = new VideoPart(a, 10, 60);
        // Frames 10 up to 60 are 50 frames x 40 ms = 2000 ms.
        assertEquals(2000.0, part.getLengthInTime(), 1e-9);
        // 80 ms / 40 ms = 2 frames past start frame 10.
        assertEquals(12, part.getFrameIndexAt(80));
        part.setSpeed(2f);
        assertEquals(1000.0, part.getLengthInTime(), 1e-9);
        // At speed 2, 80 ms covers 4 source frames, so 10 + 4.
        assertEquals(14, part.getFrameIndexAt(80));
        part.setReverse(true);
        // Reversed, time 0 maps to the last frame, 59, one below the end bound 60; 80 ms at speed
        // 2 then steps back 4 frames to 55.
        assertEquals(59, part.getFrameIndexAt(0));
        assertEquals(55, part.getFrameIndexAt(80));
        // A time past the 1000 ms length clamps to the start frame, 10.
        assertEquals(10, part.getFrameIndexAt(5000));
    }
}
