/*
 * Plain serializable bean; BaseFilterPartMemento and MultipleFilterPartMemento extend it, and
 * BaseFilterPartMemento.createFilterPart hands its type, start and duration to the new part's
 * constructor.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * Saved state of a FilterPart.
 */
public class FilterPartMemento implements ObjectMemento {
    private GPUFilterType filterType;
    /**
     * The time range is a start plus a duration, unlike AddMusicPartMemento's start and end pair.
     */
    private long startTime;
    private long duration;
    /**
     * Copied from the live part's getOriginatorMark so this step can be matched to that part.
     */
    private long originatorMark;

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getOriginatorMark() {
        return originatorMark;
    }

    public void setOriginatorMark(long originatorMark) {
        this.originatorMark = originatorMark;
    }
}
