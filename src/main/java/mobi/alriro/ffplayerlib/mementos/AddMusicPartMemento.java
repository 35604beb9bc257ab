package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.core.MusicPart;

/** Saved state of a MusicPart: its place on the timeline and its audio part. */
public class AddMusicPartMemento implements ObjectMemento {
    private static final long serialVersionUID = 1L;

    private long originatorMark;
    private long startTime;
    private long endTime;
    private AudioPartMemento audioPartMemento;

    /** True when this memento was made from that live music part. */
    public boolean contains(MusicPart part) {
        return part != null && part.getOriginatorMark() == originatorMark;
    }

    public long getOriginatorMark() {
        return originatorMark;
    }

    public void setOriginatorMark(long originatorMark) {
        this.originatorMark = originatorMark;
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

    public AudioPartMemento getAudioPartMemento() {
        return audioPartMemento;
    }

    public void setAudioPartMemento(AudioPartMemento audioPartMemento) {
        this.audioPartMemento = audioPartMemento;
    }
}
