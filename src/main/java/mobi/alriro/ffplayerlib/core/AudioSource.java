package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The first audio track of a file (a song, or the sound of a video), read with MediaExtractor:
 * setPath probes its duration, sample rate and channels; decode turns a time range into 16-bit
 * PCM for the recorders to mix.
 */
public class AudioSource {
    public String path;
    private MediaFormat format;
    private int trackIndex = -1;
    private long duration;
    private int sampleRate;
    private int channelCount;

    public AudioSource() {
    }

    /** Opens the file and reads its first audio track's format; a file without one has duration 0. */
    public void setPath(String path) {
        this.path = path;
        format = null;
        trackIndex = -1;
        duration = 0;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    format = f;
                    trackIndex = i;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("AudioSource", "cannot read " + path, e);
        } finally {
            extractor.release();
        }
        if (format != null) {
            duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) / 1000 : 0;
            sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
            channelCount = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;
        }
    }

    public String getPath() {
        return path;
    }

    public boolean hasAudio() {
        return format != null;
    }

    /** Duration in ms. */
    public long getDuration() {
        return duration;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    /** The track's format as the extractor reports it (mime, sample rate, channels...), or null. */
    public MediaFormat getFormat() {
        return format;
    }

    /** A new extractor on the file with the audio track selected and seeked to startMs; the caller releases it. */
    public MediaExtractor openExtractor(long startMs) throws IOException {
        if (format == null) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        extractor.selectTrack(trackIndex);
        if (startMs > 0) {
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        return extractor;
    }

    /** Receives decoded PCM (16-bit, interleaved, getSampleRate / getChannelCount); return false to stop. */
    public interface PcmReceiver {
        boolean onPcm(byte[] pcm, long presentationTimeUs);
    }

    /**
     * Decodes the samples from startMs up to endMs (endMs <= 0: to the end) with a MediaCodec
     * decoder for the track's mime type and hands each output buffer to the receiver, in order.
     */
    public void decode(long startMs, long endMs, PcmReceiver receiver) throws IOException {
        MediaExtractor extractor = openExtractor(startMs);
        if (extractor == null) {
            return;
        }
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        try {
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long endUs = endMs > 0 ? endMs * 1000 : Long.MAX_VALUE;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        long time = extractor.getSampleTime();
                        if (size < 0 || time >= endUs) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    boolean more = true;
                    if (info.size > 0 && info.presentationTimeUs >= startMs * 1000) {
                        ByteBuffer buffer = codec.getOutputBuffer(out);
                        byte[] pcm = new byte[info.size];
                        buffer.position(info.offset);
                        buffer.get(pcm);
                        more = receiver.onPcm(pcm, info.presentationTimeUs);
                    }
                    codec.releaseOutputBuffer(out, false);
                    if (end || !more) {
                        break;
                    }
                }
            }
            codec.stop();
        } finally {
            codec.release();
            extractor.release();
        }
    }

    /** Nothing stays open between decodes; the probed values stay readable. */
    public void release() {
    }
}
