package mobi.alriro.ffplayerlib.core;

/**
 * Hears a Recorder's export, always on the main thread: start, progress out of 1000, then stop
 * when the file is complete, or onError when it failed.
 */
public interface RecordListener {
    void start();

    void stop();

    void codingProgress(int progress);

    void onError();
}
