/*
 * Exports only the mixed sound. It takes the mixer, has it feed an audio encoder in chunks of a
 * tenth of a second while reporting progress, and streams each encoded frame through AdtsSink,
 * which puts the header a raw AAC file needs before it. AdtsSink keeps the rate index and channel
 * count from the last format call for every header that follows.
 */
package mobi.alriro.ffplayerlib.tools;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.AudioMixer;
import mobi.alriro.ffplayerlib.core.Recorder;
import mobi.alriro.ffplayerlib.core.VideoProject;

/**
 * Writes the project's sound alone (forwards, whatever its reverse mode) as AAC at the project's
 * audio bitrate, each frame behind an ADTS header, into the .AAC file at the save path.
 */
public class Mp3Recorder extends Recorder {
    /**
     * An index into this table is the rate field of each header; a rate missing from it leaves the
     * previous index.
     */
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    public Mp3Recorder(VideoProject videoProject) {
        super(videoProject);
    }

    @Override
    protected void record() throws IOException {
        AudioMixer mixer = createMixer();
        // Checked before the output file is opened, so a silent project leaves no file behind.
        if (mixer == null) {
            throw new IOException("the video has no sound");
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(videoProject.getSavePath()));
        Encoder audio = null;
        try {
            audio = createAudioEncoder(videoProject.getAudioBitrate(), new AdtsSink(out));
            // Counts in samples: total covers the whole duration and step a tenth of a second, so
            // with a sample rate divisible by ten a 2500 ms project takes 25 rounds, the last cut
            // to total.
            long total = getDuration() * AudioMixer.SAMPLE_RATE / 1000;
            long step = AudioMixer.SAMPLE_RATE / 10;
            for (long from = 0; from < total && !isCancelled(); from += step) {
                writeAudio(mixer, audio, from, Math.min(total, from + step));
                // Scaled to 0..999 from the chunk's start, so it stays below 999 inside the loop;
                // a duration of 0 skips the loop and the division.
                progress((int) (999 * from / total));
            }
            // Reached after cancelling too, so the encoder is ended on what was written so far.
            audio.end();
        } finally {
            if (audio != null) {
                audio.release();
            }
            out.close();
        }
    }

    /** Puts a 7-byte ADTS header (AAC LC, no CRC) before each encoded frame. */
    private static class AdtsSink implements Sink {
        private final OutputStream out;
        /**
         * Defaults used until format is called: index 4 is 44100 Hz in RATES, and two channels.
         */
        private int rateIndex = 4;
        private int channels = 2;

        AdtsSink(OutputStream out) {
            this.out = out;
        }

        @Override
        public void format(Encoder encoder, MediaFormat format) {
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            for (int i = 0; i < RATES.length; i++) {
                if (RATES[i] == rate) {
                    rateIndex = i;
                }
            }
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }

        @Override
        public void sample(Encoder encoder, ByteBuffer data, MediaCodec.BufferInfo info) throws IOException {
            // The frame length counts the 7 header bytes too and is split 2, 8 and 3 bits over the
            // fourth to sixth bytes; a 371-byte frame gives 378.
            int length = info.size + 7;
            out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) (((MediaCodecInfo.CodecProfileLevel.AACObjectLC - 1) << 6) | (rateIndex << 2) | (channels >> 2)),
                    (byte) (((channels & 3) << 6) | (length >> 11)), (byte) ((length & 0x7FF) >> 3), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC});
            byte[] payload = new byte[info.size];
            // Reads info.size bytes from the buffer's current position, advancing it.
            data.get(payload);
            out.write(payload);
        }
    }
}
