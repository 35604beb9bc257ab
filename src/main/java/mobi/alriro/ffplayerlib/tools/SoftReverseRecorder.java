package mobi.alriro.ffplayerlib.tools;

import android.os.Build;

import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * The reverse export with the platform's software encoders, for when the device's encoders
 * failed.
 */
public class SoftReverseRecorder extends ReverseRecorder {
    public SoftReverseRecorder(VideoProject videoProject, VideoPart videoPart, MusicPart musicPart) {
        super(videoProject, videoPart, musicPart);
        softwareCodec = true;
        legacyBuffers = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
