package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/** A trim [startTime, endTime) in ms of an audio source. */
public class AudioPart implements ObjectOriginator {
    private final AudioSource audioSource;
    private long startTime;
    private long endTime;

    /** The whole source. */
    public AudioPart(AudioSource audioSource) {
        this(audioSource, 0, audioSource.getDuration());
    }

    /** An end at or before the start means up to the end of the source. */
    public AudioPart(AudioSource audioSource, long startTime, long endTime) {
        this.audioSource = audioSource;
        this.startTime = startTime;
        this.endTime = endTime > startTime ? endTime : audioSource.getDuration();
    }

    public AudioSource getAudioSource() {
        return audioSource;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Length in ms. */
    public double getLengthInTime() {
        return Math.max(0, endTime - startTime);
    }

    @Override
    public AudioPartMemento createMemento() {
        AudioPartMemento m = new AudioPartMemento();
        m.setAudioPath(audioSource.path);
        m.setStartTime(startTime);
        m.setEndTime(endTime);
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof AudioPartMemento) {
            startTime = ((AudioPartMemento) memento).getStartTime();
            endTime = ((AudioPartMemento) memento).getEndTime();
        }
    }

    /** An audio part is saved inside its music part, which carries the mark. */
    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
