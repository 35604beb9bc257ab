/*
 * Plain serializable bean of getter and setter pairs; AddMusicPartMemento holds one as the audio
 * part of a saved music part.
 */
package mobi.alriro.ffplayerlib.mementos;

/** Saved state of an AudioPart: the file and the trim in ms. */
public class AudioPartMemento implements ObjectMemento {
    /**
     * Fixed so older draft files still deserialize; changing it makes them unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String audioPath;
    private long startTime;
    private long endTime;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
