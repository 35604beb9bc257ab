/*
 * A filter effect with a start time and duration that answers whether a project time falls in its
 * range and saves itself to a memento. createMemento asks newMemento for the object, so a subclass
 * that returns its own memento type is restored as that type. restoreFromMemento then copies the
 * type, range and mark back.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * A GPU filter effect over a time range of the project.
 */
public class FilterPart implements OverlayPart, ObjectOriginator {
    protected GPUFilterType filterType = GPUFilterType.NOFILTER;
    protected long startTime;
    protected long duration;
    /**
     * Set from outside but not saved in the memento, so restore leaves it unchanged.
     */
    protected long playTime;
    /**
     * Taken from the clock at creation; restore replaces it with the saved mark, so a restored
     * part matches its memento again.
     */
    private long originatorMark = System.nanoTime();

    public FilterPart() {
    }

    public FilterPart(GPUFilterType filterType, long startTime, long duration) {
        this.filterType = filterType;
        this.startTime = startTime;
        this.duration = duration;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean contains(long time) {
        // Both ends count: start 1000 and duration 500 hold both 1000 and 1500.
        return startTime <= time && time <= getEndTime();
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return startTime + duration;
    }

    /** The memento class a subclass is saved as, so restore rebuilds that subclass. */
    protected FilterPartMemento newMemento() {
        return new FilterPartMemento();
    }

    @Override
    public FilterPartMemento createMemento() {
        FilterPartMemento memento = newMemento();
        memento.setFilterType(filterType);
        memento.setStartTime(startTime);
        memento.setDuration(duration);
        memento.setOriginatorMark(originatorMark);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any other memento type is ignored and the part keeps its state.
        if (memento instanceof FilterPartMemento) {
            FilterPartMemento m = (FilterPartMemento) memento;
            filterType = m.getFilterType();
            startTime = m.getStartTime();
            duration = m.getDuration();
            originatorMark = m.getOriginatorMark();
        }
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }
}
