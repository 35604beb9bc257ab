/*
 * A FilterPart built from a filter type, start time and duration that also keeps the project it
 * belongs to; overriding newMemento makes its saved state a SpotlightFilterPartMemento.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/** A filter part that belongs to a project; saved as a SpotlightFilterPartMemento. */
public class SpotlightFilterPart extends FilterPart {
    private final VideoProject project;

    public SpotlightFilterPart(GPUFilterType filterType, long startTime, long duration, VideoProject project) {
        super(filterType, startTime, duration);
        this.project = project;
    }

    @Override
    protected FilterPartMemento newMemento() {
        return new SpotlightFilterPartMemento();
    }
}
