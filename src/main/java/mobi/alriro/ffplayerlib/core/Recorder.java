package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.FrameCompositor;

/**
 * Exports a project to its save path. The export starts when the listener is set, runs on its own
 * thread and reports to the listener on the main thread. This base writes the project's timeline
 * into an MP4: each 1/30 s is composed on a Canvas as the preview draws it and encoded as H.264,
 * and the project's sound for the same span (video parts at the video volume, music at the music
 * volume) as AAC. Subclasses choose which project time an output time shows (reverse), or write
 * the sound alone (Mp3Recorder).
 */
public abstract class Recorder {
    protected static final String VIDEO_MIME = "video/avc";
    protected static final String AUDIO_MIME = "audio/mp4a-latm";
    protected static final int FRAME_RATE = 30;
    protected static final int AUDIO_BITRATE = 128 * 1000;
    private static final long TIMEOUT_US = 10000;

    protected final VideoProject videoProject;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordListener listener;
    private volatile boolean cancelled;
    private int lastProgress = -1;
    /** Codecs below API 21 hand out their buffers as arrays only. */
    protected boolean legacyBuffers;
    /** Encode with the platform's software encoders rather than the device's hardware ones. */
    protected boolean softwareCodec;

    protected Recorder(VideoProject videoProject) {
        this.videoProject = videoProject;
    }

    /** Sets the listener and starts the export. */
    public void setListener(RecordListener listener) {
        this.listener = listener;
        new Thread("Recorder") {
            @Override
            public void run() {
                export();
            }
        }.start();
    }

    /** Stops the export where it is. The file keeps what was written, and no callback follows. */
    public void cancel() {
        cancelled = true;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    private void export() {
        post(0, 0);
        try {
            record();
            if (!cancelled) {
                progress(1000);
                post(1, 0);
            }
        } catch (Exception e) {
            Log.e("Recorder", "export failed", e);
            if (!cancelled) {
                post(3, 0);
            }
        }
    }

    /** Reports progress out of 1000, only when it changed. */
    protected void progress(int progress) {
        if (progress != lastProgress) {
            lastProgress = progress;
            post(2, progress);
        }
    }

    private void post(final int event, final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || (cancelled && event != 0)) {
                    return;
                }
                switch (event) {
                    case 0:
                        listener.start();
                        break;
                    case 1:
                        listener.stop();
                        break;
                    case 2:
                        listener.codingProgress(progress);
                        break;
                    default:
                        listener.onError();
                }
            }
        });
    }

    /** The length of the output in ms. */
    protected long getDuration() {
        return videoProject.getDuration();
    }

    /** The project time (ms) that output time t (ms) shows; the same time by default. */
    protected double getProjectTime(double t) {
        return t;
    }

    /**
     * Writes the video: frames and sound in 1/30 s steps, so the muxer gets both streams in time
     * order.
     */
    protected void record() throws IOException {
        int[] size = getOutputSize();
        int w = size[0];
        int h = size[1];
        int frames = (int) Math.max(1, getDuration() * FRAME_RATE / 1000);
        AudioMixer mixer = createMixer();
        Muxer muxer = new Muxer(new MediaMuxer(videoProject.getSavePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4), mixer != null ? 2 : 1);
        Encoder video = null;
        Encoder audio = null;
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try {
            MediaCodec videoCodec = createEncoder(VIDEO_MIME);
            boolean semiPlanar = isSemiPlanar(videoCodec);
            MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, w, h);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, semiPlanar ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, w * h * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            video = new Encoder(videoCodec, format, muxer, 0);
            if (mixer != null) {
                audio = createAudioEncoder(AUDIO_BITRATE, muxer);
            }
            Canvas canvas = new Canvas(frame);
            int[] argb = new int[w * h];
            byte[] yuv = new byte[w * h * 3 / 2];
            long audioFrames = 0;
            for (int i = 0; i < frames && !cancelled; i++) {
                FrameCompositor.drawFrame(videoProject, (long) getProjectTime(i * 1000.0 / FRAME_RATE), canvas);
                frame.getPixels(argb, 0, w, 0, 0, w, h);
                toYuv(argb, w, h, yuv, semiPlanar);
                video.write(yuv, yuv.length, i * 1000000L / FRAME_RATE);
                if (audio != null) {
                    long until = (i + 1L) * AudioMixer.SAMPLE_RATE / FRAME_RATE;
                    writeAudio(mixer, audio, audioFrames, until);
                    audioFrames = until;
                }
                progress((int) (999L * i / frames));
            }
            video.end();
            if (audio != null) {
                audio.end();
            }
        } finally {
            release(video);
            release(audio);
            muxer.stop();
            frame.recycle();
        }
    }

    /** The output size: the short side from the project's dpi, the other from the preview's ratio, both multiples of 16. */
    protected int[] getOutputSize() {
        float scale = FrameCompositor.getOutputRatio(videoProject);
        int side = videoProject.getDpi().getSize();
        int w = scale >= 1 ? Math.round(side * scale) : side;
        int h = scale >= 1 ? side : Math.round(side / scale);
        return new int[]{(w + 15) / 16 * 16, (h + 15) / 16 * 16};
    }

    /**
     * The project's sound: each video part's own track at the video volume and each music part at
     * the music volume. Null when there is none.
     */
    protected AudioMixer createMixer() throws IOException {
        return createMixer(videoProject.getVideoParts(), 0, videoProject.getMusicParts());
    }

    /** The sound of the given parts, laid one after another from project time start, and music parts. */
    protected AudioMixer createMixer(List<VideoPart> videoParts, long start, List<MusicPart> musicParts) throws IOException {
        AudioMixer mixer = new AudioMixer();
        Map<String, short[]> decoded = new HashMap<>();
        for (VideoPart part : videoParts) {
            long length = (long) part.getLengthInTime();
            if (videoProject.isOpenAudio() && !(part instanceof ImageVideoPart) && part.getVideoSource().hasAudio()) {
                AudioSource sound = new AudioSource();
                sound.setPath(part.getVideoSource().getPath());
                short[] pcm = decode(decoded, sound);
                if (pcm != null) {
                    double sourceStart = part.getStartFrameIndex() * part.getVideoSource().getFrameWaitTime();
                    mixer.add(pcm, start, start + length, sourceStart, part.getSpeed(), part.isReverse(), videoProject.getVideoVolume(), true);
                }
            }
            start += length;
        }
        for (MusicPart musicPart : musicParts) {
            AudioPart audioPart = musicPart.getAudioPart();
            short[] pcm = decode(decoded, audioPart.getAudioSource());
            if (pcm != null) {
                long end = Math.min(musicPart.getEndTime(), musicPart.getStartTime() + (long) audioPart.getLengthInTime());
                mixer.add(pcm, musicPart.getStartTime(), end, audioPart.getStartTime(), 1, false, videoProject.getMusicVolume(), false);
            }
        }
        return mixer.isEmpty() ? null : mixer;
    }

    /** A source's whole sound as 44.1 kHz stereo PCM (decoded once per file); null when it has none. */
    private short[] decode(Map<String, short[]> decoded, AudioSource source) throws IOException {
        if (!decoded.containsKey(source.getPath())) {
            final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            if (source.hasAudio()) {
                source.decode(0, 0, new AudioSource.PcmReceiver() {
                    @Override
                    public boolean onPcm(byte[] data, long presentationTimeUs) {
                        pcm.write(data, 0, data.length);
                        return !cancelled;
                    }
                });
            }
            decoded.put(source.getPath(), pcm.size() == 0 ? null : AudioMixer.toStereo(pcm.toByteArray(), source.getSampleRate(), source.getChannelCount()));
        }
        return decoded.get(source.getPath());
    }

    /** An AAC encoder for the mixer's 44.1 kHz stereo PCM. */
    protected Encoder createAudioEncoder(int bitrate, Sink sink) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, AudioMixer.SAMPLE_RATE, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        return new Encoder(createEncoder(AUDIO_MIME), format, sink, AudioMixer.SAMPLE_RATE * 4);
    }

    /** Mixes the sound of output frames [from, until) and queues it to the encoder. */
    protected void writeAudio(AudioMixer mixer, Encoder audio, long from, long until) throws IOException {
        short[] pcm = new short[(int) (until - from) * 2];
        mixer.mix(from, pcm, this);
        byte[] bytes = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            bytes[2 * i] = (byte) pcm[i];
            bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        audio.write(bytes, bytes.length, from * 1000000L / AudioMixer.SAMPLE_RATE);
    }

    /** An encoder for the type: a platform software one when asked for and present, else the device's choice. */
    protected MediaCodec createEncoder(String mime) throws IOException {
        if (softwareCodec) {
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                String name = info.getName();
                if (info.isEncoder() && (name.startsWith("OMX.google.") || name.startsWith("c2.android."))) {
                    for (String type : info.getSupportedTypes()) {
                        if (type.equalsIgnoreCase(mime)) {
                            return MediaCodec.createByCodecName(name);
                        }
                    }
                }
            }
        }
        return MediaCodec.createEncoderByType(mime);
    }

    /** Whether the encoder takes NV12 rather than I420 (the default when it doesn't say). */
    private static boolean isSemiPlanar(MediaCodec codec) {
        try {
            for (int f : codec.getCodecInfo().getCapabilitiesForType(VIDEO_MIME).colorFormats) {
                if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    return false;
                }
                if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.i("Recorder", "no codec info, using I420");
        }
        return false;
    }

    /** ARGB pixels to YUV 4:2:0 (BT.601): the Y plane, then U and V planes or interleaved UV. */
    static void toYuv(int[] argb, int w, int h, byte[] yuv, boolean semiPlanar) {
        int uv = w * h;
        int quarter = uv / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    byte u = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    byte v = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    int i = (y / 2) * (w / 2) + x / 2;
                    if (semiPlanar) {
                        yuv[uv + 2 * i] = u;
                        yuv[uv + 2 * i + 1] = v;
                    } else {
                        yuv[uv + i] = u;
                        yuv[uv + quarter + i] = v;
                    }
                }
            }
        }
    }

    private ByteBuffer inputBuffer(MediaCodec codec, int index) {
        return legacyBuffers ? codec.getInputBuffers()[index] : codec.getInputBuffer(index);
    }

    private ByteBuffer outputBuffer(MediaCodec codec, int index) {
        return legacyBuffers ? codec.getOutputBuffers()[index] : codec.getOutputBuffer(index);
    }

    private static void release(Encoder encoder) {
        if (encoder != null) {
            encoder.release();
        }
    }

    /** Where an encoder's output goes. */
    protected interface Sink {
        void format(Encoder encoder, MediaFormat format) throws IOException;

        void sample(Encoder encoder, ByteBuffer data, MediaCodec.BufferInfo info) throws IOException;
    }

    /** One running encoder: data goes in over as many input buffers as it needs, output to the sink. */
    protected class Encoder {
        private final MediaCodec codec;
        private final Sink sink;
        private final int bytesPerSecond;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        private long lastPts;
        private boolean ended;
        int track = -1;

        /** bytesPerSecond spaces the times of one write's input buffers; 0 gives them all the write's time. */
        protected Encoder(MediaCodec codec, MediaFormat format, Sink sink, int bytesPerSecond) {
            this.codec = codec;
            this.sink = sink;
            this.bytesPerSecond = bytesPerSecond;
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        }

        public void write(byte[] data, int length, long ptsUs) throws IOException {
            int off = 0;
            while (off < length && !cancelled) {
                int i = codec.dequeueInputBuffer(TIMEOUT_US);
                if (i < 0) {
                    drain(false);
                    continue;
                }
                ByteBuffer in = inputBuffer(codec, i);
                in.clear();
                int n = Math.min(in.remaining(), length - off);
                in.put(data, off, n);
                lastPts = ptsUs + (bytesPerSecond > 0 ? off * 1000000L / bytesPerSecond : 0);
                codec.queueInputBuffer(i, 0, n, lastPts, 0);
                off += n;
                drain(false);
            }
        }

        /** Ends the stream and writes out all the encoder still holds. */
        public void end() throws IOException {
            int i = -1;
            while (i < 0 && !cancelled) {
                i = codec.dequeueInputBuffer(TIMEOUT_US);
                if (i < 0) {
                    drain(false);
                }
            }
            if (i >= 0) {
                codec.queueInputBuffer(i, 0, 0, lastPts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            while (!ended && !cancelled) {
                drain(true);
            }
        }

        private void drain(boolean wait) throws IOException {
            while (!ended) {
                int o = codec.dequeueOutputBuffer(info, wait ? TIMEOUT_US : 0);
                if (o == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return;
                }
                if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    sink.format(this, codec.getOutputFormat());
                } else if (o >= 0) {
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        ByteBuffer out = outputBuffer(codec, o);
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        sink.sample(this, out, info);
                    }
                    codec.releaseOutputBuffer(o, false);
                    ended = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        }

        public void release() {
            try {
                codec.stop();
            } catch (Exception e) {
                Log.i("Recorder", "codec already stopped");
            }
            codec.release();
        }
    }

    /** Writes the tracks into the MP4 once all their formats are known, keeping earlier samples till then. */
    protected static class Muxer implements Sink {
        private final MediaMuxer muxer;
        private final int tracks;
        private int added;
        private boolean started;
        private final List<Encoder> pendingTracks = new ArrayList<>();
        private final List<ByteBuffer> pendingData = new ArrayList<>();
        private final List<MediaCodec.BufferInfo> pendingInfo = new ArrayList<>();

        Muxer(MediaMuxer muxer, int tracks) {
            this.muxer = muxer;
            this.tracks = tracks;
        }

        @Override
        public void format(Encoder encoder, MediaFormat format) {
            encoder.track = muxer.addTrack(format);
            if (++added == tracks) {
                muxer.start();
                started = true;
                for (int i = 0; i < pendingData.size(); i++) {
                    muxer.writeSampleData(pendingTracks.get(i).track, pendingData.get(i), pendingInfo.get(i));
                }
                pendingTracks.clear();
                pendingData.clear();
                pendingInfo.clear();
            }
        }

        @Override
        public void sample(Encoder encoder, ByteBuffer data, MediaCodec.BufferInfo info) {
            if (started) {
                muxer.writeSampleData(encoder.track, data, info);
                return;
            }
            ByteBuffer copy = ByteBuffer.allocate(info.size);
            copy.put(data);
            copy.flip();
            MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
            pendingTracks.add(encoder);
            pendingData.add(copy);
            pendingInfo.add(copyInfo);
        }

        void stop() {
            if (started) {
                muxer.stop();
            }
            muxer.release();
        }
    }
}
