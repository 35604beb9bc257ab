package mobi.alriro.ffplayerlib.core;

import android.os.Build;

/**
 * Exports the project with the platform's software encoders, for when the device's encoders
 * failed.
 */
public class SoftwareRecorder extends Recorder {
    public SoftwareRecorder(VideoProject videoProject) {
        super(videoProject);
        softwareCodec = true;
        legacyBuffers = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
