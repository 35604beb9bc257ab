package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound of an export: pieces of decoded PCM (44.1 kHz stereo, 16 bit) placed on the timeline,
 * each with its volume, mixed into one stream.
 */
public class AudioMixer {
    public static final int SAMPLE_RATE = 44100;

    private final List<Clip> clips = new ArrayList<>();

    private static class Clip {
        short[] pcm;
        long start;
        long end;
        double sourceStart;
        double speed;
        boolean reversed;
        float volume;
        boolean followsVideo;
    }

    /**
     * Plays pcm from sourceStart (ms) over the timeline span [start, end) (ms) at the given speed,
     * backwards when reversed. A clip that follows the video is placed on project time, which a
     * reverse export runs backwards; the others on output time.
     */
    public void add(short[] pcm, long start, long end, double sourceStart, double speed, boolean reversed, float volume, boolean followsVideo) {
        Clip c = new Clip();
        c.pcm = pcm;
        c.start = start;
        c.end = end;
        c.sourceStart = sourceStart;
        c.speed = speed;
        c.reversed = reversed;
        c.volume = volume;
        c.followsVideo = followsVideo;
        clips.add(c);
    }

    public boolean isEmpty() {
        return clips.isEmpty();
    }

    /** Fills out (interleaved stereo) with the mix from output frame `from` on. */
    void mix(long from, short[] out, Recorder recorder) {
        for (int n = 0; n < out.length / 2; n++) {
            double outTime = (from + n) * 1000.0 / SAMPLE_RATE;
            double projectTime = recorder.getProjectTime(outTime);
            float left = 0;
            float right = 0;
            for (Clip c : clips) {
                double t = c.followsVideo ? projectTime : outTime;
                if (t < c.start || t >= c.end) {
                    continue;
                }
                double source = c.sourceStart + (c.reversed ? c.end - t : t - c.start) * c.speed;
                long i = Math.round(source * SAMPLE_RATE / 1000) * 2;
                if (i >= 0 && i + 1 < c.pcm.length) {
                    left += c.pcm[(int) i] * c.volume;
                    right += c.pcm[(int) i + 1] * c.volume;
                }
            }
            out[2 * n] = clamp(left);
            out[2 * n + 1] = clamp(right);
        }
    }

    private static short clamp(float v) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
    }

    /** 16-bit little-endian PCM of any rate and channel count to 44.1 kHz stereo (linear). */
    static short[] toStereo(byte[] pcm, int rate, int channels) {
        int frames = pcm.length / 2 / channels;
        int outFrames = (int) ((long) frames * SAMPLE_RATE / rate);
        short[] out = new short[outFrames * 2];
        for (int j = 0; j < outFrames; j++) {
            double pos = (double) j * rate / SAMPLE_RATE;
            int a = (int) pos;
            int b = Math.min(a + 1, frames - 1);
            double f = pos - a;
            for (int ch = 0; ch < 2; ch++) {
                int c = Math.min(ch, channels - 1);
                out[2 * j + ch] = (short) Math.round(sample(pcm, a, c, channels) * (1 - f) + sample(pcm, b, c, channels) * f);
            }
        }
        return out;
    }

    private static int sample(byte[] pcm, int frame, int channel, int channels) {
        int i = (frame * channels + channel) * 2;
        return (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
    }
}
