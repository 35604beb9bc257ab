package mobi.alriro.ffplayerlib.core;

/**
 * Exports the project with the device's own encoders (API 21 and up).
 */
public class HardwareRecorder extends Recorder {
    public HardwareRecorder(VideoProject videoProject) {
        super(videoProject);
    }
}
