package mobi.alriro.ffplayerlib.tools;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioMixer;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.Recorder;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Exports one part with its frames last to first, per the project's ReverseMode: REVERSE plays it
 * backwards; ORIGINAL_REVERSE plays it forwards, then backwards; REVERSE_ORIGINAL backwards, then
 * forwards. The part's own sound follows its frames; the music part, if any, plays forwards.
 */
public class ReverseRecorder extends Recorder {
    private final VideoPart videoPart;
    private final MusicPart musicPart;
    private final long partStart;
    private final long length;

    public ReverseRecorder(VideoProject videoProject, VideoPart videoPart, MusicPart musicPart) {
        super(videoProject);
        this.videoPart = videoPart;
        this.musicPart = musicPart;
        long start = 0;
        for (VideoPart p : videoProject.getVideoParts()) {
            if (p == videoPart) {
                break;
            }
            start += (long) p.getLengthInTime();
        }
        partStart = start;
        length = (long) videoPart.getLengthInTime();
    }

    private boolean isTwice() {
        VideoReverse.ReverseMode mode = videoProject.getReverseMode();
        return mode == VideoReverse.ReverseMode.ORIGINAL_REVERSE || mode == VideoReverse.ReverseMode.REVERSE_ORIGINAL;
    }

    @Override
    protected long getDuration() {
        return isTwice() ? 2 * length : length;
    }

    /** The backward half shows the part from its last moment (just before its end) to its first. */
    @Override
    protected double getProjectTime(double t) {
        VideoReverse.ReverseMode mode = videoProject.getReverseMode();
        boolean firstHalf = t < length;
        double inHalf = firstHalf ? t : t - length;
        boolean backwards = mode == VideoReverse.ReverseMode.ORIGINAL_REVERSE ? !firstHalf
                : mode != VideoReverse.ReverseMode.REVERSE_ORIGINAL || firstHalf;
        double partTime = backwards ? Math.max(0, length - 1 - inHalf) : inHalf;
        return partStart + partTime;
    }

    @Override
    protected AudioMixer createMixer() throws IOException {
        List<MusicPart> music = musicPart == null ? Collections.<MusicPart>emptyList() : Collections.singletonList(musicPart);
        return createMixer(Collections.singletonList(videoPart), partStart, music);
    }
}
