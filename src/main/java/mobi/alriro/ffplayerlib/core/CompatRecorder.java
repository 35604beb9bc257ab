package mobi.alriro.ffplayerlib.core;

/**
 * Exports the project on API 18 to 20, where codecs hand out their buffers as arrays only.
 */
public class CompatRecorder extends Recorder {
    public CompatRecorder(VideoProject videoProject) {
        super(videoProject);
        legacyBuffers = true;
    }
}
