/*
 * Holds an audio part and where it plays on the project timeline, in ms; Recorder mixes it from
 * startTime until the earlier of endTime and startTime plus the audio part's length. createMemento
 * and restoreFromMemento save and put back the mark, both times and the audio part's own state.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * An audio part placed on the project timeline from startTime to endTime (ms).
 */
public class MusicPart implements ObjectOriginator {
    private AudioPart audioPart;
    private long startTime;
    private long endTime;
    private MusicRes musicRes;
    /**
     * Taken from System.nanoTime() at construction and replaced on restore, so a restored part
     * carries the mark it was saved with.
     */
    private long originatorMark = System.nanoTime();

    /** Placed at 0 for the audio part's length. */
    public MusicPart(AudioPart audioPart) {
        // The cast cuts the length to whole ms, e.g. a length of 2500.7 gives an end time of 2500.
        this(audioPart, 0, (long) audioPart.getLengthInTime());
    }

    public MusicPart(AudioPart audioPart, long startTime, long endTime) {
        this.audioPart = audioPart;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public AudioPart getAudioPart() {
        return audioPart;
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

    public MusicRes getMusicRes() {
        return musicRes;
    }

    public void setMusicRes(MusicRes musicRes) {
        this.musicRes = musicRes;
    }

    @Override
    public AddMusicPartMemento createMemento() {
        AddMusicPartMemento m = new AddMusicPartMemento();
        m.setOriginatorMark(originatorMark);
        m.setStartTime(startTime);
        m.setEndTime(endTime);
        m.setAudioPartMemento(audioPart.createMemento());
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any other memento type leaves the part as it is.
        if (memento instanceof AddMusicPartMemento) {
            AddMusicPartMemento m = (AddMusicPartMemento) memento;
            originatorMark = m.getOriginatorMark();
            startTime = m.getStartTime();
            endTime = m.getEndTime();
            // The audio part is restored in place, not replaced by a new one.
            audioPart.restoreFromMemento(m.getAudioPartMemento());
        }
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }
}
